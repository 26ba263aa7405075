/*
 * Holds one service method for a ServiceClass memento: its signature, SOAP style and use,
 * conversation phase and the ports it can be reached through. addPort feeds two structures: a
 * TreeSet of port/protocol pairs in protocol priority order, and a map from port name to
 * transport. Every port and protocol lookup walks that sorted set. Its earliest entries therefore
 * decide the default protocol and which port a protocol or transport resolves to.
 */
package com.bea.control.servicecontrol.util.memento.v1;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import javax.xml.namespace.QName;

import com.bea.control.servicecontrol.util.ServiceMethod;
import com.bea.control.servicecontrol.util.ServicePortProtocol;
import com.bea.control.servicecontrol.util.ServiceProtocolUtil;
import weblogic.wsee.jws.Protocol;

/**
 * A service method kept in a ServiceClass memento; its ports are kept in protocol priority order, their
 * protocols by id.
 */
public class ServiceMethodV1 implements ServiceMethod
{
    /**
     * Orders methods by name.
     */
    public static class ServiceMethodComparator implements Comparator, Serializable
    {
        public int compare(Object a, Object b)
        {
            return ((ServiceMethod) a).getName().compareTo(((ServiceMethod) b).getName());
        }

        private static final long serialVersionUID = 1L;
    }

    private final String name;
    private final String interfaceMethodName;
    private final QName operationName;
    private final String returnType;
    private final String[] parameterNames;
    private final String[] parameterTypes;
    private final String[] thrownExceptions;
    private final boolean wrapped;
    /**
     * Sorted by protocol priority, then by the string form of the port QName. Two pairs with the
     * same port name and equally ranked protocols compare as equal, so the set keeps only the
     * first of them.
     */
    private final TreeSet ports = new TreeSet(new ServicePortProtocolV1.ServicePortProtocolComparator());
    /**
     * Keyed by port name only, so a later addPort for the same port replaces its transport even
     * when the set kept the earlier pair.
     */
    private final Map<QName, String> portTransports = new HashMap<QName, String>();
    private String soapStyle;
    private String soapUse;
    private int convPhase;

    public ServiceMethodV1(String name, String interfaceMethodName, QName operationName, String returnType,
                           String[] parameterNames, String[] parameterTypes, String[] thrownExceptions, boolean wrapped)
    {
        this.name = name;
        this.interfaceMethodName = interfaceMethodName;
        this.operationName = operationName;
        this.returnType = returnType;
        this.parameterNames = parameterNames;
        this.parameterTypes = parameterTypes;
        this.thrownExceptions = thrownExceptions;
        this.wrapped = wrapped;
    }

    public String getName() { return name; }

    public String getServiceControlInterfaceMethodName() { return interfaceMethodName; }

    public QName getOperationName() { return operationName; }

    public String getReturnType() { return returnType; }

    public String[] getParameterNames() { return parameterNames; }

    public String[] getParameterTypes() { return parameterTypes; }

    public String[] getThrownExceptions() { return thrownExceptions; }

    public void addPort(QName portName, Protocol protocol, String transport)
    {
        ports.add(new ServicePortProtocolV1(portName, protocol));
        portTransports.put(portName, transport);
    }

    public Map getEnabledPorts()
    {
        // The LinkedHashMap keeps the set's priority order. A port listed under two protocols
        // keeps its first position but ends up mapped to the protocol of its later entry.
        Map<QName, Protocol> enabled = new LinkedHashMap<QName, Protocol>();
        for (Object p : ports)
            enabled.put(((ServicePortProtocol) p).getPortQName(), ((ServicePortProtocol) p).getProtocol());
        return enabled;
    }

    public Map getEnabledProtocols()
    {
        Map<Protocol, QName> enabled = new LinkedHashMap<Protocol, QName>();
        // putIfAbsent maps each protocol to its first port in set order. With ports {urn:x}b and
        // {urn:x}a on one protocol, that protocol maps to {urn:x}a, because equal priorities fall
        // back to comparing the port names as strings.
        for (Object p : ports)
            enabled.putIfAbsent(((ServicePortProtocol) p).getProtocol(), ((ServicePortProtocol) p).getPortQName());
        return enabled;
    }

    public Protocol getDefaultProtocol()
    {
        // The first set entry carries the highest-priority protocol; with no ports added the
        // result is null.
        return ports.isEmpty() ? null : ((ServicePortProtocol) ports.first()).getProtocol();
    }

    public QName getPortForProtocol(Protocol protocol)
    {
        // Rebuilds the protocol map on each call; a protocol with no port gives null.
        return (QName) getEnabledProtocols().get(protocol);
    }

    public QName getPortForTransportProtocol(String transport)
    {
        // Ports are tried in priority order, and the first whose recorded transport matches,
        // ignoring case, is returned. A null transport matches nothing, and so does a port added
        // with a null transport.
        for (Object p : ports)
            if (transport != null && transport.equalsIgnoreCase(portTransports.get(((ServicePortProtocol) p).getPortQName())))
                return ((ServicePortProtocol) p).getPortQName();
        return null;
    }

    /**
     * A use not given is literal.
     */
    public void setSoapStyleAndUse(String style, String use)
    {
        soapStyle = style;
        soapUse = use != null ? use : "literal";
    }

    public String getSoapStyle() { return soapStyle; }

    public String getSoapUse() { return soapUse; }

    public boolean isWrapped() { return wrapped; }

    public int getConvPhase() { return convPhase; }

    public void setConvPhase(int phase) { convPhase = phase; }

    public String toString()
    {
        return "[ServiceMethod " + name + " (" + operationName + "), ports = " + ports + ", style = " + soapStyle + ", use = " + soapUse + "]";
    }

    private static final long serialVersionUID = 1L;
}
