/*
 * Stand-in for the JAX-RPC Service that the application server binds for a service-ref (the container is a
 * host, not rebuilt here). It hands each call on to Apache Axis 1.4, and its ports behave as the server's
 * stubs do: _setProperty(name, null) removes the property; the endpoint address, user name and password
 * (HTTP basic authentication), read timeout and output headers given as properties go with the next call,
 * and the answer's SOAP headers come back as the input-headers property.
 */
package container;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

import org.apache.axis.client.Call;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.JavaUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weblogic.wsee.util.ControlAPIUtil;

public class JaxRpcService extends org.apache.axis.client.Service {
    static final String READ_TIMEOUT = "weblogic.wsee.transport.read.timeout";

    public JaxRpcService(URL wsdl, QName serviceName) throws ServiceException {
        super(wsdl, serviceName);
    }

    /** Binds a service for the WSDL at java:comp/env/ + the service-ref name. */
    public static void bind(String serviceRefName, URL wsdl, QName serviceName) throws ServiceException, NamingException {
        new InitialContext().rebind("java:comp/env/" + serviceRefName, new JaxRpcService(wsdl, serviceName));
    }

    /**
     * Binds the service-refs of a deployment descriptor (web.xml, ejb-jar.xml) of the module: each at
     * java:comp/env/ + its name, for its wsdl-file (a path in the module) and service-qname.
     */
    public static void bindServiceRefs(File descriptor, File moduleDir) throws Exception {
        Document doc = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(descriptor);
        NodeList refs = doc.getElementsByTagNameNS("*", "service-ref");
        for (int i = 0; i < refs.getLength(); i++) {
            Element ref = (Element) refs.item(i);
            Element qname = child(ref, "service-qname");
            String prefixed = qname.getTextContent().trim();
            String prefix = prefixed.contains(":") ? prefixed.substring(0, prefixed.indexOf(':')) : null;
            bind(child(ref, "service-ref-name").getTextContent().trim(),
                new File(moduleDir, child(ref, "wsdl-file").getTextContent().trim()).toURI().toURL(),
                new QName(qname.lookupNamespaceURI(prefix), prefixed.substring(prefixed.indexOf(':') + 1)));
        }
    }

    private static Element child(Element parent, String localName) {
        return (Element) parent.getElementsByTagNameNS("*", localName).item(0);
    }

    public Remote getPort(QName portName, Class sei) {
        Map<String, Object> properties = new HashMap<String, Object>();
        return (Remote) Proxy.newProxyInstance(sei.getClassLoader(), new Class[] {sei, Stub.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "_setProperty":
                    if (args[1] == null)
                        properties.remove(args[0]);
                    else
                        properties.put((String) args[0], args[1]);
                    return null;
                case "_getProperty":
                    return properties.get(args[0]);
                case "_getPropertyNames":
                    return properties.keySet().iterator();
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "port " + portName + " of " + getServiceName();
                default:
                    return call(portName, m, args, properties);
            }
        });
    }

    private Object call(QName portName, Method m, Object[] args, Map<String, Object> properties) throws Exception {
        Call call = (Call) createCall(portName, m.getName());
        if (properties.containsKey(Stub.ENDPOINT_ADDRESS_PROPERTY))
            call.setTargetEndpointAddress((String) properties.get(Stub.ENDPOINT_ADDRESS_PROPERTY));
        if (properties.containsKey(Stub.USERNAME_PROPERTY))
            call.setUsername((String) properties.get(Stub.USERNAME_PROPERTY));
        if (properties.containsKey(Stub.PASSWORD_PROPERTY))
            call.setPassword((String) properties.get(Stub.PASSWORD_PROPERTY));
        if (properties.containsKey(READ_TIMEOUT))
            call.setTimeout((Integer) properties.get(READ_TIMEOUT));
        Element[] headers = (Element[]) properties.get(ControlAPIUtil.OUTPUT_HEADERS);
        for (int i = 0; headers != null && i < headers.length; i++)
            call.addHeader(new SOAPHeaderElement(headers[i]));
        Object result = call.invoke(args == null ? new Object[0] : args);
        List<Element> answered = new ArrayList<Element>();
        for (Object h : call.getResponseMessage().getSOAPEnvelope().getHeaders())
            answered.add(((SOAPHeaderElement) h).getAsDOM());
        properties.put(ControlAPIUtil.INPUT_HEADERS, answered.toArray(new Element[0]));
        return JavaUtils.convert(result, m.getReturnType());
    }
}
