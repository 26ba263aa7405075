/*
 * Stand-in for the application server's client generator (not in any registry): called members only. It reads
 * the WSDL with WSDL4J and maps its operations, parts and XML Schema simple types to Java.
 */
package weblogic.wsee.tools.clientgen;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.bea.staxb.buildtime.internal.bts.BindingTypeName;
import com.bea.staxb.buildtime.internal.bts.DefaultBuiltinBindingLoader;
import com.bea.staxb.buildtime.internal.bts.XmlTypeName;
import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.source.JsClass;
import weblogic.wsee.tools.source.JsFault;
import weblogic.wsee.tools.source.JsMethod;
import weblogic.wsee.tools.source.JsParameterType;
import weblogic.wsee.tools.source.JsPort;
import weblogic.wsee.tools.source.JsReturnType;
import weblogic.wsee.tools.source.JsService;
import weblogic.wsee.wsdl.WsdlBinding;
import weblogic.wsee.wsdl.WsdlBindingOperation;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlFactory;
import weblogic.wsee.wsdl.WsdlMessage;
import weblogic.wsee.wsdl.WsdlOperation;
import weblogic.wsee.wsdl.WsdlPart;
import weblogic.wsee.wsdl.WsdlPort;
import weblogic.wsee.wsdl.WsdlService;
import weblogic.wsee.wsdl.soap11.SoapBinding;
import weblogic.wsee.wsdl.soap11.SoapBindingOperation;
import weblogic.wsee.wsdl.soap12.Soap12Binding;
import weblogic.wsee.wsdl.soap12.Soap12BindingOperation;

public class ClientGenUtil {
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private static final Map<String, String> WRAPPERS = Map.of("int", "java.lang.Integer", "long", "java.lang.Long",
        "short", "java.lang.Short", "byte", "java.lang.Byte", "boolean", "java.lang.Boolean", "float", "java.lang.Float",
        "double", "java.lang.Double");

    /** Reads the WSDL and fills the ProcessInfo with the service (the one named, else the first) and its callback service. */
    public static void setupService(String wsdlUrl, String serviceName, ProcessInfo pi, boolean generateTypes) throws WsBuildException {
        setupServiceWithExistingTypes(wsdlUrl, serviceName, pi, null);
    }

