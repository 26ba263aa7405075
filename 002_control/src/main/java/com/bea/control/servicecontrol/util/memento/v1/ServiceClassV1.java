/*
 * Holds a serializable description of a web service that a service control calls: class and
 * package names, WSDL locations, service methods, ports, handlers and callback settings, most of
 * them filled through setters after construction. Methods added through addServiceMethod go into a
 * comparator-ordered set plus two lookup maps, and ports added through addPort go into a sorted
 * set plus three maps keyed by port QName. The default SOAP style, use and wrapping are derived by
 * scanning the sorted methods. Several derived names are computed on first request and cached in
 * transient fields, so after deserialization they are rebuilt from the serialized fields.
 */
package com.bea.control.servicecontrol.util.memento.v1;

import com.bea.control.ServiceControl;
import com.bea.control.servicecontrol.util.ServiceAnalyzer;
import com.bea.control.servicecontrol.util.ServiceAnalyzerException;
import com.bea.control.servicecontrol.util.ServiceClass;
import com.bea.control.servicecontrol.util.ServiceMethod;
import com.bea.control.servicecontrol.util.ServicePortProtocol;
import com.bea.control.servicecontrol.util.ServiceProtocolUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import weblogic.wsee.jws.Protocol;

public class ServiceClassV1 implements ServiceClass, Serializable {

    private static final long serialVersionUID = 5803284189604881215L;
    /**
     * Kept in step with the array by setEightOneCallbackMethods. It is serialized while the array
     * is transient, so after deserialization this flag can be true while
     * getEightOneCallbackMethods returns null.
     */
    private boolean _usesEightOneCallbackMethods = false;

    /**
     * Get the callback methods that provide support for 8.1
     * style callbacks
     */
    public Method[] getEightOneCallbackMethods() {
        return _eightOneCallbackMethods;
    }

    /**
     * The flag is true only for a non-null, non-empty array; an empty array is still stored but
     * makes hasEightOneCallbackMethods return false.
     */
    public void setEightOneCallbackMethods(Method[] meths) {
        if (meths != null && meths.length > 0)
            _usesEightOneCallbackMethods = true;
        else
            _usesEightOneCallbackMethods = false;

        _eightOneCallbackMethods = meths;
    }

    public boolean hasEightOneCallbackMethods() {
        return _usesEightOneCallbackMethods;
    }


    /*
       Constructor -- some fields are populated later through the setters
    */

    public ServiceClassV1() {
        // The sorted sets order their elements with the comparators from ServiceMethodV1 and
        // ServicePortProtocolV1, so every scan below follows comparator order rather than
        // insertion order.
        _usesEightOneCallbackMethods = false;
        _usedMethodNames = new HashSet();

        _serviceMethods = new TreeSet(new ServiceMethodV1.ServiceMethodComparator());
        _serviceMethodsMap = new HashMap();
        _sortedPortProtocols = new TreeSet(new ServicePortProtocolV1.ServicePortProtocolComparator());
        _portProtocolMap = new HashMap();
        _portLocationMap = new HashMap();
        _portTransportMap = new HashMap();
        _operationNameMap = new HashMap();

        _targetNamespace = null;
        _explicitWrapping = false;
        _typesJarName = null;
        _callback = null;

    }

    /*
        Accessors / Getters / Setters
    */

    public SortedSet getServiceMethods() {
        return _serviceMethods;
    }

    public ServiceClass getCallbackServiceClass() {
        return _callback;
    }

    public String getTargetNamespace() {
        return _targetNamespace;
    }

    public String getPackageName() {
        return _packageName;
    }

    public String getClassName() {
        return _className;
    }

    public String getTypesJarName() {
        return _typesJarName;
    }

    public boolean getExplicitWrapping() {
        return _explicitWrapping;
    }

    public void setUseWLW81BindingTypes(boolean value) {
        _useWLW81BindingsTypes = value;
    }

    public boolean getUseWLW81BindingTypes() {
        return _useWLW81BindingsTypes;
    }

    /**
     * Concatenate package name + class name with a '.'
     * in between
     *
     * @return fully qualified class name
     */
    public String getQualifiedClassName() {
        // With package "a.b" and class "Svc" this gives "a.b.Svc"; a null package yields the bare
        // class name.
        if (_packageName == null) {
            return _className;
        } else {
            return _packageName + "." + _className;
        }
    }

    public String getWsdlPathRelativeToJcx() {
        return _wsdlPathRelativeToJcx;
    }

