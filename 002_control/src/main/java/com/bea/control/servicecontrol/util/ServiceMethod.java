package com.bea.control.servicecontrol.util;

import java.io.Serializable;
import java.util.Map;
import javax.xml.namespace.QName;

import weblogic.wsee.jws.Protocol;

/**
 * One operation of a service as a method: its names, Java types, SOAP style and use, conversation phase,
 * and the ports (with their protocols and transports) that offer it.
 */
public interface ServiceMethod extends Serializable
{
    /** The method's name on the endpoint (the SEI). */
    String getName();

    /** The method's name on the service-control interface. */
    String getServiceControlInterfaceMethodName();

    QName getOperationName();

    /** The Java return type, as source; "void" for none. */
    String getReturnType();

    /**
     * Same order and length as getParameterTypes; the generators pair the two by index.
     */
    String[] getParameterNames();

    /** The Java parameter types, as source. */
    String[] getParameterTypes();

    /** The class names of the exceptions the operation's faults map to. */
    String[] getThrownExceptions();

    void addPort(QName portName, Protocol protocol, String transport);

    /** Port name to protocol, for every port offering the method. */
    Map getEnabledPorts();

    /** Protocol to the preferred port offering the method by it. */
    Map getEnabledProtocols();

    /** The enabled protocol first in ServiceProtocolUtil's priority order. */
    Protocol getDefaultProtocol();

    QName getPortForProtocol(Protocol protocol);

    QName getPortForTransportProtocol(String transport);

    /**
     * Style and use are set together.
     */
    void setSoapStyleAndUse(String style, String use);

    String getSoapStyle();

    String getSoapUse();

    boolean isWrapped();

    /** 0: none, 1: start, 2: continue, 3: finish. */
    int getConvPhase();

    /**
     * Takes the same codes as getConvPhase.
     */
    void setConvPhase(int phase);
}
