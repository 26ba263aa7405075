/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import weblogic.wsee.wsdl.soap11.SoapAddress;

public class WsdlUtils {
    public static SoapAddress getSoapAddress(WsdlPort port) {
        String location = port.getAddress();
        return location == null ? null : new SoapAddress(location);
    }
}
