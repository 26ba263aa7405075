/*
 * Stand-in for the application server's client generator (not in any registry): the source model of a service
 * that ClientGenUtil builds from a WSDL; called members only.
 */
package weblogic.wsee.tools.source;

import weblogic.wsee.wsdl.WsdlPort;

public class JsPort {
    private final WsdlPort port;
    private final JsClass endpoint;

    public JsPort(WsdlPort port, JsClass endpoint) {
        this.port = port;
        this.endpoint = endpoint;
    }

    public WsdlPort getWsdlPort() {
        return port;
    }

    public JsClass getEndpoint() {
        return endpoint;
    }
}
