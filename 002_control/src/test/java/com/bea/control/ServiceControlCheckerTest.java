/*
 * Checks that the control checker reports exactly one message for each fault in the WSDL
 * annotation of a service control interface, and none for interfaces whose WSDL is set by path or
 * by a class-path resource.
 */
package com.bea.control;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.apache.beehive.controls.runtime.processor.ControlCheckerHost;
import org.junit.jupiter.api.Test;

class ServiceControlCheckerTest {
    public interface NoWsdl extends ServiceControl {
    }

    /**
     * Names a service but gives neither a path nor a resource path.
     */
    @ServiceControl.WSDL(service = "S")
    public interface NoPath extends ServiceControl {
    }

    @ServiceControl.WSDL(path = "a.wsdl", resourcePath = "svc/HelloWebService.wsdl")
    public interface BothPaths extends ServiceControl {
    }

    @ServiceControl.WSDL(resourcePath = "svc/Missing.wsdl")
    public interface MissingResource extends ServiceControl {
    }

    @ServiceControl.WSDL(resourcePath = "svc/HelloWebService.wsdl")
    public interface GoodResource extends ServiceControl {
    }

    /**
     * Fails, listing every message, unless the checker returns exactly one, and then returns that
     * one.
     */
    static String onlyError(Class<?> c) throws Exception {
        List<String> errors = ControlCheckerHost.check(c);
        assertEquals(1, errors.size(), errors.toString());
        return errors.get(0);
    }

    @Test
    void goodInterfacesGiveNoMessage() throws Exception {
        assertEquals(List.of(), ControlCheckerHost.check(svc.HelloControl.class));
        assertEquals(List.of(), ControlCheckerHost.check(GoodResource.class));
    }

    @Test
    void eachFaultOfTheWsdlAnnotationIsReported() throws Exception {
        assertTrue(onlyError(NoWsdl.class).contains("has no com.bea.control.ServiceControl.WSDL annotation"));
        assertTrue(onlyError(NoPath.class).contains("path() and resourcePath() member is empty"));
        assertTrue(onlyError(BothPaths.class).contains("both the path() and resourcePath() members are set"));
        String missing = onlyError(MissingResource.class);
        // The wording depends on how the failed load is reported, so either form passes, but the
        // message must still quote the annotation's resourcePath.
        assertTrue(missing.contains("cannot be resource loaded") || missing.contains("does not refer to a WSDL"), missing);
        assertTrue(missing.contains("resourcePath=\"svc/Missing.wsdl\""), missing);
    }
}
