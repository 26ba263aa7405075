package com.bea.control.servicecontrol.util;

import com.bea.util.jam.JClass;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import weblogic.jws.wlw.UseWLW81BindingTypes;
import weblogic.wsee.bind.TypeFamily;
import weblogic.wsee.conversation.ConversationPhase;
import weblogic.wsee.conversation.wsdl.ConversationWsdlPhase;
import weblogic.wsee.jws.Protocol;
import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.clientgen.ClientGenUtil;
import weblogic.wsee.tools.clientgen.ClientGenUtilForWLW81Types;
import weblogic.wsee.tools.clientgen.ProcessInfo;
import weblogic.wsee.tools.source.JsClass;
import weblogic.wsee.tools.source.JsMethod;
import weblogic.wsee.tools.source.JsPort;
import weblogic.wsee.tools.source.JsService;
import weblogic.wsee.util.JamUtil;
import weblogic.wsee.wsdl.WsdlBinding;
import weblogic.wsee.wsdl.WsdlBindingMessage;
import weblogic.wsee.wsdl.WsdlBindingOperation;
import weblogic.wsee.wsdl.WsdlPort;
import weblogic.wsee.wsdl.WsdlUtils;
import weblogic.wsee.wsdl.soap11.SoapAddress;
import weblogic.wsee.wsdl.soap11.SoapBinding;
import weblogic.wsee.wsdl.soap11.SoapBindingOperation;
import weblogic.wsee.wsdl.soap11.SoapBody;
import weblogic.wsee.wsdl.soap12.Soap12Binding;
import weblogic.wsee.wsdl.soap12.Soap12BindingOperation;
import weblogic.wsee.wsdl.soap12.Soap12Body;

/**
 * Builds the ServiceClass model for a service control from web service tool output, and resolves
 * WSDL paths and the location of the types jar. Instances hold no state, so one instance may be
 * reused.
 */
public class ServiceAnalyzer {
    /**
     *  This is the string that is used to separate the elements of a generated
     *  types jar's name, and precedes the wsdl name.
     *  Keep this as short as possible since it is used repeatedly.
     */
    public static final String TYPE_GEN_JAR_SEPARATOR = "__";

    /**
     *  This is the string that begins a generated types jar's name.
     *  Keep this as short as possible since it is used repeatedly.
     */
    public static final String TYPE_GEN_JAR_PREFIX    = "typegen" + TYPE_GEN_JAR_SEPARATOR;

    /**
     * Creates a new, empty ServiceAnalyzer.
     */
    public ServiceAnalyzer() {
    }

    /**
     * Create a ServiceClass object based on a JCX class.
     * <p>
     *
     *   Note: the wsdlPathRelativeToProj contains the path and the
     *   file name of the WSDL file.
     * </p>
     *
     */
    public ServiceClass makeServiceClass(ProcessInfo pi, 
                                         String wsdlPathRelativeToProj, // wsdl path, file name relative to the application.  
                                                                        // Eg: this is basically the wsdl path specified in the @control annotation,
                                                                        // but if the path contains dots, then this path is relative to the package name
                                                                        // specified as the first String argument.
                                         String packageName,  // package name of the JCX
                                         String className,  // class name of the JCX
                                         String typesJarName,  // The name of the types Jar file, null for generated complex types
                                         boolean explicitWrapping, // boolean value indicating whether the WSDL used explicit wrapping or not
                                         String callbackContextPath, 
                                         String callbackServiceUri, 
                                         String callbackJmsQueue, 
                                         boolean use81BindingTypes, 
                                         boolean resourceLoadWsdl) 
    