    /**
     * As setupService; complex types come from the types jar. The callback service of a service S is the
     * service of the WSDL named S + "Callback".
     */
    public static void setupServiceWithExistingTypes(String wsdlUrl, String serviceName, ProcessInfo pi, URI typesJar)
            throws WsBuildException {
        WsdlDefinitions defs;
        try {
            defs = WsdlFactory.getInstance().parse(wsdlUrl);
        } catch (IOException e) {
            throw new WsBuildException(e.getMessage(), e);
        }
        WsdlService service = null;
        for (WsdlService s : defs.getServices())
            if (service == null && (serviceName == null || s.getName().getLocalPart().equals(serviceName)))
                service = s;
        if (service == null)
            throw new WsBuildException("No service " + (serviceName == null ? "" : serviceName + " ") + "in the WSDL " + wsdlUrl);
        Map<QName, Element> elements = new HashMap<QName, Element>();
        Map<QName, Element> types = new HashMap<QName, Element>();
        for (Schema schema : defs.getTypes().getSchemas()) {
            String tns = schema.getElement().getAttribute("targetNamespace");
            for (Node n = schema.getElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "element".equals(n.getLocalName()))
                    elements.put(new QName(tns, ((Element) n).getAttribute("name")), (Element) n);
                if (n instanceof Element && "complexType".equals(n.getLocalName()))
                    types.put(new QName(tns, ((Element) n).getAttribute("name")), (Element) n);
            }
        }
        pi.setWsdlDefs(defs);
        pi.setJsService(jsService(service, elements, types));
        WsdlService callback = defs.getService(new QName(service.getName().getNamespaceURI(), service.getName().getLocalPart() + "Callback"));
        pi.setJsCallbackService(callback == null ? null : jsService(callback, elements, types));
    }

    private static JsService jsService(WsdlService service, Map<QName, Element> elements, Map<QName, Element> types) {
        List<JsPort> ports = new ArrayList<JsPort>();
        for (Iterator i = service.getPorts(); i.hasNext();) {
            WsdlPort port = (WsdlPort) i.next();
            WsdlBinding binding = port.getBinding();
            SoapBinding soap = SoapBinding.narrow(binding);
            if (soap == null)
                soap = Soap12Binding.narrow(binding);
            List<JsMethod> methods = new ArrayList<JsMethod>();
            for (Iterator o = port.getPortType().getOperations(); o.hasNext();) {
                WsdlOperation op = (WsdlOperation) o.next();
                WsdlBindingOperation bop = binding.getOperation(op.getName());
                SoapBindingOperation sop = bop == null ? null : SoapBindingOperation.narrow(bop);
                if (sop == null && bop != null)
                    sop = Soap12BindingOperation.narrow(bop);
                String style = sop != null && sop.getStyle() != null ? sop.getStyle() : soap != null && soap.getStyle() != null ? soap.getStyle() : "document";
                methods.add(jsMethod(op, "rpc".equals(style), elements, types));
            }
            ports.add(new JsPort(port, new JsClass(methods.toArray(new JsMethod[0]))));
        }
        return new JsService(service, ports);
    }

    private static JsMethod jsMethod(WsdlOperation op, boolean rpc, Map<QName, Element> elements, Map<QName, Element> types) {
        String name = op.getName().getLocalPart();
        WsdlPart in = single(op.getInput());
        boolean wrapped = !rpc && in != null && in.getElement() != null && in.getElement().getLocalPart().equals(name)
            && sequence(elements.get(in.getElement()), types) != null;
        List<JsParameterType> args = new ArrayList<JsParameterType>();
        String returnType = "void";
        if (wrapped) {
            for (Element e : sequence(elements.get(in.getElement()), types))
                args.add(new JsParameterType(e.getAttribute("name"), javaType(e, types)));
            WsdlPart out = single(op.getOutput());
            List<Element> result = out == null || out.getElement() == null ? null : sequence(elements.get(out.getElement()), types);
            if (result != null && !result.isEmpty())
                returnType = javaType(result.get(0), types);
        } else {
            for (Iterator i = op.getInput() == null ? List.of().iterator() : op.getInput().getParts(); i.hasNext();) {
                WsdlPart p = (WsdlPart) i.next();
                args.add(new JsParameterType(p.getName(), partType(p, elements, types)));
            }
            WsdlPart out = op.getWsdlMethod().getResultPart();
            if (out != null)
                returnType = partType(out, elements, types);
        }
        return new JsMethod(name, op.getName(), args.toArray(new JsParameterType[0]), new JsReturnType(returnType), new JsFault[0], wrapped);
    }

    private static WsdlPart single(WsdlMessage message) {
        Iterator i = message == null ? null : message.getParts();
        WsdlPart p = i != null && i.hasNext() ? (WsdlPart) i.next() : null;
        return i != null && !i.hasNext() ? p : null;
    }

    /** The elements of the element's complex type sequence (empty for an empty type), or null when it has none. */
    private static List<Element> sequence(Element element, Map<QName, Element> types) {
        if (element == null)
            return null;
        Element type = child(element, "complexType");
        if (type == null && element.hasAttribute("type"))
            type = types.get(qname(element, element.getAttribute("type")));
        if (type == null)
            return null;
        List<Element> children = new ArrayList<Element>();
        Element seq = child(type, "sequence");
        for (Node n = seq == null ? null : seq.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && "element".equals(n.getLocalName()))
                children.add((Element) n);
        return children;
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && localName.equals(n.getLocalName()))
                return (Element) n;
        return null;
    }

    private static QName qname(Element context, String prefixed) {
        int colon = prefixed.indexOf(':');
        String prefix = colon < 0 ? null : prefixed.substring(0, colon);
        String ns = context.lookupNamespaceURI(prefix);
        return new QName(ns == null ? "" : ns, prefixed.substring(colon + 1));
    }

    private static String partType(WsdlPart part, Map<QName, Element> elements, Map<QName, Element> types) {
        if (part.getType() != null)
            return javaType(part.getType(), false);
        Element e = elements.get(part.getElement());
        return e == null ? "java.lang.Object" : javaType(e, types);
    }

    /** The Java type of an element: its simple type, an array when it repeats. */
    private static String javaType(Element e, Map<QName, Element> types) {
        String type = e.hasAttribute("type") ? javaType(qname(e, e.getAttribute("type")), "true".equals(e.getAttribute("nillable"))) : "java.lang.Object";
        return "unbounded".equals(e.getAttribute("maxOccurs")) ? type + "[]" : type;
    }

    private static String javaType(QName type, boolean nillable) {
        if (!XSD.equals(type.getNamespaceURI()))
            return "java.lang.Object";
        BindingTypeName b = DefaultBuiltinBindingLoader.getInstance().lookupPojoFor(XmlTypeName.forTypeNamed(type));
        if (b == null)
            return "java.lang.Object";
        String name = b.getJavaName().toString();
        return nillable ? WRAPPERS.getOrDefault(name, name) : name;
    }
}
