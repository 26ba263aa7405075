/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

public class WsdlPortType {
    private final WsdlDefinitions defs;
    private final PortType type;

    WsdlPortType(WsdlDefinitions defs, PortType type) {
        this.defs = defs;
        this.type = type;
    }

    public QName getName() {
        return type.getQName();
    }

    public Iterator getOperations() {
        List<WsdlOperation> ops = new ArrayList<WsdlOperation>();
        for (Object o : type.getOperations())
            ops.add(new WsdlOperation(defs, (javax.wsdl.Operation) o));
        return ops.iterator();
    }
}
