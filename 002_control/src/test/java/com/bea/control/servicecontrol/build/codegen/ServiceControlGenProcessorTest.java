/*
 * Runs the WSDL-to-control generator on test WSDLs and checks the generated interfaces through
 * their annotations and methods, read by reflection. Each test gets a fresh temporary project
 * folder. generate copies the WSDL into the package folder, generates the source beside it,
 * compiles it with the test class path and loads the class, so a failure at any step stops the
 * test. The last test calls the generator directly with bad folders and paths and checks the error
 * it throws.
 */
package com.bea.control.servicecontrol.build.codegen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.tools.ToolProvider;

import com.bea.control.ServiceControl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import weblogic.wsee.tools.WsBuildException;

class ServiceControlGenProcessorTest {
    @TempDir
    File proj;

    /** Copies the WSDL into the project, generates the interface, compiles it and loads it. */
    Class<?> generate(String wsdl, String pkg, String name) throws Exception {
        // The package folder mirrors the package name: gen.hello becomes proj/gen/hello, where
        // both the WSDL copy and the generated source go.
        Path dir = proj.toPath().resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.copy(new File(getClass().getResource(wsdl).toURI()).toPath(), dir.resolve(new File(wsdl).getName()));
        // The WSDL path is given relative to the project folder, as in
        // gen/hello/HelloWebService.wsdl, and the temporary folder serves as both of the first two
        // arguments.
        new ServiceControlGenProcessor().process(proj, proj, pkg.replace('.', '/') + "/" + new File(wsdl).getName(),
            null, null, pkg, name, false, null, null);
        File source = dir.resolve(name + ".java").toFile();
        // Without -d, javac writes the class file beside its source, inside the package folder
        // under proj, which is where the class loader below looks. On failure the generated source
        // becomes the assertion message.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", System.getProperty("java.class.path"), source.getPath()), Files.readString(source.toPath()));
        // The test class loader is the parent, so the loaded class sees the same ServiceControl
        // type that isAssignableFrom is checked against.
        return new URLClassLoader(new URL[] {proj.toURI().toURL()}, getClass().getClassLoader()).loadClass(pkg + "." + name);
    }

    @Test
    void theHelloWsdlGivesADocumentWrappedControl() throws Exception {
        Class<?> c = generate("/svc/HelloWebService.wsdl", "gen.hello", "HelloGen");
        assertTrue(ServiceControl.class.isAssignableFrom(c));
        assertArrayEquals(new String[] {"http://localhost:8080/HelloWebService"}, c.getAnnotation(ServiceControl.Location.class).urls());
        assertEquals("HelloWebService.wsdl", c.getAnnotation(ServiceControl.WSDL.class).path());
        assertEquals("HelloWebServiceService", c.getAnnotation(ServiceControl.WSDL.class).service());
        assertNotNull(c.getAnnotation(ServiceControl.HttpSoapProtocol.class));
        ServiceControl.SOAPBinding binding = c.getAnnotation(ServiceControl.SOAPBinding.class);
        assertEquals(ServiceControl.SOAPBinding.Style.DOCUMENT, binding.style());
        assertEquals(ServiceControl.SOAPBinding.ParameterStyle.WRAPPED, binding.parameterStyle());
        Method hello = c.getMethod("hello", String.class);
        assertEquals(byte[].class, hello.getReturnType());
        assertNull(hello.getAnnotation(ServiceControl.Conversation.class));
    }

    @Test
    void theConversationPhasesOfAWsdlGiveConversationAnnotations() throws Exception {
        Class<?> c = generate("/gen/Trip.wsdl", "gen.trip", "TripControl");
        assertEquals(ServiceControl.Conversation.Phase.START, c.getMethod("begin", String.class).getAnnotation(ServiceControl.Conversation.class).phase());
        assertEquals(ServiceControl.Conversation.Phase.CONTINUE, c.getMethod("visit", String.class).getAnnotation(ServiceControl.Conversation.class).phase());
        assertEquals(ServiceControl.Conversation.Phase.FINISH, c.getMethod("end").getAnnotation(ServiceControl.Conversation.class).phase());
    }

    @Test
    void anRpcWsdlWithTwoOperationsAndASoap12PortGivesBothProtocols() throws Exception {
        Class<?> c = generate("/gen/Shop.wsdl", "gen.shop", "ShopControl");
        assertNotNull(c.getAnnotation(ServiceControl.HttpSoapProtocol.class));
        assertNotNull(c.getAnnotation(ServiceControl.HttpSoap12Protocol.class));
        assertEquals(ServiceControl.SOAPBinding.Style.RPC, c.getAnnotation(ServiceControl.SOAPBinding.class).style());
        assertEquals(2, c.getAnnotation(ServiceControl.Location.class).urls().length);
        assertEquals(int.class, c.getMethod("price", String.class).getReturnType());
        assertEquals(void.class, c.getMethod("order", String.class, int.class).getReturnType());
        // Counting the declared methods shows the generator adds nothing beyond the two
        // operations.
        assertEquals(2, Arrays.stream(c.getDeclaredMethods()).count());
    }

    @Test
    void aMissingProjectDirOrWsdlIsReported() {
        // A null second folder is reported as no project directory, a folder that is not there as
        // not existing, and an absent WSDL by naming the file.
        WsBuildException e = assertThrows(WsBuildException.class, () -> new ServiceControlGenProcessor()
            .process(proj, null, "x.wsdl", null, null, "p", "X", false, null, null));
        assertTrue(e.getMessage().contains("No project directory"), e.getMessage());
        e = assertThrows(WsBuildException.class, () -> new ServiceControlGenProcessor()
            .process(proj, new File(proj, "missing"), "x.wsdl", null, null, "p", "X", false, null, null));
        assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
        e = assertThrows(WsBuildException.class, () -> new ServiceControlGenProcessor()
            .process(proj, proj, "nowhere/x.wsdl", null, null, "p", "X", false, null, null));
        assertTrue(e.getMessage().contains("x.wsdl"), e.getMessage());
    }
}
