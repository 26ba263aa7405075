/*
 * Maps WebLogic web-service protocols to values used by the service control. It gives a preference
 * ranking with a lookup from protocol to rank, a set of default protocols, and a fixed numeric id
 * that is each protocol's index in the private protocol table. It also derives a SOAP protocol
 * from a WSDL binding's binding type and transport. The public ID constants must match the table
 * positions for getProtocolId and getProtocol to agree with them.
 */
package com.bea.control.servicecontrol.util;

import java.util.HashMap;
import java.util.HashSet;

import weblogic.wsee.jws.Protocol;
import weblogic.wsee.wsdl.WsdlBinding;

/**
 * Utility class that handles protocol ordering and protocol ids.
 */
public class ServiceProtocolUtil  {
  
  /**
   * Lower index means higher preference. Protocol.JAVA is absent, so it has no entry in the offset
   * map.
   */
  public static Protocol[] PROTOCOL_PRIORITY_ORDER = 
    { Protocol.HTTP_SOAP,
      Protocol.HTTP_SOAP12,
      Protocol.JMS_SOAP,
      Protocol.HTTP_XML,
      Protocol.JMS_XML,
      Protocol.JMS_SOAP12,
      Protocol.HTTP_POST,
      Protocol.HTTP_GET };
  
  public static HashSet PROTOCOL_DEFAULTS = new HashSet();
  static {
    PROTOCOL_DEFAULTS.add( Protocol.HTTP_SOAP );
    PROTOCOL_DEFAULTS.add( Protocol.HTTP_POST );
    PROTOCOL_DEFAULTS.add( Protocol.HTTP_GET );
  }
  
  /**
   * Reverse index of the priority order, built from the array at class load: HTTP_SOAP maps to 0
   * and HTTP_GET to 7.
   */
  public static HashMap PROTOCOL_PRIORITY_OFFSET = 
    new HashMap();
  static {
    for (int i = 0; i < PROTOCOL_PRIORITY_ORDER.length; ++i) {
      PROTOCOL_PRIORITY_OFFSET.put(PROTOCOL_PRIORITY_ORDER[i], new Integer( i ));    
    }
  }
  
  /**
   * Each ID equals the position of its protocol in _PROTS, so reordering that array changes every
   * ID.
   */
  public static final int ID_JAVA       = 0;
  
  public static final int ID_HTTP_GET   = 1;
  public static final int ID_HTTP_POST  = 2;
  public static final int ID_HTTP_SOAP  = 3;
  public static final int ID_HTTP_SOAP12  = 4;
  public static final int ID_HTTP_XML   = 5;
  
  public static final int ID_JMS_SOAP   = 6;
  public static final int ID_JMS_SOAP12   = 7;
  public static final int ID_JMS_XML    = 8;
  
  private final static Protocol[] _PROTS = new Protocol[] {
    Protocol.JAVA,
    
    Protocol.HTTP_GET,
    Protocol.HTTP_POST,
    Protocol.HTTP_SOAP,
    Protocol.HTTP_SOAP12,
    Protocol.HTTP_XML,
    
    Protocol.JMS_SOAP,
    Protocol.JMS_SOAP12,    
    Protocol.JMS_XML
  };
  
  /**
   * Get the protocol id as an Integer
   *
   * @param p the protocol
   */
  public static Integer getProtocolIdAsInteger(Protocol p) {
    return new Integer(getProtocolId(p));
  }
  
  /** 
   * Get the protocol id 
   * 
   * @param protocol
   */
  public static int getProtocolId( Protocol protocol ) {
    if( protocol == null ) {
      return -1;
    }
    else {
      // A linear scan matching by identity or by equals. Example: JMS_SOAP returns 6, which is
      // ID_JMS_SOAP. A null or unlisted protocol returns -1.
      for( int idx = 0; idx < _PROTS.length; ++idx ) {
        if( _PROTS[idx] == protocol || _PROTS[idx].equals( protocol ) ) {
          return idx;
        }
      }
      return -1;
    }
  }
  
  /**
   * @param protocolId
   */
  public static Protocol getProtocol( int protocolId ) {
    // Out-of-range ids, including the -1 from getProtocolId, give null rather than an exception.
    if ( protocolId >= 0 && protocolId < _PROTS.length) {
      return _PROTS[protocolId];
    } else {
      return null;
    }
  }
  
  public static Protocol getProtocol(Integer protocolIdInt) {
    // A null Integer throws NullPointerException here.
    return getProtocol(protocolIdInt.intValue());
  }
  
  public static Protocol getMappedProtocolFromWsdlBinding( WsdlBinding wsdlBinding ) {
    String bindingType = wsdlBinding.getBindingType();
    String transport   = wsdlBinding.getTransportProtocol();
    
    // "https" passes this prefix test too, so it maps to the HTTP protocols. Only SOAP11 and
    // SOAP12 binding types are mapped; any other type or transport falls through to the exception.
    if ( transport.startsWith( "http" ) ) {
      if ( bindingType.equals( "SOAP11" ) )
        return Protocol.HTTP_SOAP;
      else if ( bindingType.equals( "SOAP12" ) )
        return Protocol.HTTP_SOAP12;
    } // End if.
    else if ( transport.equals( "jms" ) ) {
      if ( bindingType.equals( "SOAP11" ) )
        return Protocol.JMS_SOAP;
      else if ( bindingType.equals( "SOAP12" ) )
        return Protocol.JMS_SOAP12;
    } // End if.
    
    throw new RuntimeException( "Unable to map wsdl binding to protocol, given binding type " + 
                                bindingType + " and transport " + transport );
  } // End getMappedProtocolFromWsdlBinding() method.
}
