package com.bea.control.servicecontrol.util;

import java.io.Serializable;
import javax.xml.namespace.QName;

import weblogic.wsee.jws.Protocol;

/**
 * A port of a service and the protocol it is reached by.
 */
public interface ServicePortProtocol extends Serializable
{
    /**
     * The qualified name of the port within its service.
     */
    QName getPortQName();

    Protocol getProtocol();
}
