/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl.soap11;

import javax.wsdl.extensions.soap.SOAPOperation;
import weblogic.wsee.wsdl.WsdlBindingOperation;

public class SoapBindingOperation {
    private final String style;

    protected SoapBindingOperation(String style) {
        this.style = style;
    }

    public static SoapBindingOperation narrow(WsdlBindingOperation op) {
        for (Object e : op.getExtensibilityElements())
            if (e instanceof SOAPOperation)
                return new SoapBindingOperation(((SOAPOperation) e).getStyle());
        return null;
    }

    public String getStyle() {
        return style;
    }
}
