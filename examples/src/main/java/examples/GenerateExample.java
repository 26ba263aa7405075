package examples;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.bea.control.servicecontrol.build.codegen.ServiceControlGenProcessor;

/**
 * Generates a service-control interface from a WSDL: the WSDL is copied into the output folder beside the
 * interface, as a project holds it. Usage: GenerateExample wsdl-file out-dir [package] [ControlName]
 */
public class GenerateExample {
    public static void main(String[] args) throws Exception {
        File wsdl = new File(args[0]);
        File out = new File(args[1]);
        String pkg = args.length > 2 ? args[2] : "generated";
        String name = args.length > 3 ? args[3] : null;
        // Package a.b and svc.wsdl give a/b/svc.wsdl, relative to out.
        String wsdlPath = pkg.replace('.', '/') + "/" + wsdl.getName();
        new File(out, wsdlPath).getParentFile().mkdirs();
        // REPLACE_EXISTING lets a rerun overwrite an earlier copy.
        Files.copy(wsdl.toPath(), new File(out, wsdlPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The copied WSDL is named by its path relative to out, which serves as both source and
        // output root.
        new ServiceControlGenProcessor().process(out, out, wsdlPath, null, null, pkg, name, false, null, null);
        // Lists every .java file in the package folder, including any left from earlier runs.
        for (File f : new File(out, pkg.replace('.', '/')).listFiles((d, n) -> n.endsWith(".java")))
            System.out.println("wrote " + f + ":\n" + Files.readString(f.toPath()));
    }
}
