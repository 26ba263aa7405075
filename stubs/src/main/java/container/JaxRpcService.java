/*
 * Stand-in for the JAX-RPC Service that the application server binds for a service-ref (the container is a
 * host, not rebuilt here). It hands each call on to Apache Axis 1.4, and its ports behave as the server's
 * stubs do: _setProperty(name, null) removes the property; the endpoint address, user name and password
 * (HTTP basic authentication), read timeout and output headers given as properties go with the next call,
 * and the answer's SOAP headers come back as the input-headers property. Of a conversation it does the client
 * runtime's part: a call that carries the conversation version keeps the invoke-properties map with the
 * conversation id (the one the control set, else the conversation's, else a new one) and, once a call has gone
 * through, the started marker; the id goes with each such call as a SOAP header. bindServiceRefs registers each
 * service-ref's handlers, in order, for each port of the service; Axis runs them on each call.
 */
package container;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.handler.HandlerInfo;

import org.apache.axis.client.Call;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.utils.JavaUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weblogic.wsee.conversation.ContinueHeader;
import weblogic.wsee.util.ControlAPIUtil;
import weblogic.wsee.util.Guid;

public class JaxRpcService extends org.apache.axis.client.Service {
    static final String READ_TIMEOUT = "weblogic.wsee.transport.read.timeout";
    static final String INVOKE_PROPERTIES = "weblogic.wsee.invoke_properties";
    static final String CONVERSATION_VERSION = "weblogic.wsee.conversation.ConversationVersion";
    static final String CONVERSATION_ID = "weblogic.wsee.conversation.ConversationId";
    static final String STARTED = "weblogic.wsee.conversation.started";

    public JaxRpcService(URL wsdl, QName serviceName) throws ServiceException {
        super(wsdl, serviceName);
    }

    /** Binds a service for the WSDL at java:comp/env/ + the service-ref name. */
    public static void bind(String serviceRefName, URL wsdl, QName serviceName) throws ServiceException, NamingException {
        new InitialContext().rebind("java:comp/env/" + serviceRefName, new JaxRpcService(wsdl, serviceName));
    }

    /**
     * Binds the service-refs of a deployment descriptor (web.xml, ejb-jar.xml) of the module: each at
     * java:comp/env/ + its name, for its wsdl-file (a path in the module) and service-qname, with its handlers.
     */
    public static void bindServiceRefs(File descriptor, File moduleDir) throws Exception {
        Document doc = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(descriptor);
        NodeList refs = doc.getElementsByTagNameNS("*", "service-ref");
        for (int i = 0; i < refs.getLength(); i++) {
            Element ref = (Element) refs.item(i);
            JaxRpcService service = new JaxRpcService(
                new File(moduleDir, text(ref, "wsdl-file")).toURI().toURL(), qname(child(ref, "service-qname")));
            List<HandlerInfo> chain = new ArrayList<HandlerInfo>();
            NodeList handlers = ref.getElementsByTagNameNS("*", "handler");
            for (int h = 0; h < handlers.getLength(); h++) {
                Element handler = (Element) handlers.item(h);
                Map<String, String> config = new HashMap<String, String>();
                NodeList params = handler.getElementsByTagNameNS("*", "init-param");
                for (int p = 0; p < params.getLength(); p++)
                    config.put(text((Element) params.item(p), "param-name"), text((Element) params.item(p), "param-value"));
                NodeList headerNames = handler.getElementsByTagNameNS("*", "soap-header");
                QName[] headers = new QName[headerNames.getLength()];
                for (int q = 0; q < headers.length; q++)
                    headers[q] = qname((Element) headerNames.item(q));
                chain.add(new HandlerInfo(Class.forName(text(handler, "handler-class"), true,
                    Thread.currentThread().getContextClassLoader()), config, headers));
            }
            for (Iterator ports = service.getPorts(); ports.hasNext();)
                service.getHandlerRegistry().setHandlerChain((QName) ports.next(), chain);
            new InitialContext().rebind("java:comp/env/" + text(ref, "service-ref-name"), service);
        }
    }

    private static Element child(Element parent, String localName) {
        return (Element) parent.getElementsByTagNameNS("*", localName).item(0);
    }

    private static String text(Element parent, String localName) {
        return child(parent, localName).getTextContent().trim();
    }

    /** A prefixed QName written as an element's text, its prefix resolved where it stands. */
    private static QName qname(Element e) {
        String prefixed = e.getTextContent().trim();
        String prefix = prefixed.contains(":") ? prefixed.substring(0, prefixed.indexOf(':')) : null;
        return new QName(e.lookupNamespaceURI(prefix), prefixed.substring(prefixed.indexOf(':') + 1));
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
        Map<String, Object> invokeProperties = null;
        if (properties.containsKey(CONVERSATION_VERSION)) {
            invokeProperties = (Map<String, Object>) properties.computeIfAbsent(INVOKE_PROPERTIES, k -> new HashMap<String, Object>());
            Object id = properties.getOrDefault(CONVERSATION_ID, invokeProperties.get(CONVERSATION_ID));
            if (id == null)
                id = Guid.generateGuid();
            invokeProperties.put(CONVERSATION_ID, id);
            call.addHeader(new SOAPHeaderElement(ContinueHeader.TYPE.getNamespaceURI(), ContinueHeader.TYPE.getLocalPart(), id));
        }
        Object result = call.invoke(args == null ? new Object[0] : args);
        if (invokeProperties != null)
            invokeProperties.put(STARTED, "true");
        List<Element> answered = new ArrayList<Element>();
        for (Object h : call.getResponseMessage().getSOAPEnvelope().getHeaders())
            answered.add(((SOAPHeaderElement) h).getAsDOM());
        properties.put(ControlAPIUtil.INPUT_HEADERS, answered.toArray(new Element[0]));
        return JavaUtils.convert(result, m.getReturnType());
    }
}
