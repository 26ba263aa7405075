/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.conversation.wsdl;

import weblogic.wsee.conversation.ConversationPhase;
import weblogic.wsee.wsdl.WsdlBindingOperation;

/** The conversation phase a WSDL operation declares; no WSDL read here declares one. */
public class ConversationWsdlPhase {
    public static ConversationWsdlPhase narrow(WsdlBindingOperation op) {
        return null;
    }

    public ConversationPhase getPhase() {
        return ConversationPhase.NONE;
    }
}
