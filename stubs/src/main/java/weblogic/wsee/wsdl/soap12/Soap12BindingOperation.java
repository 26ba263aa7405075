/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl.soap12;

import javax.wsdl.extensions.soap12.SOAP12Operation;
import weblogic.wsee.wsdl.WsdlBindingOperation;
import weblogic.wsee.wsdl.soap11.SoapBindingOperation;

public class Soap12BindingOperation extends SoapBindingOperation {
    private Soap12BindingOperation(String style) {
        super(style);
    }

    public static Soap12BindingOperation narrow(WsdlBindingOperation op) {
        for (Object e : op.getExtensibilityElements())
            if (e instanceof SOAP12Operation)
                return new Soap12BindingOperation(((SOAP12Operation) e).getStyle());
        return null;
    }
}
