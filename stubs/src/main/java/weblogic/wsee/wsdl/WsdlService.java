/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.namespace.QName;

public class WsdlService {
    private final WsdlDefinitions defs;
    private final javax.wsdl.Service service;

    WsdlService(WsdlDefinitions defs, javax.wsdl.Service service) {
        this.defs = defs;
        this.service = service;
    }

    public QName getName() {
        return service.getQName();
    }

    public WsdlDefinitions getDefinitions() {
        return defs;
    }

    public Iterator getPorts() {
        List<WsdlPort> ports = new ArrayList<WsdlPort>();
        for (Object p : service.getPorts().values())
            ports.add(new WsdlPort(defs, (javax.wsdl.Port) p));
        return ports.iterator();
    }

    public Iterator getPortTypes() {
        Map<QName, WsdlPortType> types = new LinkedHashMap<QName, WsdlPortType>();
        for (Iterator i = getPorts(); i.hasNext();) {
            WsdlPortType t = ((WsdlPort) i.next()).getPortType();
            types.put(t.getName(), t);
        }
        return types.values().iterator();
    }
}
