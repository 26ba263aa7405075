/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.Message;
import javax.wsdl.Part;

public class WsdlMessage {
    private final List<WsdlPart> parts = new ArrayList<WsdlPart>();

    WsdlMessage(Message message) {
        for (Object p : message.getOrderedParts(null))
            parts.add(new WsdlPart((Part) p));
    }

    public Iterator getParts() {
        return parts.iterator();
    }

    public WsdlPart getPart(String name) {
        for (WsdlPart p : parts)
            if (p.getName().equals(name))
                return p;
        return null;
    }
}
