/*
 * Builds the Java annotation text for a JCX service control generated from a WSDL-described
 * service, and hands that text to a code template through public getters. A caller sets the
 * ServiceClass with setServiceClass and then calls init. init checks that class, fills the
 * class-level annotation list in a fixed order, and builds one annotation list per ServiceMethod,
 * keyed by that method. When the service has a callback ServiceClass, init does the same for the
 * callback class and its methods. Each gen helper returns a new list, empty when nothing applies,
 * so init can append results without testing them. Every failure is logged and raised as a
 * ScriptException, which stops generation.
 */
package com.bea.control.servicecontrol.build.codegen;

import com.bea.control.servicecontrol.util.ServiceClass;
import com.bea.control.servicecontrol.util.ServiceMethod;
import com.bea.wlw.util.internal.ControlResources;
import com.bea.wlw.util.internal.WlwLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import weblogic.wsee.jws.Protocol;
import weblogic.wsee.tools.clientgen.stubgen.JavaFileGenBase;
import weblogic.wsee.tools.source.JsMethod;
import weblogic.wsee.util.jspgen.ScriptException;

/**
 * This class encapsulates functionality required to generate JCX service controls
 * based on WSDLs.
 */
public abstract class ServiceControlBaseGenerator extends JavaFileGenBase {
    /**
     * Must be called before init, which rejects a null service class; the annotations reflect
     * whichever class is set when init runs.
     */
    public void setServiceClass(ServiceClass svcClass) {
        _svcClass = svcClass;
    }

    /**
     * The interface name can differ from the WSDL operation name; genEndpointMethodNameMthdAnn
     * records the operation name when the two differ.
     */
    public String getMethodName(ServiceMethod method) {
        return(method.getServiceControlInterfaceMethodName());
    }

    /**
     * Returns the live list that init fills, not a copy, so it is empty until init runs. Its order
     * follows the calls in init: location, callback endpoint address, protocols, SOAP binding,
     * WSDL, types jar, explicit wrapping.
     */
    public List getClassAnnotations() {
        return(_classAnnotations);
    }

    public List getCallbackClassAnnotations() {
        return(_callbackClassAnnotations);
    }

    /**
     * Looks up the list that init built for this ServiceMethod in a HashMap, so it yields null
     * before init or for a method that init did not visit.
     */
    public List getMethodAnnotations(ServiceMethod method) {
        return((List)_methodAnnotations.get(method));
    }

    /**
     * Yields null for every method when the service has no callback class, because the map then
     * stays empty.
     */
    public List getCallbackMethodAnnotations(ServiceMethod method) {
        return((List)_callbackMethodAnnotations.get(method));
    }

    /**
     * Contributes an empty string for every method; subclasses may override it.
     */
    public String throwException(JsMethod method) {
        return("");
    }

    private List genLocationClsAnn(ServiceClass svcClass) throws ScriptException {
        ArrayList al = new ArrayList();

        // gather a list of all locations advertised by this service encoded as Strings
        LinkedHashSet locations = new LinkedHashSet();
        // The LinkedHashSet drops a URL shared by several ports but keeps first-seen order; for
        // example, ports at a, b and a yield a then b.
        for (Iterator i = svcClass.getPortsByProtocol(); i.hasNext();) {
            QName portQName = (QName)i.next();
            String location = svcClass.getPortLocation(portQName);
            if (location != null)
                locations.add(location);
        }

        // we must have at least one location advertised
        if (locations.isEmpty()) {
            String msg = ControlResources.getString("svc_genJCX_nolocation", new Object[]{
                svcClass.getWsdlPathRelativeToJcx(),
                svcClass.getWsdlServiceName()});
            _logger.error(msg);
            throw new ScriptException(msg);
        }

        // convert the list of locations to an array literal of quoted strings,
        // e.g. {"url1", "url2"}
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int i = 0;
        // i counts emitted entries, so the separator goes before every entry except the first;
        // locations a and b give {"a", "b"}.
        for (Iterator lIter = locations.iterator(); lIter.hasNext(); ++i) {
            if (i > 0)
                sb.append(", ");
            String l = (String)lIter.next();
            sb.append("\"");
            sb.append(l);
            sb.append("\"");
        }
        sb.append("}");

        al.add("@ServiceControl.Location(urls = "+ sb.toString() + ")");

        return(al);
	}