    throws ServiceAnalyzerException {
    
        // Reads from pi without checking it: pi must already carry a JsService, which only happens
        // once setupService or setupServiceWithExistingTypes has run on it.
        JsService jsSvc = pi.getJsService();

        ServiceClass svcClass = ServiceClassFactory.createServiceClass();

        // A null class name defaults to the WSDL service's local name plus "Control", e.g. service
        // "Bank" gives "BankControl".
        if (className == null) {
            className = jsSvc.getWsdlService().getName().getLocalPart() + 
            "Control";
        }
        svcClass.setPackageName(packageName);
        svcClass.setClassName(className);
        
        svcClass.setTypesJarName(typesJarName);
        svcClass.setExplicitWrapping(explicitWrapping);
        svcClass.setUseWLW81BindingTypes(use81BindingTypes);
        // Check to see if any of the ports are 8.1 conversation based
        svcClass.setHas81Conversation(jsSvc.has81Conversation());
        
        // With a null queue the setter is never called, so the model keeps whatever value it
        // started with.
        if (callbackJmsQueue != null) {
            // the value would be something like "jms/queue1"
            svcClass.setCallbackJmsQueue(callbackJmsQueue);
        }
        
        // Exactly one of the two WSDL path forms is set and the other is cleared to null. Code
        // reading the model can tell from which one is non-null how the WSDL is loaded.
        if (resourceLoadWsdl) {
            svcClass.setWsdlPathRelativeToJcx(null);
            svcClass.setWsdlPathAsResource(wsdlPathRelativeToProj);
        }
        else {
            svcClass.setWsdlPathRelativeToJcx
                (getWsdlPathRelativeToJcx(wsdlPathRelativeToProj, 
                                          packageName));
            svcClass.setWsdlPathAsResource(null);
        }
        svcClass.setWsdlServiceName(jsSvc.getWsdlService().getName());


        // Must run after the fields above are set, because the exception messages raised while
        // processing use the class name.
        processJsService(jsSvc, svcClass);

        JsService jsCallback = pi.getJsCallbackService();
        // The callback model is built only when the WSDL defines a callback service. Its class
        // name is always "Callback", and the callback URI and context path are applied only in
        // that case.
        if (jsCallback != null) {
            ServiceClass svcCallbackClass = ServiceClassFactory.createServiceClass();
            svcCallbackClass.setClassName("Callback");
            processJsService(jsCallback, svcCallbackClass);
            svcClass.setCallbackServiceClass(svcCallbackClass);
            if (callbackServiceUri != null && callbackServiceUri.trim().length() > 0) {
                svcClass.setCallbackEndpointServiceURI(callbackServiceUri.trim());
            }
            if (callbackContextPath != null && callbackContextPath.trim().length() > 0) {
                // remove the leading and trailing slashes if any
                callbackContextPath = callbackContextPath.trim();
                // Backslashes are turned into forward slashes before trimming, so both separators
                // are stripped. For example " \ctx\cb/ " becomes "ctx/cb".
                callbackContextPath = callbackContextPath.replace('\\', '/');
                while (callbackContextPath.startsWith("/")) {
                    callbackContextPath = callbackContextPath.substring(1);
                }
                while (callbackContextPath.endsWith("/")) {
                    callbackContextPath = 
                        callbackContextPath.substring(0, callbackContextPath.length() - 1);
                }
                svcClass.setCallbackEndpointContextPath(callbackContextPath.trim());
            }
        }

        return svcClass;
    }
    
