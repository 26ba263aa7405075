package examples;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import javax.tools.ToolProvider;

import container.JaxRpcService;
import examples.hello.HelloControl;
import examples.hello.HelloControlBean;
import org.apache.beehive.controls.runtime.assembly.ModuleAssembler;

/**
 * The service control, as a web module runs it: assembly writes the control's SEI, memento and service-ref
 * into the module (a folder), the SEI is compiled into WEB-INF/classes, the container binds the module's
 * service-refs, and HelloControl's bean calls hello on the running hello web service (started by the
 * README's command). Usage: ServiceControlExample [port] [message] [module-dir]
 */
public class ServiceControlExample {
    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "8080";
        String message = args.length > 1 ? args[1] : "world";
        File module = new File(args.length > 2 ? args[2] : "target/hello-web");
        File webXml = new File(module, "WEB-INF/web.xml");
        File src = new File(module, "WEB-INF/src");
        File classes = new File(module, "WEB-INF/classes");
        // The parent of web.xml is WEB-INF, so this also creates the module folder.
        webXml.getParentFile().mkdirs();
        src.mkdirs();
        classes.mkdirs();
        // The resource path is relative to the examples package. The copy replaces web.xml on
        // every run.
        try (InputStream in = ServiceControlExample.class.getResourceAsStream("webmodule/WEB-INF/web.xml")) {
            Files.copy(in, webXml.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        // build: assemble the module and compile what assembly wrote
        ModuleAssembler.assembleWebApp(module, src, webXml, HelloControl.class);
        // This path follows HelloControl's package. The compiled class lands under
        // WEB-INF/classes.
        File sei = new File(src, "examples/hello/HelloControlSEI.java");
        // A zero result means success. With null streams, the compiler's messages go to
        // System.err.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), sei.getPath()) != 0)
            throw new IllegalStateException("The SEI does not compile: " + sei);

        // deploy: the container binds the service-refs of web.xml; the module's classes are on its class path
        JaxRpcService.bindServiceRefs(webXml, module);
        // The SEI compiled at run time is reachable only through this loader. Because the parent
        // is asked first, a class of the same name on the application class path wins.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {classes.toURI().toURL()},
            ServiceControlExample.class.getClassLoader()));

        HelloControlBean hello = new HelloControlBean();
        // This replaces the @Location URL, so the port argument takes effect.
        hello.setEndpointAddress("http://localhost:" + port + "/HelloWebService");
        byte[] reply = hello.hello(message);
        System.out.println("hello(" + message + ") reached " + hello.getEndpointAddress() + " and returned "
            + (reply == null ? "null" : reply.length + " bytes") + " (module: " + module + ")");
    }
}
