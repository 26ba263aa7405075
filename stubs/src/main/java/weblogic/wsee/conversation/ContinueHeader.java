/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.conversation;

import javax.xml.namespace.QName;

public class ContinueHeader {
    public static final QName TYPE = new QName("http://www.openuri.org/2002/04/soap/conversation/", "ContinueHeader");
    private final String conversationId;

    public ContinueHeader(String conversationId, String serverName) {
        this.conversationId = conversationId;
    }

    public String getConversationId() { return conversationId; }
}