    /**
     * Create a ServiceClass object based on a JCX class name. This creates
     * the model based on a fully qualified JCX class.
     * <p>
     *
     *   Note: the wsdlPathRelativeToProj passed into this method should contain the 
     *   exact path that the WSDL is accessible from on the file system level.  It should
     *   NOT be a file URL.  
     * </p>
     *
     */
    public ServiceClass makeServiceClassFromExistingTypes
        (String appURLAsString, String projURLAsString, 
         String wsdlPathRelativeToProj, String wsdlService, 
         Class ctrlInterface, String typesJarName, 
         boolean explictWrapping, String callbackContextPath, 
         String callbackServiceUri) 
        throws MalformedURLException, URISyntaxException,
               ServiceAnalyzerException {

        // The type family is taken from the control interface. It decides both the name of the
        // default types jar and whether any jar is looked up at all.
        TypeFamily typeFamily = 
            ServiceControlUtils.determineTypeFamily(ctrlInterface);

        URI typesJarURI = null;
        // A blank or whitespace-only jar name counts as absent, so the default name derived from
        // the WSDL path is used instead.
        if (typesJarName != null && typesJarName.trim().length() >= 1) {
            typesJarURI = constructTypesJarURI(appURLAsString, typesJarName);
        }
        else {
            typesJarURI = 
                constructDefaultTypesJarURI(appURLAsString, 
                                            wsdlPathRelativeToProj,  
                                            typeFamily);
        }

        // Plain string concatenation: projURLAsString must end with a separator and the WSDL path
        // must not start with one, or the URL comes out malformed.
        String wsdlUrl = projURLAsString + wsdlPathRelativeToProj;
        
        ProcessInfo pi = new ProcessInfo();
        pi.setTypeFamily(typeFamily);
        pi.setWsdlUrl(wsdlUrl);

        try {
            // Controls marked for 8.1 binding types take their types from the control class
            // itself, so the types jar URI is not used on that branch.
            if (ctrlInterface.getAnnotation(UseWLW81BindingTypes.class) != null) {
                JClass serviceControlJClass = 
                    JamUtil.loadJClass(ctrlInterface.getName(),
                                     ctrlInterface.getClassLoader());
                ClientGenUtilForWLW81Types.setupService(wsdlUrl,
                                                        wsdlService,
                                                        serviceControlJClass,
                                                        pi,
                                                        true);
            } 
            else {
                ClientGenUtil.setupServiceWithExistingTypes(wsdlUrl,
                                                        wsdlService,
                                                        pi,
                                                        typesJarURI);
            }
        } 
        catch (WsBuildException e) {
            throw new ServiceAnalyzerException
                ("Caught " + e.getClass().getName() + " attempting to " + 
                 "set up the client gen service object for WSDL URL " + 
                 wsdlUrl + ", WSDL service name " + 
                 (wsdlService == null ? "NULL" : wsdlService), e);
        }

        String controlClassName = ctrlInterface.getName();
        // Stub info must use the fully qualified name, so it is set before the name is cut down to
        // its simple form below.
        ProcessInfo.StubInfo stubInfo = setupStubInfo(pi, controlClassName);
        pi.setStubInfo(stubInfo);
        
        // getPackage() can return null for a class in the default package, which would throw here.
        String controlPackageName = ctrlInterface.getPackage().getName();
        int lastDot = controlClassName.lastIndexOf(".");
        if (lastDot != -1) {
            controlClassName = controlClassName.substring(lastDot + 1);
        }

        // No JMS callback queue is given, and this path always uses the file-system WSDL form,
        // never the resource form. The 8.1 binding flag is passed as false even when the
        // annotation was present.
        return makeServiceClass(pi, 
                                wsdlPathRelativeToProj, 
                                controlPackageName,
                                controlClassName,
                                typesJarName,
                                explictWrapping,
                                callbackContextPath, 
                                callbackServiceUri, 
                                null, 
                                false,
                                false);
    }

    /**
     * Runs in two passes. All ports must be registered first, because getPortsByProtocol and
     * getPortProtocol in the second pass read what addPort stored.
     */
    private void processJsService(JsService jsSvc, ServiceClass svcClass) 
            throws ServiceAnalyzerException {
        Iterator ports = jsSvc.getPorts();

        while (ports.hasNext()) {
            JsPort jsPort = (JsPort)ports.next();
            WsdlPort port = jsPort.getWsdlPort();
            QName portName = port.getName();
            Protocol portProtocol = getPortProtocol(port);
            
            String portLocation = getPortLocation(port);
            String portTransport = port.getTransport();
            
            svcClass.addPort(portName, portProtocol, portLocation, portTransport);
        }

        // ---- Go back through the ports and build up the service methods
        Iterator portQNames = svcClass.getPortsByProtocol();

        // The second pass walks ports in protocol order. So when several ports share an operation,
        // the ServiceMethod is created from the first port in that order, and later ports only add
        // themselves to it.
        while (portQNames.hasNext()) {
            QName portQName = (QName)portQNames.next();
            // Ports are looked up by local name only. Two ports whose names differ only in
            // namespace would resolve to the same JsPort.
            JsPort jsPort = jsSvc.getPort(portQName.getLocalPart());
        
            WsdlPort port = jsPort.getWsdlPort();
            // Construct the stub for this port
            JsClass jsClass = jsPort.getEndpoint();
            processStub(jsClass, port, svcClass);
        }
    }

