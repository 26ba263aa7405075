/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.List;
import javax.wsdl.BindingOperation;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.xml.namespace.QName;

public class WsdlBinding {
    private final WsdlDefinitions defs;
    private final javax.wsdl.Binding binding;

    WsdlBinding(WsdlDefinitions defs, javax.wsdl.Binding binding) {
        this.defs = defs;
        this.binding = binding;
    }

    public List getExtensibilityElements() {
        return binding.getExtensibilityElements();
    }

    /** SOAP11 or SOAP12, after the binding's soap:binding element. */
    public String getBindingType() {
        for (Object e : getExtensibilityElements())
            if (e instanceof SOAP12Binding)
                return "SOAP12";
        return "SOAP11";
    }

    /** http or jms, after the soap:binding transport URI. */
    public String getTransportProtocol() {
        String uri = "";
        for (Object e : getExtensibilityElements()) {
            if (e instanceof SOAPBinding)
                uri = ((SOAPBinding) e).getTransportURI();
            if (e instanceof SOAP12Binding)
                uri = ((SOAP12Binding) e).getTransportURI();
        }
        return uri != null && uri.toLowerCase().contains("jms") ? "jms" : "http";
    }

    public WsdlBindingOperation getOperation(QName name) {
        BindingOperation op = binding.getBindingOperation(name.getLocalPart(), null, null);
        return op == null ? null : new WsdlBindingOperation(op);
    }
}
