package com.bea.control.servicecontrol.util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import javax.xml.namespace.QName;

import weblogic.wsee.jws.Protocol;

/**
 * Represents a JWS
 *
 */
public interface ServiceClass extends Serializable {
    
    /**
     * Suffixes added to the control's class name to derive the names of generated artifacts. For
     * example, "BankControl" gives "BankControlSEI".
     */
    String SEI_CLASS_NAME_SUFFIX = "SEI";
    String PROPS_FILE_NAME_SUFFIX = "Props";
    String SERVICE_INTFC_NAME = "javax.xml.rpc.Service";
    String JAX_RPC_MAP_FILE_SUFFIX = "JaxRpcMap.xml";
        
    /**
     * Returns a sorted set of all of the ServiceMethod objects. 
     * 
     * @return a Set of ServiceMethod objects, or an empty set if there are
     * none. Set will be sorted
     */
    SortedSet getServiceMethods();

    /**
     * Returns a ServiceClass representing the callback service class if there is one
     * or null if there is no callback service class for this service class.
     * 
     * @return a ServiceClass representing the callback service class if there is
     *     one or null if there is no callback service class for this service class
     */
    ServiceClass getCallbackServiceClass();
    
    /**
     * Both return null unless a callback service exists and a non-blank value was supplied. The
     * context path has no leading or trailing slashes.
     */
    String getCallbackEndpointContextPath();
    String getCallbackEndpointServiceURI();
    
    
    /**
     * Returns the target namespace (without the trailing slash).
     * @return the target namespace. Returned string will not end in a slash
     *         (there will be no leading or trailing slash)
     */
    String getTargetNamespace();
    /**
     * Returns the package name.
     * @return the package name
     */
    String getPackageName();
    /**
     * Returns the class name.
     * @return the class name
     */
    String getClassName();
    /**
     * Returns the types jar name.
     * @return the types jar name
     */
    String getTypesJarName();
    
    /**
     * Returns the explicit wrapping flag.
     * @return the explicit wrapping flag
     */
    boolean getExplicitWrapping();
    
    /**
     * Returns the use 81 binding types flag.
     * @return the use 81 binding types flag
     */
    boolean getUseWLW81BindingTypes();
            
    /**
     * Returns the class name in fully qualified format - i.e.
     * 'package.ClassName'
     * @return the qualified class name
     */
    String getQualifiedClassName();
    /**
     * Returns the WSDL path, relative to the JCX file.
     *
     * @return the WSDL path, relative to the JCX file
     */
    String getWsdlPathRelativeToJcx();

    /**
     * If this service is registered as a resource, then this will return
     * the APARP string that can be used as a classpath resource.  
     * 
     * @return null if the service is not provided from a resource, the APARP
     *          string if it is
     */
    public String getWsdlPathAsResource();
    /**
     * Returns the path to the WSDL, relative to the root of the application
     * (if any) or the root of the module (if any).  See
     * <code>ServiceAnalyzer.getWsdlPathRelativeToProject()</code> for more details.
     * <p>
     *
     * @return the WSDL path, relative to the root of the application
     *   or root of the module
     * @exception ServiceAnalyzerException if a '../' in the WSDL path of
     * the @control annotation would take it above the root of the application or module
     */
    public String getWsdlPathRelativeToProj()
        throws ServiceAnalyzerException;
    
    /**
     * Returns the name of the WSDL service class that the service class
     * is constructed from.
     * @return the name of the WSDL service class
     */
    QName getWsdlServiceName();
    
    /**
     * Set the callback ServiceClass object for a ServiceClass
     *
     * @param callbackServiceClass the callback ServiceClass object to
     *   set for the ServiceClass
     */
    void setCallbackServiceClass(ServiceClass callbackServiceClass);
    
    /**
     * ServiceAnalyzer calls this only with a trimmed, non-empty value.
     */
    void setCallbackEndpointServiceURI(String callbackEndpointServiceURI);
    
    /**
     * ServiceAnalyzer passes the context path trimmed and with no leading or trailing slashes.
     */
    void setCallbackEndpointContextPath(String callbackEndpointContextPath);
    