    private void processStub(JsClass jsClass, WsdlPort port, ServiceClass svcClass) 
        throws ServiceAnalyzerException {

        WsdlBinding binding = port.getBinding();

        Protocol portProtocol = svcClass.getPortProtocol(port.getName());
        QName portQName = port.getName();

        JsMethod[] jsMethods = jsClass.getMethods();

        for (int i = 0; i < jsMethods.length; i++) {
            JsMethod method = jsMethods[i];

            // Construct the service method
            String methodName = method.getMethodName();

            // Methods are keyed by name, so the same operation exposed on several ports yields one
            // ServiceMethod with several ports. Overloaded names also merge into one.
            ServiceMethod sm = svcClass.getServiceMethod(methodName);
            if (sm == null) {
                try {
                    sm = ServiceClassFactory.createServiceMethod(method, svcClass);
                } 
                catch (ServiceClassCreationException scce) {
                    throw new ServiceAnalyzerException
                        ("Could not create a valid service control for " +
                         svcClass.getClassName() + "." +
                         "Errors were encountered while creating " +
                         "the method \"" + methodName + "\".", scce);
                }
                svcClass.addServiceMethod(sm);
            }

            sm.addPort(portQName, portProtocol, binding.getTransportProtocol());


            // Process the operation style and use. First, get the wsdlBindingOperation
            // for this method.
            QName opName = method.getOperationName();
            
            // A null operation is passed on and handled downstream: the style falls back to the
            // binding's, and the conversation phase becomes none.
            WsdlBindingOperation bindingOp = 
                binding.getOperation(opName);

            // Style and use are set again for every port that carries the method, so the last port
            // processed decides the final values.
            processOperationForStyleAndUse(bindingOp, binding, sm);
            processOperationForConv(bindingOp, sm);
        }
    }

    /**
     * Set the soap style and use based on the WSDL information for the
     * operation.
     * 
     * @param bindingOp the WsdlBindingOperation of the operation to
     *   process
     * @param binding the WsdlBinding the operation belongs to
     * @param sm the ServiceMethod object to update the style and use for
     */
    private void processOperationForStyleAndUse(WsdlBindingOperation bindingOp, WsdlBinding binding, ServiceMethod sm) {
        // Process the operation style and use. 
        
        Object o = null;
                
        // The flag is set whenever the SOAP 1.1 narrow yields nothing, even if the binding turns
        // out to be neither version; the throw below covers that case.
        boolean useSoap12 = false;
        
        if (binding != null) {
            o = SoapBinding.narrow(binding);
        }

        if (o == null) {
            o = Soap12Binding.narrow(binding);
            useSoap12 = true;
        }
        
        SoapBinding sBinding = null;
                
        if (o != null) {
            // The cast relies on the SOAP 1.2 binding also being a SoapBinding. The same holds for
            // the operation and body casts below.
            sBinding = (SoapBinding)o;
            String soapStyle = sBinding.getStyle();
            String soapUse = null;
            o = null;

            if (bindingOp != null) {
                if (useSoap12) {
                    // okay - we're dealing with SOAP 1.2
                    o = Soap12BindingOperation.narrow(bindingOp);
                }
                else {
                    o = SoapBindingOperation.narrow(bindingOp);
                }
            }
            
            // Operation-level style overrides the binding style. soapUse is taken only from the
            // input body, so it stays null when there is no input or no use attribute.
            if (o != null) {
                // okay - we got a value that's *not* null, so the binding
                // operation may override the style of the binding.
                SoapBindingOperation tmpBoundOp = (SoapBindingOperation)o;
                String soapBindingStyle = tmpBoundOp.getStyle();
                if (soapBindingStyle != null) {
                    soapStyle = soapBindingStyle;
                }

                WsdlBindingMessage bindingOpInput = 
                    bindingOp.getInput();
                
                if (bindingOpInput != null) {
                    o = null;
                    
                    if (useSoap12) {
                        // okay - we're dealing with SOAP 1.2
                        o = Soap12Body.narrow(bindingOpInput);
                    }
                    else {
                        o = SoapBody.narrow(bindingOpInput);
                    }
                    
                    if (o != null) {
                        String soapBodyUse = ((SoapBody)o).getUse();
                        if (soapBodyUse != null) {                        
                            soapUse = soapBodyUse;
                            
                        }
                    }
                }
            }

            // Fall back to the "document" style when none is specified
            if (soapStyle == null) {                
                soapStyle = "document";
            }
            sm.setSoapStyleAndUse(soapStyle, soapUse);
        }
        else {
            // Reached when the binding is neither SOAP 1.1 nor SOAP 1.2. This is unchecked, so it
            // is not wrapped in ServiceAnalyzerException.
            throw new RuntimeException
                ("Unable to process style and use for operation: " +
                 sm.getName());
        }
    }

