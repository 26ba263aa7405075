/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.List;

public class WsdlBindingMessage {
    private final List extensibilityElements;

    WsdlBindingMessage(List extensibilityElements) {
        this.extensibilityElements = extensibilityElements;
    }

    public List getExtensibilityElements() {
        return extensibilityElements;
    }
}
