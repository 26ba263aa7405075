/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl.soap11;

import javax.wsdl.extensions.soap.SOAPBody;
import weblogic.wsee.wsdl.WsdlBindingMessage;

public class SoapBody {
    private final String use;

    protected SoapBody(String use) {
        this.use = use;
    }

    public static SoapBody narrow(WsdlBindingMessage message) {
        for (Object e : message.getExtensibilityElements())
            if (e instanceof SOAPBody)
                return new SoapBody(((SOAPBody) e).getUse());
        return null;
    }

    public String getUse() {
        return use;
    }
}