    private void processOperationForConv
        (WsdlBindingOperation bindingOp, ServiceMethod sm) {

        // conversation phases: 0 = none, 1 = start, 2 = continue, 3 = finish
        if (bindingOp != null) {
            // No conversation extension, or no binding operation at all, means phase 0. A phase
            // outside the four known values leaves the method's phase unchanged.
            ConversationWsdlPhase wsdlPhase = 
                ConversationWsdlPhase.narrow(bindingOp);
            if (wsdlPhase != null) {
                ConversationPhase phase = wsdlPhase.getPhase();
                if (phase == ConversationPhase.START) {
                    sm.setConvPhase(1);
                }
                else if (phase == ConversationPhase.CONTINUE) {
                    sm.setConvPhase(2);
                }
                else if (phase == ConversationPhase.NONE) {
                    sm.setConvPhase(0);
                }
                else if (phase == ConversationPhase.FINISH) {
                    sm.setConvPhase(3);
                }
            }    
            else {
                sm.setConvPhase(0);
            }
        }
        else {
            sm.setConvPhase(0);
        }
    }

    private static Protocol getPortProtocol(WsdlPort port) {
        return ServiceProtocolUtil.getMappedProtocolFromWsdlBinding(port.getBinding());
    }

    private static String getPortLocation(WsdlPort port) {
        SoapAddress sa = WsdlUtils.getSoapAddress(port);
        if (sa != null) {
            return sa.getLocation();
        } else {
            // Ports without a soap:address, such as some non-SOAP transports, have a null
            // location.
            return null;
        }
    }
    
    /**
     * Return the path of the location of the WSDL relative to the
     * package directory containing the JCX that was passed in, or in
     * other words with the package name units stripped off the front.
     * @param wsdlPathRelativeToProj
     * @param packageName
     * @return the WSDL path relative to the JCX package directory
     */
    public static String getWsdlPathRelativeToJcx(String wsdlPathRelativeToProj, 
                                                     String packageName) {
    
        // Strips leading package directories one at a time, and adds a "../" for each package
        // segment that did not match. For example, package a.b with "a/x/s.wsdl" gives
        // "../x/s.wsdl", and with "c/s.wsdl" gives "../../c/s.wsdl".
        String[] packageNameArray = packageName.split("\\.");
        int countMatchingDirs;
        
        for (countMatchingDirs = 0; 
             countMatchingDirs < packageNameArray.length; 
             countMatchingDirs++) {
            
            String packageNameEntry = 
                packageNameArray[countMatchingDirs] + "/";
            
            // The match stops at the first package segment that differs. Segments that match later
            // are not stripped.
            if (wsdlPathRelativeToProj.startsWith(packageNameEntry)) {
                wsdlPathRelativeToProj = 
                    wsdlPathRelativeToProj.substring(packageNameEntry.length());
            }
            else {
                break;
            }
        }

        StringBuffer sb = new StringBuffer();
        int countNonMatchingPackageDirs = packageNameArray.length - countMatchingDirs;
        
        for (int i = 0; i < countNonMatchingPackageDirs; i++) {
            sb.append("../");
        }
        sb.append(wsdlPathRelativeToProj);
        
        return sb.toString();
    }
    