    /**
     * Adds one marker per protocol found, in the fixed order HTTP SOAP, HTTP SOAP 1.2, JMS SOAP,
     * JMS SOAP 1.2. If none of these is present the list is empty; init rejects an empty protocol
     * set for the main class only, not for the callback class.
     */
    private List genProtocolClsAnns(ServiceClass svcClass) {
        ArrayList al = new ArrayList();

        Set encounteredProtocols = svcClass.getEncounteredProtocols();

        // at least one of these annotations must be specified
        if (encounteredProtocols.contains(Protocol.HTTP_SOAP))
            al.add("@ServiceControl.HttpSoapProtocol");

        if (encounteredProtocols.contains(Protocol.HTTP_SOAP12))
            al.add("@ServiceControl.HttpSoap12Protocol");

        if (encounteredProtocols.contains(Protocol.JMS_SOAP))
            al.add("@ServiceControl.JmsSoapProtocol");

        if (encounteredProtocols.contains(Protocol.JMS_SOAP12))
            al.add("@ServiceControl.JmsSoap12Protocol");

        return(al);
    }

    /**
     * Emits CallbackEndpointAddress only when the context path or the service URI has
     * non-whitespace content; a null value counts as empty.
     */
    private List genCallbackEndpointAddressClsAnn(ServiceClass svcClass) {
        ArrayList al = new ArrayList();

        String contextPath = svcClass.getCallbackEndpointContextPath();
        String serviceURI = svcClass.getCallbackEndpointServiceURI();

        if (contextPath == null)
            contextPath = "";

        if (serviceURI == null)
            serviceURI = "";

        // The joined string only tests whether either part is non-blank. For example, contextPath
        // "/app" with a null serviceURI gives @ServiceControl.CallbackEndpointAddress(contextPath
        // = "/app").
        String comb = serviceURI + contextPath;
        if (comb.trim().length() > 0) {
            StringBuffer epa = new StringBuffer("@ServiceControl.CallbackEndpointAddress(");
            // Records whether the contextPath member was written, so the comma appears only when
            // both members are present.
            boolean cp = false;
            if (contextPath.trim().length() > 0) {
                epa.append("contextPath = \"");
                epa.append(contextPath);
                epa.append("\"");
                cp = true;
            }

            if (serviceURI.trim().length() > 0) {
                if (cp)
                    epa.append(", ");

                epa.append("serviceURI = \"");
                epa.append(serviceURI);
                epa.append("\"");
            }
            epa.append(")");
            al.add(epa.toString());
        }

		return (al);
	}

    /**
     * A null or whitespace-only jar name yields an empty list.
     */
    private List genTypesJarNameClsAnn(ServiceClass svcClass) {
        ArrayList al = new ArrayList();

        String tjn = svcClass.getTypesJarName();
        if (tjn != null && tjn.trim().length() > 0) {
            al.add("@ServiceControl.TypesJarName(jarName = \"" + tjn + "\")");
        }

        return(al);
	}

    private List genExplicitWrappingClsAnn(ServiceClass svcClass) {
        ArrayList al = new ArrayList();

        if (svcClass.getExplicitWrapping()) {
            al.add("@ServiceControl.ExplicitWrapping");
        }

        return(al);
	}