    public String getWsdlPathAsResource() {
        return _wsdlPathAsResource;
    }

    public boolean resourceLoadWsdl() {
        // True when no usable JCX-relative path is set (null or only whitespace), in which case
        // the WSDL is expected to be found through the resource path instead.
        return (_wsdlPathRelativeToJcx == null || _wsdlPathRelativeToJcx.trim().length() < 1);
    }

    public String getWsdlPathRelativeToProj() throws ServiceAnalyzerException {
        // Computed once and cached in a transient field. The branch uses the same blank test as
        // resourceLoadWsdl to choose the conversion. If ServiceAnalyzer throws, the cache stays
        // null and the next call tries again.
        if (_wsdlPathRelativeToProj == null) {
            if (_wsdlPathRelativeToJcx != null && _wsdlPathRelativeToJcx.trim().length() >= 1) {
                _wsdlPathRelativeToProj = ServiceAnalyzer.getWsdlPathRelativeToProject(_packageName, _wsdlPathRelativeToJcx);
            } else {
                _wsdlPathRelativeToProj = ServiceAnalyzer.getWsdlPathRelativeToProjectAsResource(_wsdlPathAsResource);
            }
        }
        return _wsdlPathRelativeToProj;
    }

    public QName getWsdlServiceName() {
        if (_wsdlServiceName == null) {
            return null;
        } else {
            return _wsdlServiceName;
        }
    }

    /*
            SETTER METHODS
    */

    public void setCallbackServiceClass(ServiceClass serviceCallback) {
        _callback = serviceCallback;
    }

    public void setTargetNamespace(String targetNamespace) {
        _targetNamespace = targetNamespace;
    }

    public void setPackageName(String packageName) {
        _packageName = packageName;
    }

    public void setClassName(String className) {
        _className = className;
    }

    public void setTypesJarName(String typesJarName) {
        _typesJarName = typesJarName;
    }

    public void setExplicitWrapping(boolean val) {
        _explicitWrapping = val;
    }

    public void setWsdlPathRelativeToJcx(String wsdlLoc) {
        _wsdlPathRelativeToJcx = wsdlLoc;
    }

    public void setWsdlPathAsResource(String wsdlLoc) {
        _wsdlPathAsResource = wsdlLoc;
    }

    public void setWsdlServiceName(QName wsdlSvcName) {
        _wsdlServiceName = wsdlSvcName;
    }

    /*
            OTHER METHODS
    */

    /**
     * Get a service method from the Service class based on the method name.  Backed
     * by a hashtable for performance.
     *
     * @param name
     * @return ServiceMethod object or null if none is registered under the name
     */
    public ServiceMethod getServiceMethod(String name) {
        return (ServiceMethod) _serviceMethodsMap.get(name);
    }

    /**
     * Get the service method associated with the operation name.
     *
     * @param opName
     * @return ServiceMethod object or null if none is registered under the operation name
     */
    public ServiceMethod getServiceMethodForOperationName(QName opName) {
        return (ServiceMethod) _operationNameMap.get(opName);
    }

    /**
     * Add a service method, indexed by its name and its operation name.
     *
     * @param sm
     */
    public void addServiceMethod(ServiceMethod sm) {
        // A later method with the same name or operation QName replaces the earlier one in the
        // matching map; whether the sorted set keeps both depends on how the comparator ranks
        // them.
        _serviceMethods.add(sm);
        _serviceMethodsMap.put(sm.getName(), sm);
        _operationNameMap.put(sm.getOperationName(), sm);
    }

    public void addPort(QName portQName, Protocol p, String location, String transport) {
        // The sorted set drives getPortsByProtocol and getPortForProtocol, while the maps answer
        // per-port lookups. Re-adding the same port QName overwrites its map entries.
        ServicePortProtocol spp = new ServicePortProtocolV1(portQName, p);
        _sortedPortProtocols.add(spp);

        // The protocol is stored as its integer id; getPortProtocol and getPortForProtocol convert
        // or compare through ServiceProtocolUtil.
        _portProtocolMap.put(portQName, ServiceProtocolUtil.getProtocolIdAsInteger(p));
        _portLocationMap.put(portQName, location);
        _portTransportMap.put(portQName, transport);
    }

