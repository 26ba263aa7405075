/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl.soap11;

import javax.wsdl.extensions.soap.SOAPBinding;
import weblogic.wsee.wsdl.WsdlBinding;

public class SoapBinding {
    private final String style;

    protected SoapBinding(String style) {
        this.style = style;
    }

    /** The binding's SOAP 1.1 view, or null when it is not a SOAP 1.1 binding. */
    public static SoapBinding narrow(WsdlBinding binding) {
        for (Object e : binding.getExtensibilityElements())
            if (e instanceof SOAPBinding)
                return new SoapBinding(((SOAPBinding) e).getStyle());
        return null;
    }

    public String getStyle() {
        return style;
    }
}
