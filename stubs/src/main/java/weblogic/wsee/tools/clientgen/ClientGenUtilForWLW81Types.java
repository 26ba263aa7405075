/*
 * Stand-in for the application server's client generator (not in any registry): called members only.
 */
package weblogic.wsee.tools.clientgen;

import com.bea.util.jam.JClass;
import weblogic.wsee.tools.WsBuildException;

/** The client generator for controls that keep the 8.1 binding types: the service is read as by ClientGenUtil. */
public class ClientGenUtilForWLW81Types {
    public static void setupService(String wsdlUrl, String serviceName, JClass control, ProcessInfo pi, boolean generateTypes)
            throws WsBuildException {
        ClientGenUtil.setupService(wsdlUrl, serviceName, pi, generateTypes);
    }
}