    /*
      Look into the port transport protocol (not the message wide
      protocol such as HTTP, HTTPS, ...) for a match of the parameter.
     */
    public boolean supportsTransportProtocol(String transportProtocol) {
        // A null protocol never matches. The value check is exact and case-sensitive, unlike
        // getPortForTransportProtocol, which ignores case.
        if (transportProtocol == null)
            return false;

        return _portTransportMap.containsValue(transportProtocol);
    }

    /*
      Returns every protocol enabled on any method of the service.
      The port(s) for each protocol are not specified.
    */

    public Set getEncounteredProtocols() {
        // The union of the keys of each method's enabled-protocol map; the map values are ignored,
        // and with no methods the result is an empty set.
        Set allEnabledProtocols = new HashSet();
        Iterator it = _serviceMethods.iterator();

        while (it.hasNext()) {
            ServiceMethod sm = (ServiceMethod) it.next();
            Map enabledProtocols = sm.getEnabledProtocols();
            Set itProts = enabledProtocols.keySet();
            allEnabledProtocols.addAll(itProts);
        }
        return allEnabledProtocols;
    }

    /*
       Returns a list of ports of all methods/protocols.
    */
    public Set getEncounteredPorts() {
        // Same union as getEncounteredProtocols, but over each method's enabled-port map keys.
        Set allEnabledPorts = new HashSet();
        Iterator it = _serviceMethods.iterator();

        while (it.hasNext()) {
            ServiceMethod sm = (ServiceMethod) it.next();
            Map enabledProtocols = sm.getEnabledPorts();
            Set itProts = enabledProtocols.keySet();
            allEnabledPorts.addAll(itProts);
        }
        return allEnabledPorts;
    }


    /*
     Scan the methods of the service to find the default SOAP style.
     If at least one method is not "rpc", return "document".

     Else return "rpc".
    */

    public String getDefaultSoapStyle() {
        Iterator it = _serviceMethods.iterator();
        while (it.hasNext()) {
            ServiceMethod sm = (ServiceMethod) it.next();
            // A style that is null or anything other than exactly "rpc" counts as non-rpc. One
            // such method makes the whole service "document", and a service with no methods
            // reports "rpc".
            if (!"rpc".equals(sm.getSoapStyle())) {
                return "document";
            }
        }
        return "rpc";
    }

    /**
     * Return the wrapped setting of the first non-rpc method, false if there is none.
     */
    public boolean isDefaultParameterStyleWrapped() {
        boolean bRet = false;
        // Only the first non-rpc method in comparator order decides. If every method is rpc, or
        // there are none, the result is false.
        Iterator it = _serviceMethods.iterator();
        while (it.hasNext()) {
            ServiceMethod sm = (ServiceMethod) it.next();
            if (!"rpc".equals(sm.getSoapStyle())) {
                bRet = sm.isWrapped() ;
                break;
            }
        }
        return bRet;
    }


    public String getDefaultSoapUse() {
        String defaultSoapStyle = getDefaultSoapStyle();
        // Document style always yields "literal". Under rpc, one encoded method makes the whole
        // service encoded: methods rpc/literal and rpc/encoded give "encoded".
        if ("document".equals(defaultSoapStyle)) {
            return "literal";
        }

        Iterator it = _serviceMethods.iterator();

        while (it.hasNext()) {
            ServiceMethod sm = (ServiceMethod) it.next();
            if ("encoded".equals(sm.getSoapUse())) {
                return "encoded";
            }
        }
        return "literal";
    }

    public Iterator getPortsByProtocol() {
        Iterator it = _sortedPortProtocols.iterator();
        // Returns an iterator over a new list of port QNames in comparator order, so iterating it
        // does not walk the sorted set itself.
        LinkedList portQNames = new LinkedList();

        while (it.hasNext()) {
            ServicePortProtocol spp = (ServicePortProtocol) it.next();
            portQNames.add(spp.getPortQName());
        }
        return portQNames.iterator();
    }

    public Protocol getPortProtocol(QName portQName) {
        // Null for a port that was never added; otherwise the stored id is turned back into a
        // Protocol.
        if (_portProtocolMap.get(portQName) == null)
            return null;

        return ServiceProtocolUtil.getProtocol((Integer) _portProtocolMap.get(portQName));
    }

    public String getPortLocation(QName portName) {
        return (String) _portLocationMap.get(portName);
    }

    public String getPortTransport(QName portName) {
        return (String) _portTransportMap.get(portName);
    }

    /*
       Return the name of the jaxrpc mapping file... on the fly
    */

