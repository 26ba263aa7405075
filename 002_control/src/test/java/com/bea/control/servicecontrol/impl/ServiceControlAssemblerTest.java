/*
 * Drives the service control assembler through ModuleAssembler for web, EJB and application
 * modules, and checks what it writes. That covers the ServiceClass memento, the endpoint interface
 * and callback sources, the copied WSDL and mapping files, and the service-ref and handler entries
 * merged into web.xml or ejb-jar.xml. Each nested interface is a sample control set up to take one
 * annotation case. The last two tests check that each case the assembler cannot handle ends in a
 * ControlAssemblyException with a telling message. Each test gets a fresh module folder, so files
 * from one test never reach the next.
 */
package com.bea.control.servicecontrol.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.naming.InitialContext;
import javax.tools.ToolProvider;
import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;

import com.bea.control.ServiceControl;
import com.bea.control.servicecontrol.util.ServiceClass;
import com.bea.control.servicecontrol.util.memento.ServiceClassMementoUtil;
import container.JaxRpcService;
import org.apache.beehive.controls.api.assembly.ControlAssemblyContext;
import org.apache.beehive.controls.api.assembly.ControlAssemblyException;
import org.apache.beehive.controls.runtime.assembly.ModuleAssembler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceControlAssemblerTest {
    @TempDir
    File module;

    /**
     * A minimal JAX-RPC handler that declares no headers. It really extends the handler type,
     * unlike the String named by WrongHandlerControl, which is refused.
     */
    public static class TraceHandler extends GenericHandler {
        public QName[] getHeaders() {
            return new QName[0];
        }
    }

    /**
     * The handler is named by its binary class name, with $ before the nested class, which is the
     * form Class.forName accepts.
     */
    @ServiceControl.WSDL(resourcePath = "svc/HelloWebService.wsdl")
    @ServiceControl.Handler(operation = "com.bea.control.servicecontrol.impl.ServiceControlAssemblerTest$TraceHandler")
    public interface HandledControl extends ServiceControl {
        byte[] hello(String arg0);
    }

    @ServiceControl.WSDL(resourcePath = "svc/HelloWebService.wsdl")
    @ServiceControl.Handler(operation = "java.lang.String")
    public interface WrongHandlerControl extends ServiceControl {
        byte[] hello(String arg0);
    }

    /**
     * This control and the next name a handler configuration file by resource path, plus an entry
     * in it. Those files exist only on the context class loader set up in the test that uses them.
     */
    @ServiceControl.WSDL(resourcePath = "svc/HelloWebService.wsdl")
    @ServiceControl.Handler(file = "spaced/handlers.xml", operation = "stamp")
    public interface SpacedHandlerControl extends ServiceControl {
        byte[] hello(String arg0);
    }

    @ServiceControl.WSDL(resourcePath = "svc/HelloWebService.wsdl")
    @ServiceControl.Handler(file = "jarred/handlers.xml", operation = "stamp")
    public interface JarredHandlerControl extends ServiceControl {
        byte[] hello(String arg0);
    }

    /**
     * The nested Callback interface makes the assembler generate a callback service as well.
     */
    @ServiceControl.WSDL(resourcePath = "cb/Job.wsdl", service = "JobService")
    public interface JobControl extends ServiceControl {
        void start(String id);

        interface Callback extends ServiceControl.Callback {
            boolean done(String id, int status);
        }
    }

    public interface NoWsdlControl extends ServiceControl {
        byte[] hello(String arg0);
    }

    /**
     * The resource path climbs out of the interface's package, and the analyzer refuses it during
     * application assembly.
     */
    @ServiceControl.WSDL(resourcePath = "../svc/HelloWebService.wsdl")
    public interface OutsideControl extends ServiceControl {
        byte[] hello(String arg0);
    }

    /**
     * Creates missing parent folders, so tests can write files such as WEB-INF/web.xml into the
     * bare temporary module.
     */
    File write(String path, String text) throws Exception {
        File f = new File(module, path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /**
     * Counts non-overlapping literal occurrences; Pattern.quote turns off regex meaning in part.
     * For example, count("a$b a$b", "a$b") is 2 and count("aaa", "aa") is 1.
     */
    static int count(String text, String part) {
        Matcher m = Pattern.compile(Pattern.quote(part)).matcher(text);
        int n = 0;
        while (m.find())
            n++;
        return n;
    }

    @Test
    void aWebModuleGetsMementoSeiMappingWsdlAndOneServiceRef() throws Exception {
        // The web.xml already holds a service-ref of the name the assembler uses, pointing at an
        // old interface. The test can then check that the ref is replaced rather than added twice,
        // and that unrelated servlets stay.
        File webXml = write("WEB-INF/web.xml", "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\">"
            + "<servlet><servlet-name>s</servlet-name><servlet-class>x.S</servlet-class></servlet>"
            + "<service-ref><service-ref-name>service/svc_HelloControl</service-ref-name>"
            + "<service-interface>old.Service</service-interface></service-ref></web-app>");
        File src = new File(module, "src");
        src.mkdirs();
        ModuleAssembler.assembleWebApp(module, src, webXml, svc.HelloControl.class);

        ServiceClass memento = ServiceClassMementoUtil.loadServiceClassFromFile(
            new File(module, "WEB-INF/classes/" + ServiceClassMementoUtil.createResourceFileName(svc.HelloControl.class)));
        assertEquals("svc.HelloControlSEI", memento.getSEIQualifiedClassName());
        File sei = new File(src, "svc/HelloControlSEI.java");
        File out = new File(module, "seiclasses");
        out.mkdirs();
        // The SEI source must compile alone, with no class path, into its own output folder; on
        // failure the source is the message.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), sei.getPath()),
            Files.readString(sei.toPath()));
        assertTrue(new File(module, "svc/HelloWebService.wsdl").exists());
        assertTrue(new File(module, "svc/HelloControlJaxRpcMap.xml").exists());

        String web = Files.readString(webXml.toPath());
        // The ref name is service/ followed by the control's class name with dots turned into
        // underscores, so svc.HelloControl gives service/svc_HelloControl.
        assertEquals(1, count(web, "service/svc_HelloControl"), web);
        assertFalse(web.contains("old.Service"), web);
        assertTrue(web.contains("<servlet-class>x.S</servlet-class>"), web);
        assertTrue(web.contains("svc/HelloWebService.wsdl") && web.contains("HelloWebServiceService"), web);

        // Binding the refs of the written web.xml makes the name under java:comp/env resolve to a
        // JaxRpcService, showing the entry is usable.
        JaxRpcService.bindServiceRefs(webXml, module);
        assertTrue(new InitialContext().lookup("java:comp/env/service/svc_HelloControl") instanceof JaxRpcService);
    }

    @Test
    void anEjbModuleGetsTheServiceRefInEachBeanAndItsHandler() throws Exception {
        // One session bean and one entity bean, so the ref and its handler must each appear twice,
        // once per bean.
        File ejbJar = write("META-INF/ejb-jar.xml", "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.1\">"
            + "<enterprise-beans><session><ejb-name>A</ejb-name></session><entity><ejb-name>B</ejb-name></entity>"
            + "</enterprise-beans></ejb-jar>");
        ModuleAssembler.assembleEjb(module, module, ejbJar, HandledControl.class);
        String xml = Files.readString(ejbJar.toPath());
        // Nested class names keep their $ in the ref name while dots become underscores.
        String ref = "service/com_bea_control_servicecontrol_impl_ServiceControlAssemblerTest$HandledControl";
        assertEquals(2, count(xml, ref), xml);
        assertEquals(2, count(xml, "ServiceControlAssemblerTest$TraceHandler</handler-class>"), xml);
    }

    @Test
    void aHandlerConfigurationInAFolderWithASpaceOrInAJarIsCopied() throws Exception {
        byte[] config = getClass().getResourceAsStream("/svc/handlers.xml").readAllBytes();
        // The folder name holds a space, so resource URLs into it carry %20 in place of the space.
        File root = new File(module, "a b");
        File spaced = new File(root, "spaced/handlers.xml");
        spaced.getParentFile().mkdirs();
        Files.write(spaced.toPath(), config);
        File jar = new File(root, "handlers.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("jarred/handlers.xml"));
            out.write(config);
        }
        File webXml = write("WEB-INF/web.xml", "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\"/>");
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        // The configurations are reachable only through this loader. The previous context loader
        // is its parent and is put back in finally, so later tests see the usual one.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(
            new URL[] {root.toURI().toURL(), jar.toURI().toURL()}, before));
        try {
            ModuleAssembler.assembleWebApp(module, module, webXml, SpacedHandlerControl.class, JarredHandlerControl.class);
        } finally {
            Thread.currentThread().setContextClassLoader(before);
        }
        assertEquals(2, count(Files.readString(webXml.toPath()), "StampHandler</handler-class>"));
    }

    @Test
    void aWsdlWithACallbackServiceGivesACallbackServiceThatCompiles() throws Exception {
        File webXml = write("WEB-INF/web.xml", "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\"/>");
        File src = new File(module, "src");
        src.mkdirs();
        ModuleAssembler.assembleWebApp(module, src, webXml, JobControl.class);
        // The callback source is named after the control's binary name with Ccb appended, inside
        // the control's package folder.
        File callback = new File(src, "com/bea/control/servicecontrol/impl/ServiceControlAssemblerTest$JobControlCcb.java");
        String text = Files.readString(callback.toPath());
        // The callback service takes the WSDL service name with Callback appended and carries the
        // done method of the Callback interface.
        assertTrue(text.contains("serviceName = \"JobServiceCallback\"") && text.contains("public boolean done("), text);
        File out = new File(module, "cbclasses");
        out.mkdirs();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
            "-d", out.getPath(), callback.getPath()), text);
    }

    @Test
    void anApplicationBuildsTheServiceClassOfEachControlAndRefusesOneItCannotAnalyze() throws Exception {
        ModuleAssembler.assembleApp(module, module, svc.HelloControl.class);
        // Assembling an application writes nothing into the module folder.
        assertEquals(0, module.list().length);
        ControlAssemblyException e = assertThrows(ControlAssemblyException.class,
            () -> ModuleAssembler.assembleApp(module, module, OutsideControl.class));
        // The analyzer's exception comes back wrapped, with its class named in the
        // ControlAssemblyException's message.
        assertTrue(e.getMessage().contains("ServiceAnalyzerException while making the ServiceClass of"), e.getMessage());
    }

    @Test
    void assemblyRefusesWhatItCannotAssemble() throws Exception {
        File webXml = write("WEB-INF/web.xml", "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\"/>");
        ControlAssemblyException e = assertThrows(ControlAssemblyException.class,
            () -> ModuleAssembler.assembleWebApp(module, module, webXml, WrongHandlerControl.class));
        assertTrue(e.getMessage().contains("does not implement"), e.getMessage());
        e = assertThrows(ControlAssemblyException.class,
            () -> ModuleAssembler.assembleWebApp(module, module, webXml, NoWsdlControl.class));
        assertTrue(e.getMessage().contains("WSDL"), e.getMessage());
        // An unterminated root tag makes the descriptor unreadable XML; the message names which
        // descriptor failed.
        File brokenWebXml = write("broken/web.xml", "<web-app");
        e = assertThrows(ControlAssemblyException.class,
            () -> ModuleAssembler.assembleWebApp(module, module, brokenWebXml, svc.HelloControl.class));
        assertTrue(e.getMessage().contains("web.xml cannot be read"), e.getMessage());
        File brokenEjbJar = write("broken/ejb-jar.xml", "<ejb-jar");
        e = assertThrows(ControlAssemblyException.class,
            () -> ModuleAssembler.assembleEjb(module, module, brokenEjbJar, svc.HelloControl.class));
        assertTrue(e.getMessage().contains("ejb-jar.xml cannot be read"), e.getMessage());
        // An anonymous context not made by ModuleAssembler, so it is none of the module kinds the
        // assembler handles.
        ControlAssemblyContext other = new ControlAssemblyContext() {
            public Class getControlType() { return svc.HelloControl.class; }
            public <T extends Annotation> T getControlAnnotation(Class<T> c) { return null; }
            public File getModuleDir() { return module; }
            public File getSrcOutputDir() { return module; }
            public String getModuleName() { return "m"; }
        };
        e = assertThrows(ControlAssemblyException.class, () -> new ServiceControlAssembler().assemble(other));
        assertTrue(e.getMessage().contains("is none of"), e.getMessage());
    }
}
