/*
 * Command-line tool that parses a WSDL file and picks one of its services. It offers every jar in
 * a folder to BindingsCheckUtility and keeps the jars it accepts as type sources. It then prints
 * which of those match the service's complex types, and the missing types that each one reports.
 */
package examples;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.namespace.QName;

import com.bea.control.servicecontrol.internal.validation.BindingsCheckUtility;
import com.bea.control.servicecontrol.internal.validation.BindingsDataSource;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlFactory;

/**
 * Checks which jars of a folder hold all the complex types a WSDL's service needs (XMLBeans-compiled jars,
 * binding-file jars), and prints the matching jars and what each other jar misses.
 * Usage: BindingsCheckExample wsdl-file jar-folder [service]
 */
public class BindingsCheckExample {
    public static void main(String[] args) throws Exception {
        WsdlDefinitions defs = WsdlFactory.getInstance().parse(new File(args[0]).toURI().toString());
        // With no third argument the first service in the WSDL is used; a given name is qualified
        // with the WSDL's target namespace.
        QName service = args.length > 2 ? new QName(defs.getTargetNamespace(), args[2]) : defs.getServices().get(0).getName();
        BindingsCheckUtility check = new BindingsCheckUtility(defs, service);
        List<BindingsDataSource> jars = new ArrayList<BindingsDataSource>();
        // Only files whose names end in .jar are examined.
        for (File jar : new File(args[1]).listFiles((d, n) -> n.endsWith(".jar"))) {
            BindingsDataSource source = check.getBindingsDataSourceIfValid(jar);
            // A null result means the utility rejected the jar, so it counts toward neither the
            // total nor the listing.
            if (source != null)
                jars.add(source);
        }
        Collection<BindingsDataSource> matching = check.findMatchingBindingsDataSources(jars);
        System.out.println("service " + service + ": " + jars.size() + " types jar(s) in " + args[1]);
        for (BindingsDataSource jar : jars) {
            System.out.println((matching.contains(jar) ? "  matches: " : "  misses:  ") + jar.getName());
            // Missing types are listed under every accepted jar, the matching ones included.
            for (BindingsDataSource.TypeData missing : jar.getMissingTypes())
                System.out.println("    missing " + missing.getTypeQName() + " (" + missing.getClassName() + "): " + missing.getInformation());
        }
    }
}