    public String getJaxRpcMappingFilePath() {
        if (_jaxRpcMappingFilePath == null) {
            // For "a.b.Svc" this yields "a/b/SvcJaxRpcMap.xml". Once cached, later changes to the
            // package or class name do not change it.
            _jaxRpcMappingFilePath = getQualifiedClassName().replace('.', '/') + "JaxRpcMap.xml";
        }
        return _jaxRpcMappingFilePath;
    }


    public String getSEIClassName() {
        // Appends "SEI" to the simple class name, while getSEIQualifiedClassName appends it to the
        // qualified name.
        return _className + "SEI";
    }

    /*
    Utility methods
    */
    public String getSEIQualifiedClassName() {
        return getQualifiedClassName() + "SEI";
    }

    public String getPropsFileName() {
        return _className + "Props";
    }

    public String getServiceRefName() {
        if (_serviceRefName == null) {
            // For "a.b.Svc" this yields "service/a_b_Svc". The value is cached in a transient
            // field like the mapping path.
            _serviceRefName = "service/"
                    + getQualifiedClassName().replace('.', '_');
        }
        return _serviceRefName;
    }

    public String getServiceRefServiceInterfaceName() {
        return "javax.xml.rpc.Service";
    }

    /**
     * Set the list of handler class names for this ServiceClass.
     *
     * @param handlers array of handler class names
     */
    public void setHandlers(String[] handlers) {
        _handlers = handlers;
    }

    /**
     * Get the list of handler classes for this ServiceClass
     *
     * @return array of handler class names
     */
    public String[] getHandlers() {
        return _handlers;
    }