    /**
     * Get the path of the location of the WSDL relative to the
     * path to the root of the application or WL module that is
     * determined by the parameters passed in to this method.
     * A relative path is resolved against the package directory of
     * the JCX and canonicalized; an absolute path has its leading
     * '/' stripped.
     *  
     * @param jcxPackageName - the package name for the JCX, and hence the location 
     *         relative to the root of the application or WL module at which the
     *         JCX file is located.  May be null for the default package
     * @param wsdlPathFromAnn - the wsdl-location String from the @control annotation
     * @return the canonicalized path to the WSDL
     * @throws ServiceAnalyzerException if a '../' would take it above the root
     *         of the application or WL module
     */
    public static String getWsdlPathRelativeToProject
        (String jcxPackageName, String wsdlPathFromAnn)
        throws ServiceAnalyzerException {
        
        // An absolute path is returned without being canonicalized, so "/./" and "../" segments in
        // it stay as they are.
        wsdlPathFromAnn = wsdlPathFromAnn.replace('\\', '/');
        
        // absolute path
        if (wsdlPathFromAnn.startsWith("/")) {
            return wsdlPathFromAnn.substring(1);  // return the path with the leading '/' stripped
        }
        String jcxPackageDirName = "";
        if ( jcxPackageName != null) {
            jcxPackageDirName = jcxPackageName.replace('.', '/') + "/";
        }
        return canonicalizePath(jcxPackageDirName + wsdlPathFromAnn);
    }
    
    /**
     * Get the path of the location of the WSDL in Application Assembly Resource format.  
     * This string can be used in a ClassLoader.getResource call.  A leading
     * forward slash is stripped.   
     * 
     * @param wsdlPathFromAnn
     * @return The APARP wsdlPathString
     * @throws ServiceAnalyzerException
     */
    public static String getWsdlPathRelativeToProjectAsResource(String wsdlPathFromAnn)
        throws ServiceAnalyzerException {
        wsdlPathFromAnn = wsdlPathFromAnn.replace('\\', '/');
        
        // absolute path
        if (wsdlPathFromAnn.startsWith("/")) {
            return wsdlPathFromAnn.substring(1);  // return the path with the leading '/' stripped
        }
        return canonicalizePath(wsdlPathFromAnn);
    }
    
    private static String canonicalizePath(String path) throws ServiceAnalyzerException {
 
        //  Remove instances of "/./"    
        String origPath = path;
        // A run of them, as in "a/././b", collapses to one "/".
        path = path.replaceAll("/(\\./)+", "/");
        if (path.startsWith("./")) {
            path = path.substring(2);  // remove leading "./" 
        }

        //  Remove instances of "/../"
        int indexOfDotDot;
        // Each pass removes one "dir/../" pair. For example, "a/b/../c" becomes "a/c". A "../" at
        // the very start cannot be removed and causes an error.
        while ((indexOfDotDot = path.indexOf("/../")) != -1) {
            
            // can't remove leading ../
            if (indexOfDotDot == 0) {      
                final String errMsg =
                    "ServiceAnalyzer.canonicalizePath(): " +
                    "Cannot remove all ../ references from path " + 
                    origPath + ", current path = " + path;
                throw new ServiceAnalyzerException(errMsg);
            }
            
            // When there is no slash before the "/../", lastIndexOf gives -1, so before is empty
            // and the first segment is dropped. For example, "a/../b" becomes "b".
            int indexOfSlash = path.substring(0, indexOfDotDot).lastIndexOf("/");
            
            String before = path.substring(0, indexOfSlash + 1);
            String after = path.substring(indexOfDotDot + 4);
            path = before + after;
 
        }
        
        // Just to make sure we eliminated all the ../'s
        if (path.indexOf("../") != -1) {
            final String errMsg =
                "ServiceAnalyzer.canonicalizePath(): " +
                "Cannot remove all ../ references from path " + 
                origPath + ", current path = " + path;
            throw new ServiceAnalyzerException(errMsg);
        }
        
        return path;
    }
    