    /**
     * Always yields exactly one SOAPBinding annotation. Any default style other than "rpc",
     * including null, is treated as document, and only document style adds a parameterStyle
     * member.
     */
    private List genSoapBindingClsAnn(ServiceClass svcClass) {
        ArrayList al = new ArrayList();

        String soapStyle = svcClass.getDefaultSoapStyle();
        String soapUse = svcClass.getDefaultSoapUse();

        // capture soapStyle and soapUse annotation members as strings which may
        // or may not be committed to output
        StringBuilder soapStyleAnnMember = new StringBuilder("ServiceControl.SOAPBinding.Style.");
        StringBuilder soapUseAnnMember = new StringBuilder("ServiceControl.SOAPBinding.Use.");
        StringBuilder soapParameterStyleAnnMember = new StringBuilder();

        // if the specified soapStyle was "rpc" then the soapUse must be "literal" or "encoded".
        // if the specified soapUse was anything other than "encoded" or null we write LITERAL but
        // don't error out
        if ("rpc".equals(soapStyle)) {
            soapStyleAnnMember.append("RPC");
            // For rpc, "encoded" and a null use yield ENCODED, as genSoapBindingMthdAnn defaults a
            // null use. Any other use becomes LITERAL without an error.
            if ("encoded".equals(soapUse) || soapUse == null) {
                soapUseAnnMember.append("ENCODED");
            } else {
                soapUseAnnMember.append("LITERAL");
            }
        } else {
            // if the soapStyle wasn't "rpc" it must have been "document", so use must
            // be literal (or has already been assumed, as above)
            soapStyleAnnMember.append("DOCUMENT");
            soapUseAnnMember.append("LITERAL");

            soapParameterStyleAnnMember.append(", parameterStyle = ServiceControl.SOAPBinding.ParameterStyle.");
            // The parameter style comes from the class default, so a wrapped document service ends
            // with parameterStyle = ServiceControl.SOAPBinding.ParameterStyle.WRAPPED.
            if (svcClass.isDefaultParameterStyleWrapped())
                soapParameterStyleAnnMember.append("WRAPPED");
            else
                soapParameterStyleAnnMember.append("BARE");
        }

        al.add("@ServiceControl.SOAPBinding(style = " + soapStyleAnnMember.toString() +
            ", use = " + soapUseAnnMember.toString() + soapParameterStyleAnnMember.toString() + ")");

        return(al);
    }

    /**
     * Always yields one WSDL annotation: path when the JCX-relative path is non-blank, otherwise
     * resourcePath. Both forms end with service set to the local part of the service QName.
     */
    private List genWsdlClsAnn(ServiceClass svcClass) {
        ArrayList al = new ArrayList();

        String wsdlPath = svcClass.getWsdlPathRelativeToJcx();
        StringBuffer wsdlAnn = new StringBuffer("@ServiceControl.WSDL(");

        // use path and service name, if the path is relative to the JCX
        if (wsdlPath != null && wsdlPath.trim().length() >= 1) {
            wsdlAnn.append("path = \"");
            wsdlAnn.append(wsdlPath);
            wsdlAnn.append("\", ");
        } else {
            // fallback to resourcePath and service
            // modify path to align with what is on the classpath
            // strip out preceding directory if the path is relative
            // to the $SCHEMAS dir
            wsdlPath = svcClass.getWsdlPathAsResource();
            if (wsdlPath.startsWith("schemaorg_apache_xmlbeans/src/schemas/")) {
                // replace removes every occurrence of the prefix, not only a leading one;
                // "schemaorg_apache_xmlbeans/src/schemas/a/b.wsdl" becomes "a/b.wsdl".
                wsdlPath = wsdlPath.replace("schemaorg_apache_xmlbeans/src/schemas/", "");
            }
            wsdlAnn.append("resourcePath = \"");
            wsdlAnn.append(wsdlPath);
            wsdlAnn.append("\", ");
        }

        wsdlAnn.append("service = \"");
        // The WSDL service name must be non-null, since getLocalPart is called on it directly.
        wsdlAnn.append(svcClass.getWsdlServiceName().getLocalPart());
        wsdlAnn.append("\")");

        al.add(wsdlAnn.toString());

        return(al);
    }

    /**
     * Returns true as soon as any callback method has a non-void return type, and false when all
     * are void or there are none. The null check runs only when assertions are enabled.
     */
    protected boolean isUnicastCallbackEventSet(ServiceClass callbackSvcClass) {
        assert (callbackSvcClass != null) : "Callback ServiceClass is null!";
        for(Iterator it = callbackSvcClass.getServiceMethods().iterator(); it.hasNext(); ) {
            ServiceMethod method = (ServiceMethod)it.next();
            if (!"void".equals(method.getReturnType()))
                return(true);
        }
        return(false);
    }

    private List genHandlerClsAnn(ServiceClass svcClass) {
        ArrayList al = new ArrayList();
        return(al);
    }

