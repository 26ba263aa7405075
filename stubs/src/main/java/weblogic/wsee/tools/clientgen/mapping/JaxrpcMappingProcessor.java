/*
 * Stand-in for the application server's JAX-RPC mapping writer (not in any registry): writes a plain
 * JAX-RPC mapping file for the service, at the mapping file path under the destination dir.
 */
package weblogic.wsee.tools.clientgen.mapping;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.clientgen.ProcessInfo;
import weblogic.wsee.wsdl.WsdlPort;

public class JaxrpcMappingProcessor {
    public void process(ProcessInfo pi) throws WsBuildException {
        File file = new File(pi.getDestDir(), pi.getMappingFileUri());
        file.getParentFile().mkdirs();
        String ns = pi.getJsService().getWsdlService().getName().getNamespaceURI();
        try (PrintStream out = new PrintStream(file, "UTF-8")) {
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<java-wsdl-mapping xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"1.1\">");
            out.println("  <package-mapping>");
            out.println("    <package-type>" + pi.getPackageName() + "</package-type>");
            out.println("    <namespaceURI>" + ns + "</namespaceURI>");
            out.println("  </package-mapping>");
            out.println("  <service-interface-mapping>");
            out.println("    <service-interface>javax.xml.rpc.Service</service-interface>");
            out.println("    <wsdl-service-name xmlns:sn=\"" + ns + "\">sn:" + pi.getJsService().getWsdlService().getName().getLocalPart() + "</wsdl-service-name>");
            for (Iterator i = pi.getJsService().getWsdlService().getPorts(); i.hasNext();)
                out.println("    <port-mapping><port-name>" + ((WsdlPort) i.next()).getName().getLocalPart() + "</port-name></port-mapping>");
            out.println("  </service-interface-mapping>");
            out.println("</java-wsdl-mapping>");
        } catch (IOException e) {
            throw new WsBuildException("Unable to write " + file, e);
        }
    }
}
