/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl.soap12;

import javax.wsdl.extensions.soap12.SOAP12Binding;
import weblogic.wsee.wsdl.WsdlBinding;
import weblogic.wsee.wsdl.soap11.SoapBinding;

public class Soap12Binding extends SoapBinding {
    private Soap12Binding(String style) {
        super(style);
    }

    /** The binding's SOAP 1.2 view, or null when it is not a SOAP 1.2 binding. */
    public static Soap12Binding narrow(WsdlBinding binding) {
        for (Object e : binding.getExtensibilityElements())
            if (e instanceof SOAP12Binding)
                return new Soap12Binding(((SOAP12Binding) e).getStyle());
        return null;
    }
}