    /**
     * Before comparing, a null default use is resolved the same way genSoapBindingClsAnn resolves
     * it: encoded for rpc, literal otherwise. The method's style and use must be non-null, because
     * equals is called on them.
     */
    private List genSoapBindingMthdAnn(ServiceClass svcClass, ServiceMethod method) throws ScriptException {
        // generate the soapbinding method annotation for this method if and only if the
        // style and/or use are different from those at the class level
        String defSoapStyle = svcClass.getDefaultSoapStyle();
        String defSoapUse = svcClass.getDefaultSoapUse();

        ArrayList al = new ArrayList();

        if (defSoapUse == null) {
            if ("rpc".equals(defSoapStyle))
                defSoapUse = "encoded";
            else
                defSoapUse = "literal";
        }

        String soapStyle = method.getSoapStyle();
        String soapUse = method.getSoapUse();

        // The default style is not resolved here. With a null default style, every method fails
        // this test and gets an explicit annotation, even a document/literal method.
        if (soapStyle.equals(defSoapStyle) && soapUse.equals(defSoapUse))
            return(al);

        // For rpc, any use other than "literal" becomes ENCODED; an rpc/literal method under
        // document defaults yields Style.RPC, Use.LITERAL.
        if (soapStyle.equals("rpc")) {
            if (soapUse.equals("literal"))
                al.add("@ServiceControl.SOAPBinding(style = ServiceControl.SOAPBinding.Style.RPC, use = ServiceControl.SOAPBinding.Use.LITERAL)");
            else
                al.add("@ServiceControl.SOAPBinding(style = ServiceControl.SOAPBinding.Style.RPC, use = ServiceControl.SOAPBinding.Use.ENCODED)");
        } else if (soapUse.equals("literal")) {
            // For a document/literal method, the parameter style comes from the method's own
            // wrapping rather than the class default.
            String pStyle = "WRAPPED";
            if (!method.isWrapped())
                pStyle = "BARE";
            al.add("@ServiceControl.SOAPBinding(style = ServiceControl.SOAPBinding.Style.DOCUMENT, use = ServiceControl.SOAPBinding.Use.LITERAL, parameterStyle = ServiceControl.SOAPBinding.ParameterStyle." + pStyle + ")");
        } else {
            // soapStyle is doc and soapUse is encoded... bogus combination
            String msg = ControlResources.getString("svc_genJCX_unsupported",
                new Object[]{method.getName(), svcClass.getQualifiedClassName(), "document", "encoded"});
            _logger.error(msg);
            throw new ScriptException(msg);
        }

        return(al);
    }

    private List genConversationMthdAnn(ServiceClass svcClass, ServiceMethod method) throws ScriptException {
        // generate the conversation method annotation for this method if and only if
        // it takes part in a conversation (phase 0 means none; 1 start, 2 continue, 3 finish)
        int convPhase = method.getConvPhase();

        ArrayList al = new ArrayList();

        // Any phase outside 0 to 3 is logged and thrown, which aborts init.
        if (convPhase == 0)
            return(al);

        if (convPhase == 1)
            al.add("@ServiceControl.Conversation(phase = ServiceControl.Conversation.Phase.START)");
        else if (convPhase == 2)
            al.add("@ServiceControl.Conversation(phase = ServiceControl.Conversation.Phase.CONTINUE)");
        else if (convPhase == 3)
            al.add("@ServiceControl.Conversation(phase = ServiceControl.Conversation.Phase.FINISH)");
        else {
            String msg = ControlResources.getString("svc_genJCX_conv_phase_error",
                new Object[]{method.getName(), svcClass.getQualifiedClassName()});
            _logger.error(msg);
            throw new ScriptException(msg);
        }

        return(al);
    }

    /**
     * Every callback method gets this marker without conditions; the parameters are not read.
     */
    private List genExternalCallbackEventMthdAnn(ServiceClass svcClass, ServiceMethod method) throws ScriptException {
        ArrayList al = new ArrayList();
        al.add("@ServiceControl.ExternalCallbackEvent");
        return(al);
    }

