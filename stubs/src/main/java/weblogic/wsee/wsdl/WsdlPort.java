/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.List;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.xml.namespace.QName;

public class WsdlPort {
    private final WsdlDefinitions defs;
    private final javax.wsdl.Port port;

    WsdlPort(WsdlDefinitions defs, javax.wsdl.Port port) {
        this.defs = defs;
        this.port = port;
    }

    public QName getName() {
        return new QName(defs.getTargetNamespace(), port.getName());
    }

    public WsdlBinding getBinding() {
        return new WsdlBinding(defs, port.getBinding());
    }

    public WsdlPortType getPortType() {
        return new WsdlPortType(defs, port.getBinding().getPortType());
    }

    /** The address's scheme (http, https, jms), else the binding's transport. */
    public String getTransport() {
        String location = getAddress();
        if (location != null && location.indexOf(':') > 0)
            return location.substring(0, location.indexOf(':')).toLowerCase();
        return getBinding().getTransportProtocol();
    }

    /** The soap:address location, or null. */
    public String getAddress() {
        for (Object e : (List<?>) port.getExtensibilityElements()) {
            if (e instanceof SOAPAddress)
                return ((SOAPAddress) e).getLocationURI();
            if (e instanceof SOAP12Address)
                return ((SOAP12Address) e).getLocationURI();
        }
        return null;
    }
}