    /**
     * Sets the target namespace.
     * @param targetNamespace the target namespace
     */
    void setTargetNamespace(String targetNamespace);
    /**
     * Sets the package name
     * @param packageName
     */
    void setPackageName(String packageName);
    /**
     * Sets the class name.
     * @param className the class name
     */
    void setClassName(String className);
    /**
     * Sets the types jar name.
     * @param typesJarName the types jar name
     */
    void setTypesJarName(String typesJarName);
    
    /**
     * Sets the explicit wrapping flag.
     * @param explicitWrapping the explicit wrapping flag
     */
    void setExplicitWrapping(boolean explicitWrapping);
    
    /**
     * Sets the path to the WSDL, relative to the .jcx file.
     * @param wsdlPathToJcx the path
     */
    void setWsdlPathRelativeToJcx(String wsdlPathToJcx);

    /**
     * If this service is accessed as a resource and not from a file system
     * then we get passed the APARP string here.  
     * 
     * @param wsdlPathAsResource is the APARP string for this resource
     */
    public void setWsdlPathAsResource(String wsdlPathAsResource);
    /**
     * Sets the WSDL service name (the element in the WSDL with the
     * service element).
     * @param wsdlServiceName the wsdl service name
     */
    void setWsdlServiceName(QName wsdlServiceName);
    
    /**
     * Sets the use 81 binding types flag.
     * @param useWLW81BindingTypes the use 81 binding types flag
     */
    void setUseWLW81BindingTypes(boolean useWLW81BindingTypes);
    
    /**
     * Returns the ServiceMethod object. 
     * 
     * @param methodName the name of the method to get
     * @return the corresponding ServiceMethod object
     */
    ServiceMethod getServiceMethod(String methodName);

    /**
     * Returns the ServiceMethod object. 
     * <p>
     *  We can't guarantee that the name of the operation and the name
     *  of the method will be the same.  Therefore, given an operation
     *  name we can't guarantee that we can simply return the same value
     *  the would be gotten when going by the getServiceMethod() which
     *  simply assumes that both are the same.  This method will do
     *  a search among all ServiceMethods and match each of them up
     *  against the operation name.
     * <p>
     * 
     * @param operationName the name of the operation to get
     * @return the corresponding ServiceMethod object
     */
    ServiceMethod getServiceMethodForOperationName(QName operationName);

    /**
     * Adds a ServiceMethod object to the ServiceClass object. 
     * 
     * @param serviceMethod the ServiceMethod object to add to the ServiceClass
     */
    void addServiceMethod(ServiceMethod serviceMethod);
    
    /**
     * ServiceAnalyzer registers every port through this before asking for ports by protocol or for
     * a port's protocol. The location may be null when the port has no soap:address.
     */
    void addPort(QName portName, Protocol portProtocol, String portLocation, String portTransport);

    /**
     * Returns the set of transport protocols encountered 
     * while processing the methods for the service.  
     * The assumption here is that the protocol here is of 
     * one of "http", "https", "jms"
     * 
     *   IMPORTANT:  Do not modify the returned set.  Instead make a copy if you want to modify.
     */
    Set getEncounteredProtocols();
    
    /**
     * Returns Set of QName objects of 
     * ports present in the WSDL.
     *   IMPORTANT:  Do not modify the returned set.  Instead make a copy if you want to modify.
     */
    Set getEncounteredPorts();
    
    /**
     * Returns a QName to serve as the port for the corresponding transportProtocol.
     *
     *     E.g. if there were a port named HttpPort to supply on the "http" protocol
     *          then if "http" were passed into this method, is would return
     *          <code> new QName(targetNamespace, "HttpPort" ) </code>
     *
     * Note that this assumes that for some given transportProtocol, there is at most 1
     * transport supplied for that possible transportProtocol.
     */
    QName getPortForTransportProtocol(String transportProtocol);
    
    /**
     * Style and use can be null when the WSDL gives none. ServiceAnalyzer defaults only the
     * per-method style, to "document".
     */
    String getDefaultSoapStyle();
    String getDefaultSoapUse();
    