    private List genEndpointMethodNameMthdAnn(ServiceClass svcClass, ServiceMethod method) throws ScriptException {
        // generate the endpoint method name annotation for this method if and only if the
        // method names are different on the stub incl. case differences.

        ArrayList al = new ArrayList();

        if (!method.getName().equals(method.getServiceControlInterfaceMethodName()))
            al.add("@ServiceControl.EndpointMethodName(value=\"" + method.getName() + "\")");

        return(al);
    }

    /**
     * Call once, after setServiceClass. A second call appends duplicate class annotations and
     * replaces the per-method entries.
     */
    public void init() throws ScriptException {
        if (_svcClass == null) {
            String msg = ControlResources.getString("svc_genJCX_null_svc_class");
            _logger.error(msg);
            throw new ScriptException(msg);
        }

        // check for encountered protocols
        if (_svcClass.getEncounteredProtocols().isEmpty()) {
            String msg = ControlResources.getString("svc_genJCX_noprotocol", new Object[]{
                _svcClass.getQualifiedClassName(),
                _svcClass.getWsdlPathRelativeToJcx(),
            });
            _logger.error(msg);
            throw new ScriptException(msg);
        }

        // A ScriptException from any helper stops init partway, leaving the annotations added so
        // far in the lists.
        _classAnnotations.addAll(genLocationClsAnn(_svcClass));
        _classAnnotations.addAll(genCallbackEndpointAddressClsAnn(_svcClass));
        _classAnnotations.addAll(genProtocolClsAnns(_svcClass));
        _classAnnotations.addAll(genSoapBindingClsAnn(_svcClass));
        _classAnnotations.addAll(genWsdlClsAnn(_svcClass));
        _classAnnotations.addAll(genTypesJarNameClsAnn(_svcClass));
        _classAnnotations.addAll(genExplicitWrappingClsAnn(_svcClass));
        _classAnnotations.addAll(genHandlerClsAnn(_svcClass));

        for (Iterator methods = _svcClass.getServiceMethods().iterator(); methods.hasNext();) {
            ServiceMethod method = (ServiceMethod)methods.next();
            // Each method gets its own list in the order SOAP binding, conversation, endpoint
            // name; methods whose annotations are all empty still get an empty list rather than
            // null.
            LinkedList methodAnns = new LinkedList();
            methodAnns.addAll(genSoapBindingMthdAnn(_svcClass, method));
            methodAnns.addAll(genConversationMthdAnn(_svcClass, method));
            methodAnns.addAll(genEndpointMethodNameMthdAnn(_svcClass, method));
            _methodAnnotations.put(method, methodAnns);
        }

        // The callback class gets only protocol and SOAP binding annotations, and its methods get
        // ExternalCallbackEvent in place of EndpointMethodName.
        ServiceClass callbackSvcClass = _svcClass.getCallbackServiceClass();
        if (callbackSvcClass != null) {
            _callbackClassAnnotations.addAll(genProtocolClsAnns(callbackSvcClass));
            _callbackClassAnnotations.addAll(genSoapBindingClsAnn(callbackSvcClass));

            for (Iterator methods = callbackSvcClass.getServiceMethods().iterator(); methods.hasNext();) {
                ServiceMethod method = (ServiceMethod)methods.next();
                LinkedList methodAnns = new LinkedList();
                methodAnns.addAll(genSoapBindingMthdAnn(callbackSvcClass, method));
                methodAnns.addAll(genConversationMthdAnn(callbackSvcClass, method));
                methodAnns.addAll(genExternalCallbackEventMthdAnn(callbackSvcClass, method));
                _callbackMethodAnnotations.put(method, methodAnns);
            }
        }
    }

    /**
     * Set by setServiceClass and read by init; subclasses may also read it.
     */
    protected ServiceClass _svcClass;

    protected List _classAnnotations = new LinkedList();
    /**
     * Keys are the ServiceMethod objects of _svcClass; values are lists of annotation strings.
     */
    protected Map _methodAnnotations = new HashMap();

    protected List _callbackClassAnnotations = new LinkedList();
    /**
     * Filled only when a callback service class exists.
     */
    protected Map _callbackMethodAnnotations = new HashMap();

    /**
     * Shared by all instances; every error path in this class logs its message here before
     * throwing.
     */
    protected static WlwLogger _logger = WlwLogger.getInstance(ServiceControlBaseGenerator.class);
}