    /**
     * Construct a URI to the default type gen jar for a WSDL that is part of
     * an application.  
     */
    public static URI constructDefaultTypesJarURI(String appURLAsString, 
                                                  String wsdlPathFromProj, 
                                                  TypeFamily typeFamily) 
        throws ServiceAnalyzerException, MalformedURLException, 
               URISyntaxException, MalformedURLException  {

        // No complex types is a special condition; such services do not 
        // have any type gen jar.  So don't return anything.
        if (TypeFamily.NO_COMPLEX_TYPES.equals(typeFamily)) {
            return null;
        }

        // if there is a directory component, replace all forward slashes
        // with the file component delimiter inside the file name
        // Note that if there were no slashes, the following statement would
        // do nothing
        String jarFileName = 
            TYPE_GEN_JAR_PREFIX + 
            typeFamily.getJarName() + 
            TYPE_GEN_JAR_SEPARATOR + 
            wsdlPathFromProj.replace
                ("/", ServiceAnalyzer.TYPE_GEN_JAR_SEPARATOR);

        if (jarFileName.toUpperCase().endsWith(".WSDL")) {
            jarFileName = 
                jarFileName.substring(0, jarFileName.length() - 5);
        }        
        
        jarFileName = jarFileName + ".jar";
        
        URI typesJarURI = 
            constructTypesJarURI(appURLAsString, jarFileName);

        return typesJarURI;
    }
    
    public static URI constructTypesJarURI(String appURLAsString, String jarFileName) 
        throws ServiceAnalyzerException, MalformedURLException, 
               URISyntaxException, MalformedURLException  {

        URL appURL = new URL(appURLAsString);
        String fileName = appURL.getFile();
        // A URL pointing inside a jar ends in "!/". Those two characters are removed to get the
        // archive path itself.
        if (fileName.endsWith(".jar!/")) {
            fileName = fileName.substring(0, fileName.length() - 2);
        }
        
        if (fileName.endsWith(".ear")) {
            // we've got an ear
            try {
                // Opening the stream proves the jar entry exists before its URI is returned. Any
                // failure is reported as a missing jar, and the original cause is dropped.
                URL url = new URL("jar:file:" + fileName + "!/APP-INF/lib/" + jarFileName);
                InputStream strm = url.openStream();
                strm.close();
                return url.toURI();
                
            }
            catch(Exception e) {                
                throw new ServiceAnalyzerException
                    ("Cannot find types jar " + 
                     jarFileName + " in ear file " + fileName);
            }
        } 
        else {
            // we've got an application directory
            File f = new File(fileName);
            if (! f.exists()) {
                throw new ServiceAnalyzerException
                    ("Cannot find application dir based on URL " + 
                     appURLAsString);
            }

            File typesJarFile = new File(f, "APP-INF/lib/" + jarFileName);    
            if (! typesJarFile.exists()) {
                throw new ServiceAnalyzerException
                    ("Cannot find types jar based on application URL " + 
                     appURLAsString + " and jar name " + jarFileName +
                     ". typesJarFile = " + (typesJarFile == null ? "null" : typesJarFile.getAbsolutePath()) + 
                    "\nPlease make sure that " + 
                    appURLAsString + " is in your classpath. The lib directory is inferred based on " +
                    "the location of your META-INF/application.xml file.");
            }

            // File.toURI escapes characters such as spaces, which File.toURL leaves as they are.
            return typesJarFile.toURI();
        }
    }
    
    public static ProcessInfo.StubInfo setupStubInfo(ProcessInfo pi, String jcxClassName) {
        // Every port type is mapped to the same SEI class name. Only keys already in the map are
        // changed, so port types missing from it get no mapping.
        ProcessInfo.StubInfo stubInfo = new ProcessInfo.StubInfo(pi.getJsService().getWsdlService());
        
        stubInfo.setServiceName(jcxClassName);
                                
        // the SEI class name is the JCX class name plus the SEI suffix
        String seiClassName = jcxClassName + ServiceClass.SEI_CLASS_NAME_SUFFIX;
        
        // map every portType to the SEI class name
        Map portTypeNameMap = stubInfo.getPortTypeNameMap();
        Iterator it = portTypeNameMap.keySet().iterator();
        while (it.hasNext()) {
            String portTypeName = (String)it.next();
            // Calling put on a key that already exists replaces the value only, leaving the key
            // set unchanged. So the iteration stays valid.
            portTypeNameMap.put(portTypeName, seiClassName);
        }
        
        return stubInfo;
    }
}