    /**
     * Convenience method, returns true if the default parameter style 
     * is wrapped
     */
    boolean isDefaultParameterStyleWrapped();
    
    /**
     * Gets an Iterator over the ports, sorted by protocol first and
     * then by name within the protocol.  The iterator returns
     * QNames for the ports.
     * 
     * @return an iterator that iterates over the QNames for the
     *    ports
     */
    Iterator getPortsByProtocol();

    /**
     * Get one of the Ports (at random) that uses the specified protocol
     * @param protocol the Protocol of interest
     * @return a QName for one of the ports using the protocl
     */
    QName getPortForProtocol(Protocol protocol);
    
    /**
     * Get the protocol for the port with the specified QName.
     */
    Protocol getPortProtocol(QName portName);
    
    /**
     * Get the port location for the port for the port with the specified
     * QName.
     */
    String getPortLocation(QName portName);
    
    /**
     * Get the port transport for the port for the port with the specified
     * QName.
     */
    String getPortTransport(QName portName);

    /**
     * Names derived from the class name using the suffix constants declared above.
     */
    String getJaxRpcMappingFilePath();

    String getSEIClassName();

    String getSEIQualifiedClassName();

    String getPropsFileName();
    
    /**
     * ServiceAnalyzer sets this from the JsService before any ports or methods are processed.
     */
    boolean has81Conversation();
    
    /**
     * Despite the parameter name, the value is whether any port uses an 8.1-style conversation.
     */
    void setHas81Conversation(boolean useJpf);
    
    /**
     * Holds a JNDI-style queue name such as "jms/queue1". It is null when none was given, which is
     * always the case when the model is built from existing types.
     */
    String getCallbackJmsQueue();
    void setCallbackJmsQueue(String callbackQueue);
    /**
     * The service reference name and interface name are used when binding the control to its
     * JAX-RPC service.
     */
    String getServiceRefName();
    
    /**
    * Get the service interface name for this service
    */
    String getServiceRefServiceInterfaceName();
    
    /**
     * Text dump of the model for diagnostics. Its format is not a contract.
     */
    String detailedDump();

    /**
     * Handler class names and their optional configuration file, used when creating the service
     * proxy.
     */
    void setHandlers(String[] handlers);
    String[] getHandlers();

    URL getHandlerConfigFile();
    void setHandlerConfigFile(URL url);
    
    /**
     * Identifies the control's shape, so that a stale generated model can be detected.
     */
    String getSignatureOfTheServiceControl();
    void setSignatureOfTheServiceControl(String sig);

    /**
     * Returns true if this service contains a method that uses the
     * specified transport protocol.
     *
     * @param transportProtocol    The protocol : "http", "https", "jms".
     * @return boolean    Returns true if this service has a port wth the desired protocol.
     */
    public boolean supportsTransportProtocol(String transportProtocol);

    /**
     * Tells you if the current service control represented by this ServiceClass
     * was generated using the resource.load-wsdl flag on the service control.
     *
     * @return boolean true if resource.load-wsdl was set in the original @control 
     *   annotation
     */
    public boolean resourceLoadWsdl();

    /**
     * Returns the 8.1 style callback methods.
     *
     * @return <code>Method []</code>
     */
    public Method[] getEightOneCallbackMethods();

    /**
     * Sets the 8.1 style callback methods.
     *
     * @param methods the callback methods
     */
    public void setEightOneCallbackMethods(Method[] methods);

    /**
     * Tells whether there are 8.1 style callback methods.
     *
     * @return boolean
     */
    public boolean hasEightOneCallbackMethods();
    
    /**
     * Tell us whether a name is already being used by some part of the
     * control.
     * 
     * @param name the name to check
     * @return true if the name is in use, else false
     */
    boolean isAUsedMethodName(String name);
    
    /**
     * Register the name of a used class, method or property in this
     * ServiceClass so that it is possible to detect name clashes later.
     * 
     * @param name the name of class, method or property in use
     */
    void useMethodName(String name);

    
}