    public URL getHandlerConfigFile() {
        // The URL field is transient, so it is rebuilt from the serialized string when needed. A
        // malformed string prints the stack trace and returns null, and each later call retries
        // the parse.
        if (_handlerConfigUrlStr == null) {
            return null;
        } else if (_handlerConfigFile != null) {
            return _handlerConfigFile;
        } else {
            try {
                _handlerConfigFile = new URL(_handlerConfigUrlStr);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
        }
        return _handlerConfigFile;
    }

    public void setHandlerConfigFile(URL handlerConfigFile) {
        // Requires a non-null URL, since its external form is taken at once. That string is what
        // keeps the setting across serialization.
        _handlerConfigFile = handlerConfigFile;
        _handlerConfigUrlStr = _handlerConfigFile.toExternalForm();
    }

    @Override
    public String toString() {
        // Output includes the default SOAP style, which rescans the methods, and appends the
        // callback's toString, which nests the callback's own description.
        StringBuilder sb = new StringBuilder();
        sb.append("[ServiceClass class = ");
        sb.append(getQualifiedClassName());
        sb.append(", tns = ");

        sb.append(stringify(_targetNamespace));
        sb.append(", WSDL path relative to JCX = ");
        sb.append(stringify(_wsdlPathRelativeToJcx));

        sb.append(", WSDL service name = ");

        if (_wsdlServiceName == null)
            sb.append("null");
        else
            sb.append(_wsdlServiceName.toString());

        sb.append(", default SOAP style = ");
        sb.append(getDefaultSoapStyle());
        sb.append(", useWLW81BindingTypes = ");
        sb.append(getUseWLW81BindingTypes());

        // Details of the methods
        sb.append(", methods = [");

        // The counter only controls the ", " separator between method entries.
        int count = 0;
        Iterator it = _serviceMethods.iterator();

        sb.append("callbackEndpointContextPath = " + _callbackEndpointContextPath + ", ");
        sb.append("callbackEndpointServiceURI  = " + _callbackEndpointServiceURI);

        while (it.hasNext()) {
            if (count > 0) {
                sb.append(", ");
            }
            ServiceMethod svcMeth = (ServiceMethod) it.next();

            sb.append(svcMeth.toString());
            count++;
        }
        sb.append("]");
        sb.append(", Callback=" + this._callback);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Converts  a null string to "null", otherwise the string itself
     *
     * @param s input
     * @return "null" when input is null, input otherwise
     */

    static String stringify(String s) {
        if (s == null)
            return "null";
        else
            return s;
    }

    /**
     * Callback Endpoint Context Path
     */
    public String getCallbackEndpointContextPath() {
        return _callbackEndpointContextPath;
    }

    /**
     * Callback Endpoint Context Path
     */
    public void setCallbackEndpointContextPath(String value) {
        _callbackEndpointContextPath = value;
    }

    /**
     * Callback Endpoint Service URI
     */
    public String getCallbackEndpointServiceURI() {
        return _callbackEndpointServiceURI;
    }

    /**
     * Callback Endpoint Service URI
     */
    public void setCallbackEndpointServiceURI(String value) {
        _callbackEndpointServiceURI = value;
    }

    /**
     * Additional tracing info
     */
    public String detailedDump() {
        // Unlike toString, this lists every map and set entry. It recurses through the callback's
        // detailedDump, so each callback level adds its own full dump.
        StringBuffer sb = new StringBuffer();

        sb.append("ServiceClass class = ");
        sb.append(getQualifiedClassName());
        sb.append("\n");

        sb.append("tns = " + _targetNamespace + "\n");
        sb.append("WSDL path relative to JCX = " + _wsdlPathRelativeToJcx + "\n");
        sb.append("WSDL resource path = " + _wsdlPathAsResource + "\n");
        sb.append("WSDL service name = " + _wsdlServiceName + "\n");
        sb.append("_use81BindingTypes = " + _useWLW81BindingsTypes + "\n");
        sb.append("_has81Conversation = " + _has81Conversation + "\n");

        sb.append("_callbackJmsQueueName = " + _callbackJmsQueueName + "\n");

        detailedMapDump("_serviceMethodsMap", _serviceMethodsMap, sb);
        detailedMapDump("_operationNameMap", _operationNameMap, sb);
        detailedMapDump("_portProtocolMap", _portProtocolMap, sb);
        detailedMapDump("_portTransportMap", _portTransportMap, sb);
        detailedMapDump("_portLocationMap", _portLocationMap, sb);

        detailedSetDump("_serviceMethods", _serviceMethods, sb);
        detailedSetDump("_sortedPortProtocols", _sortedPortProtocols, sb);

        sb.append("Callback Endpoint Context Path:" + _callbackEndpointContextPath + "\n");
        sb.append("Callback Endpoint Service URI:" + _callbackEndpointServiceURI + "\n");

        sb.append("EightOneCallbackMethods: \n");
        // The callback method array is transient, so after deserialization this section prints no
        // entries.
        if (_eightOneCallbackMethods != null) {
            for (Method m : _eightOneCallbackMethods) {
                sb.append("   " + m + "\n");
            }
        }

        if (_callback != null) {
            sb.append("Callback Class = " + _callback.detailedDump() + "\n");
        } else {
            sb.append("Callback Class = " + _callback + "\n");
        }
        return sb.toString();
    }


    /**
     * Entries appear in the map's own iteration order; for these HashMaps that order is
     * unspecified.
     */
    private void detailedMapDump(String name, Map map, StringBuffer sb) {
        sb.append(name + "\n");
        Iterator i = map.keySet().iterator();
        while (i.hasNext()) {
            Object key = i.next();
            Object value = map.get(key);
            sb.append("     [" + key + "]=[" + value + "]\n");
        }
    }

    private void detailedSetDump(String name, Set set, StringBuffer sb) {
        sb.append(name + "\n");
        Iterator i = set.iterator();
        while (i.hasNext()) {
            Object key = i.next();
            sb.append("     [" + key + "]\n");
        }
    }

    public String getCallbackJmsQueue() {
        // A null or empty name is replaced by the default queue name, and that default is stored
        // in the field.
        if (_callbackJmsQueueName == null || _callbackJmsQueueName.length() < 1) {
            _callbackJmsQueueName = DEFAULT_CALLBACK_QUEUE_NAME;
        }
        return _callbackJmsQueueName;
    }

    public void setCallbackJmsQueue(String qname) {
        // Never stores null or an empty string; both fall back to the default queue name.
        if (qname != null && qname.length() >= 1) {
            _callbackJmsQueueName = qname;
        } else {
            _callbackJmsQueueName = DEFAULT_CALLBACK_QUEUE_NAME;
        }
    }

    /**
     * Signature of the service control.
     */
    public String getSignatureOfTheServiceControl() {
        return _signatureOfTheServiceControl;
    }

    public void setSignatureOfTheServiceControl(String image) {
        this._signatureOfTheServiceControl = image;
    }

    /**
     * 8.1 conversation flag
     */

    public boolean has81Conversation() {
        return this._has81Conversation;
    }

    public void setHas81Conversation(boolean val) {
        this._has81Conversation = val;
    }

    /**
     * convenience method
     */
    public QName getPortForProtocol(Protocol p) {
        // Walks ports in sorted order and returns the first whose stored protocol id equals the id
        // of p, or null if none matches.
        Iterator i = getPortsByProtocol();
        while (i.hasNext()) {
            QName portName = (QName) i.next();
            Integer pro = (Integer) _portProtocolMap.get(portName);
            if (pro != null) {
                if (pro.intValue() == ServiceProtocolUtil.getProtocolId(p)) {
                    return portName;
                }
            }
        }
        return null;
    }

    public boolean isAUsedMethodName(String methodName) {
        // On first use the set is seeded with the names of ServiceControl's declared methods, so
        // those names always count as used. Overloads collapse into one entry. The size check is
        // repeated inside the lock so only one caller seeds the set.
        if (_usedMethodNames.size() < 1) {
            synchronized (_usedMethodNames) {
                if (_usedMethodNames.size() < 1) {
                    Method[] methods = ServiceControl.class.getDeclaredMethods();
                    for (Method m : methods) {
                        _usedMethodNames.add(m.getName());
                    }
                }
            }
        }
        return _usedMethodNames.contains(methodName);
    }

    public void useMethodName(String methodName) {
        // The seed is loaded before the name is added. Otherwise the set would be non-empty, and
        // isAUsedMethodName would skip seeding and miss the ServiceControl names.
        if (_usedMethodNames.size() < 1) {
            initializeUsedMethods();
        }
        _usedMethodNames.add(methodName);
    }

    private void initializeUsedMethods() {
        synchronized (_usedMethodNames) {
            if (_usedMethodNames.size() < 1) {
                Method[] methods = ServiceControl.class.getDeclaredMethods();
                for (Method m : methods) {
                    _usedMethodNames.add(m.getName());
                }
            }
        }
    }

    public QName getPortForTransportProtocol(String transport) {
        // A null transport returns null. Matching ignores case, and if several ports share a
        // transport, which one is returned depends on HashMap order.
        if (transport == null)
            return null;

        Set keys = _portTransportMap.keySet();

        for (Object port : keys) {
            String tran = (String) _portTransportMap.get(port);
            if (transport.equalsIgnoreCase(tran))
                return (QName) port;
        }
        return null;
    }

    /**
     * Set through setCallbackServiceClass; toString and detailedDump descend into it.
     */
    private ServiceClass _callback;
    private SortedSet _serviceMethods;

    /**
     * Keyed by method name, with the operation-name map keyed by operation QName; both hold the
     * same ServiceMethod objects as the sorted set.
     */
    private Map _serviceMethodsMap;
    /**
     * The three port maps are keyed by port QName and hold the protocol id, location and transport
     * string respectively.
     */
    private Map _portProtocolMap;
    private Map _portLocationMap;
    private Map _portTransportMap;
    private SortedSet _sortedPortProtocols;
    private Map _operationNameMap;

    private String _targetNamespace;
    private String _packageName;
    private String _className;
    private String _wsdlPathRelativeToJcx;
    private String _wsdlPathAsResource;
    private String _typesJarName = null;
    private boolean _explicitWrapping = false;
    private QName _wsdlServiceName;
    private String _callbackEndpointServiceURI = null;
    private String _callbackEndpointContextPath = null;
    private boolean _useWLW81BindingsTypes = false;
    private String _signatureOfTheServiceControl = null;
    private boolean _has81Conversation = false;

    /**
     * Fallback used by both callback queue accessors whenever no non-empty name has been set.
     */
    private static String DEFAULT_CALLBACK_QUEUE_NAME = "weblogic.wsee.DefaultCallbackQueue";
    private String _callbackJmsQueueName = DEFAULT_CALLBACK_QUEUE_NAME;
    /**
     * Created empty in the constructor and seeded lazily by isAUsedMethodName or useMethodName.
     */
    private HashSet _usedMethodNames = null;
    /**
     * Transient, so it is null after deserialization even when the flag is still true.
     */
    private transient Method[] _eightOneCallbackMethods = null;

    /*
        Handlers... :
        1) String [] describing handler class
        2) [transient] URL representing handler config file
    */

    private String[] _handlers;
    /**
     * Transient cache, rebuilt on demand from the serialized string below.
     */
    private transient URL _handlerConfigFile;
    private String _handlerConfigUrlStr;

    /**
     * Transient caches for derived values, filled lazily by their getters and recomputed after
     * deserialization.
     */
    private transient String _wsdlPathRelativeToProj;
    private transient String _serviceRefName;
    private transient String _jaxRpcMappingFilePath;
}
