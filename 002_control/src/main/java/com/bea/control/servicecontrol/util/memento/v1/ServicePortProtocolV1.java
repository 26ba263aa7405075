package com.bea.control.servicecontrol.util.memento.v1;

import java.io.Serializable;
import java.util.Comparator;
import javax.xml.namespace.QName;

import com.bea.control.servicecontrol.util.ServicePortProtocol;
import com.bea.control.servicecontrol.util.ServiceProtocolUtil;
import weblogic.wsee.jws.Protocol;

/**
 * A port and its protocol, kept in a ServiceClass memento; the protocol is stored by its id.
 */
public class ServicePortProtocolV1 implements ServicePortProtocol
{
    /**
     * Orders ports by the priority of their protocols (ServiceProtocolUtil.PROTOCOL_PRIORITY_ORDER), then
     * by name.
     */
    public static class ServicePortProtocolComparator implements Comparator, Serializable
    {
        public int compare(Object a, Object b)
        {
            ServicePortProtocol pa = (ServicePortProtocol) a;
            ServicePortProtocol pb = (ServicePortProtocol) b;
            // Integer.compare and not subtraction, since unknown protocols rank Integer.MAX_VALUE
            // and a difference could overflow and flip the order.
            int byProtocol = Integer.compare(priority(pa.getProtocol()), priority(pb.getProtocol()));
            // Ties break on the QName string, so several unknown protocols, all at MAX_VALUE, are
            // ordered by port name alone.
            return byProtocol != 0 ? byProtocol : pa.getPortQName().toString().compareTo(pb.getPortQName().toString());
        }

        private static final long serialVersionUID = 1L;
    }

    /**
     * The place of the protocol in the priority order; protocols outside it come last.
     */
    static int priority(Protocol p)
    {
        Integer offset = (Integer) ServiceProtocolUtil.PROTOCOL_PRIORITY_OFFSET.get(p);
        // Protocols absent from the offset map all share this rank.
        return offset == null ? Integer.MAX_VALUE : offset.intValue();
    }

    private final QName portQName;
    private final int protocolId;

    public ServicePortProtocolV1(QName portQName, Protocol protocol)
    {
        this.portQName = portQName;
        // Reading the protocol back depends on ServiceProtocolUtil mapping this id to the same
        // Protocol again.
        this.protocolId = ServiceProtocolUtil.getProtocolId(protocol);
    }

    public QName getPortQName()
    {
        return portQName;
    }

    public Protocol getProtocol()
    {
        return ServiceProtocolUtil.getProtocol(protocolId);
    }

    public String toString()
    {
        return portQName + " (" + getProtocol() + ")";
    }

    private static final long serialVersionUID = 1L;
}
