/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl.soap12;

import javax.wsdl.extensions.soap12.SOAP12Body;
import weblogic.wsee.wsdl.WsdlBindingMessage;
import weblogic.wsee.wsdl.soap11.SoapBody;

public class Soap12Body extends SoapBody {
    private Soap12Body(String use) {
        super(use);
    }

    public static Soap12Body narrow(WsdlBindingMessage message) {
        for (Object e : message.getExtensibilityElements())
            if (e instanceof SOAP12Body)
                return new Soap12Body(((SOAP12Body) e).getUse());
        return null;
    }
}
