/*
 * Stand-in for the application server's client generator (not in any registry): the source model of a service
 * that ClientGenUtil builds from a WSDL; called members only.
 */
package weblogic.wsee.tools.source;

import java.util.Iterator;
import java.util.List;
import weblogic.wsee.wsdl.WsdlService;

public class JsService {
    private final WsdlService service;
    private final List<JsPort> ports;

    public JsService(WsdlService service, List<JsPort> ports) {
        this.service = service;
        this.ports = ports;
    }

    public WsdlService getWsdlService() {
        return service;
    }

    public Iterator getPorts() {
        return ports.iterator();
    }

    public JsPort getPort(String localName) {
        for (JsPort p : ports)
            if (p.getWsdlPort().getName().getLocalPart().equals(localName))
                return p;
        return null;
    }

    /** 8.1-style conversations are not read from a WSDL here. */
    public boolean has81Conversation() {
        return false;
    }
}
