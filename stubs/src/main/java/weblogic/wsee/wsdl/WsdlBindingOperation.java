/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.List;
import javax.wsdl.BindingOperation;

public class WsdlBindingOperation {
    private final BindingOperation op;

    WsdlBindingOperation(BindingOperation op) {
        this.op = op;
    }

    public List getExtensibilityElements() {
        return op.getExtensibilityElements();
    }

    public WsdlBindingMessage getInput() {
        return op.getBindingInput() == null ? null : new WsdlBindingMessage(op.getBindingInput().getExtensibilityElements());
    }
}
