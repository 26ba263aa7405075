/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only. The phase
 * is read by WSDL4J from the conversation extension element of a binding operation.
 */
package weblogic.wsee.conversation.wsdl;

import java.util.Locale;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.xml.namespace.QName;

import weblogic.wsee.conversation.ConversationPhase;
import weblogic.wsee.wsdl.WsdlBindingOperation;

/** The conversation phase a WSDL binding operation declares with <cw:transition phase="start|continue|finish"/>. */
public class ConversationWsdlPhase {
    static final QName TRANSITION = new QName("http://www.openuri.org/2002/04/wsdl/conversation/", "transition");
    private final ConversationPhase phase;

    private ConversationWsdlPhase(ConversationPhase phase) {
        this.phase = phase;
    }

    /** The operation's phase, or null where it declares none. */
    public static ConversationWsdlPhase narrow(WsdlBindingOperation op) {
        for (Object e : op.getExtensibilityElements())
            if (e instanceof UnknownExtensibilityElement && TRANSITION.equals(((UnknownExtensibilityElement) e).getElementType()))
                return new ConversationWsdlPhase(ConversationPhase.valueOf(
                    ((UnknownExtensibilityElement) e).getElement().getAttribute("phase").toUpperCase(Locale.ROOT)));
        return null;
    }

    public ConversationPhase getPhase() {
        return phase;
    }
}
