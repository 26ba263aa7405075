/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.message;

import java.util.ArrayList;
import java.util.List;
import javax.xml.namespace.QName;

public class FreeStandingMsgHeaders implements MsgHeaders {
    private final List<Object> headers = new ArrayList<Object>();

    public void addHeader(Object header) { headers.add(header); }

    public Object getHeader(QName type) {
        for (Object h : headers)
            if (h instanceof weblogic.wsee.conversation.ContinueHeader && weblogic.wsee.conversation.ContinueHeader.TYPE.equals(type))
                return h;
        return null;
    }
}
