/*
 * Builds the text fragments that a code template stitches into a generated callback web-service
 * class: parameter lists, return statements, throws clauses, exception checks, event descriptors,
 * and JAX-WS and WebLogic annotations. Callers first configure the generator through its setters
 * (service class, process info, package, control class name, optional WSDL service, schema type
 * system and reflective callback methods), and the string-producing methods then read that shared
 * state. Most per-method helpers accept either a JsMethod from the parsed callback service or a
 * reflective Method and dispatch on instanceof. A non-empty array passed to
 * setEightOneCallbackMethods makes several lookups use the service class itself in place of a
 * callback service. For reflective methods, parameter and return binding names come from parsing
 * the service WSDL and are cached per method name.
 */
package com.bea.control.servicecontrol.build.codegen.callback;

import com.bea.control.ServiceControl;
import com.bea.control.servicecontrol.util.ServiceClass;
import com.bea.control.servicecontrol.util.ServiceControlUtils;
import com.bea.control.servicecontrol.util.ServiceMethod;
import com.bea.control.servicecontrol.util.WsdlParsingUtils;
import org.apache.xmlbeans.SchemaTypeSystem;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.xml.sax.InputSource;

import weblogic.wsee.jws.Protocol;
import weblogic.wsee.tools.clientgen.ProcessInfo;
import weblogic.wsee.tools.clientgen.stubgen.JavaFileGenBase;
import weblogic.wsee.tools.source.JsClass;
import weblogic.wsee.tools.source.JsFault;
import weblogic.wsee.tools.source.JsMethod;
import weblogic.wsee.tools.source.JsParameterType;
import weblogic.wsee.tools.source.JsReturnType;
import weblogic.wsee.tools.source.JsTypeBase;
import weblogic.wsee.util.jspgen.ScriptException;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlFactory;
import weblogic.wsee.wsdl.WsdlService;

/**
 * Declared abstract, so a subclass is what gets instantiated; the className used in port, endpoint
 * and service names is not declared here and is inherited from JavaFileGenBase.
 */
public abstract class ServiceControlCallbackFileGenBase extends JavaFileGenBase {
    // this should be set by client
    protected boolean useHttps = false;
    /**
     * Once set through their setters, contextPath and serviceUri always start with a slash;
     * contextPath is used only when the service class supplies no callback context path.
     */
    protected String contextPath = null;
    protected String serviceUri = null;
    protected JsClass endpoint;
    protected String portTypeName;
    private ProcessInfo processInfo;
    protected String packageName;
    /**
     * Prefix of every event descriptor; computeEventDescriptor appends "$Callback." and the method
     * name to it.
     */
    protected String serviceControlClassName; // qualified name of the control used
    // by this callback
    protected Method[] eightOneCallbackMethods = null;

    /**
     * Only tested for null: once set, getArgumentNamesWithReturnFromWsdl skips parsing and returns
     * null, which argumentsMethod turns into an empty binding-name array.
     */
    private WsdlService wsdlService;

    /**
     * Maps a method name to its WSDL parameter and return names; the key is the name alone, so
     * overloaded callback methods share one entry.
     */
    private HashMap operationArgNames = new HashMap();
    /**
     * Built lazily on the first WSDL parse unless supplied through setSchemaTypeSystem, then
     * reused for every later operation.
     */
    private SchemaTypeSystem sts = null;
    ServiceClass serviceClass =null;

    /**
     * An empty array counts the same as null, so both leave the callback-service path in effect.
     */
    public boolean useEightOneCallbackMethods() {
        return eightOneCallbackMethods != null && eightOneCallbackMethods.length > 0;
    }

    public void setServiceClass(ServiceClass sc) {
        this.serviceClass = sc;
    }
    public void setWsdlService(WsdlService ws) {
        this.wsdlService = ws;
    }

    public void setSchemaTypeSystem(SchemaTypeSystem ss) {
        this.sts = ss;
    }

    /**
     * Set the qualified name of the control used
     * by this callback
     * @param qualifiedClassName
     */
    public void setQualifiedServiceControlClassName(String qualifiedClassName) {
        this.serviceControlClassName = qualifiedClassName;
    }


    public void setPackageName(String name) {
        this.packageName = name;
    }

    public void setEndpoint(JsClass stub) {
        this.endpoint = stub;
    }

    public void setPortTypeName(String name) {
        this.portTypeName = name;
    }

    void setContextPath(String value) {
           // value must be non-null because startsWith is called on it; "ctx" becomes "/ctx" and
           // "/ctx" is kept as it is.
           this.contextPath = value;
           if (!contextPath.startsWith("/")) {
               this.contextPath = "/" + this.contextPath;
           }
       }

    String getContextPath() {
        return contextPath;
    }

    String getServiceUri() {
        return serviceUri;
    }

    void setServiceUri(String value) {
           // Same rule as setContextPath: "svc" becomes "/svc", and a null value throws when
           // startsWith is called.
           this.serviceUri = value;
           if (!serviceUri.startsWith("/")) {
               this.serviceUri = "/" + this.serviceUri;
           }
       }

    /**
     * The name of the package that everything belongs in
     * @return
     */
    public String packageName() {
        return this.packageName;
    }

    public String arguments(Object method) throws ScriptException {
        // Anything that is not a JsMethod is cast to Method, so passing any other type raises
        // ClassCastException; the other dispatching methods here follow the same rule.
        if (method instanceof JsMethod) {
            return argumentsJs((JsMethod)method);
        }
        else {
            return argumentsMethod((Method)method);
        }
    }

    /*
     * .jws
     */
    private String argumentsJs(JsMethod method) {
        // Each parameter becomes its type plus its WSDL name prefixed by an underscore, e.g. an
        // int parameter count gives "int _count", and a type "a.Outer$Inner" is written
        // "a.Outer.Inner"; parameterObjectListJsMethod must use the same "_" names.
        StringBuffer arguments = new StringBuffer();

        JsParameterType[] parameters = method.getArguments();
        if (parameters != null && parameters.length>0) {
            for (int i=0; i<parameters.length; i++) {
                JsParameterType param = parameters[i];
                arguments.append(cleanUpType(param.getType()));
                arguments.append( " _" + param.getParamName());
                if (i < parameters.length-1)
                    arguments.append(", ");
            }
        }

        return arguments.toString();
    }

    /*
     * .java
     */
    private String argumentsMethod(Method method) throws ScriptException {
        // Reflection gives no source parameter names, so parameters are named arg0, arg1 and so
        // on, and the WSDL binding names go into @WebParam; e.g. (int, java.lang.String) with
        // binding names a and b gives "@javax.jws.WebParam(name="a") int arg0,
        // @javax.jws.WebParam(name="b") java.lang.String arg1".
        StringBuffer arguments = new StringBuffer();

        Class[] parameters = method.getParameterTypes();
        if (parameters != null && parameters.length>0) {
             WsdlParsingUtils.ParameterAndReturnValueNames ps = getArgumentsNamesWithReturn(method);
             String[]  bindNames = null;
             if(ps != null)
                 bindNames = ps.getWsdlBindingParameterNames();
             // A missing lookup result becomes an empty array, so the count check below rejects
             // any method that has parameters but no binding names.
             if ( bindNames == null )
                 bindNames = new String[0];
            boolean skipWebParam = false;
            // Binding names are matched to parameters by position, so a count mismatch cannot be
            // resolved and stops generation with a ScriptException naming both counts.
            if(parameters.length != bindNames.length) {
                throw new ScriptException("Error with processing callback method \"" + method.getName() + "\" fore the service " + serviceClass.getServiceRefName() + ". The number of parameter binding names from the wsdl " +
                    " (" + bindNames.length + ")" +
                    " does not match the number callback method parameters (" + parameters.length + ")." + 
                    " This is either a problem with the wsdl or else the parsing of the wsdl.");
            }
            for (int i=0; i<parameters.length; i++) {
                if(i > 0)
                    arguments.append(", ");
                Class param = parameters[i];
                if(!skipWebParam) {
                    arguments.append("@javax.jws.WebParam(name=\"");
                    arguments.append(bindNames[i]);
                    arguments.append("\") ");
                }
                arguments.append(cleanUpType(param.getCanonicalName()));
                arguments.append( " arg" + i);
            }
        }

        return arguments.toString();
    }

    private WsdlParsingUtils.ParameterAndReturnValueNames getArgumentsNamesWithReturn(Method method) throws ScriptException {
        if(method == null)
            return null;

        String methodName = method.getName();
        // Shared by argumentsMethod and getWebResultAnnotation, so the WSDL is consulted once per
        // method name whenever the lookup returns a non-null result; a stored null is looked up
        // again on the next call.
        WsdlParsingUtils.ParameterAndReturnValueNames args = (WsdlParsingUtils.ParameterAndReturnValueNames) operationArgNames.get(methodName);
        if(args != null)
            return args;
        // Starts from the service class's default parameter style; a method-level DOCUMENT
        // SOAPBinding whose parameter style is WRAPPED or null forces wrapped, and no annotation
        // here switches it back to bare.
        boolean isWrapped = serviceClass.isDefaultParameterStyleWrapped();
        ServiceControl.SOAPBinding sba = null;
        sba = method.getAnnotation(ServiceControl.SOAPBinding.class);

        if ( sba != null
                &&  sba.style() == ServiceControl.SOAPBinding.Style.DOCUMENT
                && (sba.parameterStyle() == null || sba.parameterStyle() == ServiceControl.SOAPBinding.ParameterStyle.WRAPPED)
              ) {
               isWrapped = true;
        }

        args = getArgumentNamesWithReturnFromWsdl(methodName, isWrapped);
        operationArgNames.put(methodName, args);
        return args;
    }

    private final static String cleanUpType(String type) {
        // A null type gives an empty string, so callers can append the result without checking.
        if (type == null)
            return "";

        // Turns binary nested-class names into source form, e.g. "a.Outer$Inner" becomes
        // "a.Outer.Inner".
        return type.replace('$', '.');
    }

    /**
     * The target namespace of the wsdl of the service (8.1 callbacks) or of the callback service
     * @return
     */
    public String getTargetNamespace() {
        // With reflective callbacks the namespace comes from the service's own WSDL, otherwise
        // from the callback service's WSDL; both paths read processInfo, so setProcessInfo must be
        // called first.
        if(useEightOneCallbackMethods())
            return processInfo.getJsService().getWsdlService().getDefinitions().getTargetNamespace();
        
        return processInfo.getJsCallbackService().getWsdlService().getDefinitions().getTargetNamespace();

    }

    /*
     * methods
     */
    public String getReturnType(Object method) {
        if (method instanceof JsMethod) {
            JsReturnType returnType = ((JsMethod)method).getReturnType();
            return cleanUpType(returnType.getType());
        }
        else {
            // Reflective return types use the canonical name, so void gives "void" and String[]
            // gives "java.lang.String[]"; returnStatement compares against these spellings.
            Class returnType = ((Method)method).getReturnType();
            return cleanUpType(returnType.getCanonicalName());
        }
    }

    /**
     * .java
     * @param method
     * @return
     * @throws ScriptException
     */
    public String getWebResultAnnotation(Object method) throws ScriptException
    {
        // JsMethod callbacks get no @WebResult; for reflective ones the WSDL return binding name
        // is used, e.g. "result" gives "@javax.jws.WebResult(name="result")" plus a newline, while
        // a missing or blank name gives an empty string.
        if ( method instanceof JsMethod )
            return "";

        WsdlParsingUtils.ParameterAndReturnValueNames ps = getArgumentsNamesWithReturn((Method)method);
        String ret = null;
        if(ps != null)
            ret = ps.getBindingReturnName();
        if(ret == null || ret.trim().length() < 1)
            return "";
        return "@javax.jws.WebResult(name=\""+ret+"\")\n";
    }

    /**
     * Get the end point for this callback
     * @return
     */
    public String getServiceEndpoint() {
        // e.g. package "p" and class name "Cb" give "p.CbPortType", the same port-type name that
        // getWebServiceName returns without the package.
        return this.packageName + "." + this.className + "PortType";
    }

    public String getWebServiceName() {
        return this.className + "PortType";
    }

    /**
     * Return the value for the serviceName attribute for the
     * @javax.jws.WebService annotation.
     * @return
     */

    public String getWebServiceServiceName() {

        // Tries in order: the service's own WSDL service name for reflective callbacks, the
        // callback service class's WSDL service name, the callback service held by processInfo,
        // and finally packageName plus className when that last lookup throws, e.g. on a null
        // along the chain.
        if(useEightOneCallbackMethods())
            return this.serviceClass.getWsdlServiceName().getLocalPart();

        ServiceClass cbsc = this.serviceClass.getCallbackServiceClass();
        if (cbsc != null) {
            QName cbWsdlServiceName = cbsc.getWsdlServiceName();
            if (cbWsdlServiceName != null) {
                return cbWsdlServiceName.getLocalPart();
            }
        }
        try {
            return this.processInfo.getJsCallbackService().getWsdlService().getName().getLocalPart();
        }
        catch(Exception e) {
            System.err.println("Error occurred when trying to obtain service name from callback service. Using default.");
            return this.packageName + "." + this.className;
        }
    }


    /*
     * .jws
     */
    public String methodName(Object method) {
        if (method instanceof JsMethod) {
            return ((JsMethod)method).getMethodName();
        }
        else {
            return ((Method)method).getName();
        }
    }

    public String methodName(JsMethod method) {
        // Picked at compile time when the caller's static type is JsMethod; the Object overload
        // gives the same result for a JsMethod through instanceof.
        return method.getMethodName();
    }

    public String returnStatement(Object method) {
        // Emits the return for a generated body that holds the result in an Object named _retVal:
        // primitives are unboxed, e.g. "int" gives "return ((Integer)_retVal).intValue();", other
        // types get a plain cast, and void gives an empty string.
        String methodReturnStr = "";

        String type = getReturnType(method);

        if (!type.equals("void")) {
            if ( type.equals( "int")  ) {
                methodReturnStr = "return ((Integer)_retVal).intValue();";
            } else if (type.equals("float")) {
                methodReturnStr = "return ((Float)_retVal).floatValue();";
            } else if ( type.equals("long")) {
                methodReturnStr = "return ((Long)_retVal).longValue();";
            } else if ( type.equals("double")) {
                methodReturnStr = "return ((Double)_retVal).doubleValue();";
            } else if ( type.equals("short")) {
                methodReturnStr = "return ((Short)_retVal).shortValue();";
            } else if ( type.equals("byte")) {
                methodReturnStr = "return ((Byte)_retVal).byteValue();";
            } else if ( type.equals("char")) {
                methodReturnStr = "return ((Character)_retVal).charValue();";
            } else if (type.equals("boolean")) {
                methodReturnStr = "return ((Boolean)_retVal).booleanValue();";
            } else {
                methodReturnStr = "return (" + type + ") _retVal;";
            }
        }

        return methodReturnStr;
    }

    public String computeEventDescriptor(Object method) {
        // Builds control class, "$Callback.", method name and a JVM-style descriptor, e.g.
        // onDone(int, java.lang.String) returning void on control p.Ctl gives
        // "p.Ctl$Callback.onDone(ILjava/lang/String;)V".
        if (method instanceof JsMethod )
            return computeEventDescriptorJsMethod( (JsMethod) method);
        else
            return computeEventDescriptorMethod( (Method) method);
    }
    /**
    * Compute the event descriptor for the specified method.
    * @param method
    * @return
    */
    private String computeEventDescriptorJsMethod(JsMethod method) {

        // Types here come from JsTypeBase strings after cleanUpType, so a nested type
        // a.Outer$Inner is written La/Outer/Inner; whereas the reflective path below keeps the $.
        StringBuilder sb = new StringBuilder();
        sb.append(this.serviceControlClassName);
        sb.append("$Callback.");

        sb.append(method.getMethodName());

        JsParameterType[] parms = method.getArguments();
        sb.append("(");
        if (parms != null) {
            for (int i=0; i<parms.length; i++) {
                appendTypeSig(sb, parms[i], null);
            }
        }
        sb.append(")");

        appendTypeSig(sb, method.getReturnType(), null);

        return sb.toString();
    }

    private String computeEventDescriptorMethod(Method method) {

       // Passes Class objects so appendTypeSig can rebuild binary nested names, e.g.
       // Lp/Outer$Inner; for p.Outer.Inner.
       StringBuilder sb = new StringBuilder();
       sb.append(this.serviceControlClassName);
       sb.append("$Callback.");

       sb.append(method.getName());

       Class[] parms = method.getParameterTypes();
       sb.append("(");
       if (parms != null) {
           for (int i=0; i<parms.length; i++) {
               appendTypeSig(sb, null, parms[i]);
           }
       }
       sb.append(")");

       appendTypeSig(sb, null, method.getReturnType());

       return sb.toString();
   }

    /**
     * Create the throw clause
     * @param method
     * @return
     */
    public String getThrowsClause(Object method) {
        // e.g. faults A and B give "throws A,B" with no space after the comma; a method with no
        // faults gives an empty string.
        if ( method instanceof JsMethod )
            return getThrowsClauseJsMethod((JsMethod) method);
           else
              return getThrowsClauseMethod((Method) method);
    }

    private String getThrowsClauseJsMethod(JsMethod method) {
        assert method != null : "method is null!";

        // JsMethod faults are named by their JSR-109 mapping exception class rather than by a WSDL
        // fault name.
        JsFault[] faults = method.getFaults();
        if (faults != null && faults.length>=1) {
            StringBuilder sb = new StringBuilder();
            sb.append("throws ");
            int idx = 0;
            for (JsFault fault : faults) {
                if (idx > 0)
                    sb.append(",");
                sb.append(fault.getJsr109MappingFileExceptionClass());
                idx++;
            }
            return sb.toString();
        }
        else
            return "";
    }

    private String getThrowsClauseMethod(Method method) {
        assert method != null : "method is null!";

        // Reflective exception types use canonical names after cleanUpType, in declaration order.
        Class[] faults = method.getExceptionTypes();

        if (faults != null && faults.length>=1) {
            StringBuilder sb = new StringBuilder();
            sb.append("throws ");
            int idx = 0;
            for (Class fault : faults) {
                if (idx > 0)
                    sb.append(",");
                sb.append(cleanUpType(fault.getCanonicalName()));
                idx++;
            }
            return sb.toString();
        }
        else
            return "";
    }

    public String getCheckForExceptionsSnippet(Object method, String exName) {
        // Emits one indented line per declared fault that rethrows exName cast to that type, e.g.
        // exName "e" and fault p.MyEx give "    if (e instanceof p.MyEx) throw (p.MyEx) e;"; tests
        // run in declaration order, so the first matching type wins.
        if ( method instanceof JsMethod )
            return getCheckForExceptionsSnippetJsMethod((JsMethod) method, exName);
        else
            return getCheckForExceptionsSnippetMethod((Method) method, exName);
    }

    private String getCheckForExceptionsSnippetJsMethod(JsMethod method, String exName) {
        // These asserts only run with assertions enabled; without them a null exName is written
        // into the generated code as "null".
        assert method != null : "method is null!";
        assert exName != null : "exName is null!";

        JsFault[] faults = method.getFaults();
        if (faults != null && faults.length>=1) {
             StringBuilder sb = new StringBuilder();
             for (JsFault fault : faults) {
                 String className = fault.getJsr109MappingFileExceptionClass();
                 sb.append("    if (" + exName + " instanceof " + className +
                     ") throw (" + className + ") " + exName + ";\n");
             }
             return sb.toString();
         }
         else
             return "";
    }

    private String getCheckForExceptionsSnippetMethod(Method method, String exName) {
         assert method != null : "method is null!";
         assert exName != null : "exName is null!";

         Class[] faults = method.getExceptionTypes();
         if (faults != null && faults.length>=1) {
              StringBuilder sb = new StringBuilder();
              for (Class fault : faults) {
                  String className = fault.getCanonicalName();
                  sb.append("    if (" + exName + " instanceof " + className +
                      ") throw (" + className + ") " + exName + ";\n");
              }
              return sb.toString();
          }
          else
              return "";
     }

    private void appendTypeSig(StringBuilder sb, JsTypeBase type, Class typeClass) {
        // A non-null type is used and typeClass ignored; otherwise typeClass is read. One
        // descriptor is appended: primitives become single letters (long J, boolean Z, void V),
        // anything else L plus the slash-separated name plus a semicolon.
        String className = null;
        if ( type != null ) {
            className = type.getType();
            className = cleanUpType( className );
        } else {
            StringBuffer cb = new StringBuffer();
            Class enclosing;
            // Walks outward through enclosing classes, prefixing each inner simple name with $ and
            // finally the top-level canonical name, so p.Outer.Inner becomes p.Outer$Inner.
            for ( Class current = typeClass; current != null; current = enclosing ) {
                enclosing = current.getEnclosingClass();
                if ( enclosing == null ) {
                    cb.insert( 0, current.getCanonicalName() );
                } else {
                    cb.insert( 0, "$" + current.getSimpleName() );
                }
            }
            className = cb.toString();
        }
        // Only the first [ is looked at and a single [ is emitted before the element type, e.g.
        // java.lang.String[] gives [Ljava/lang/String; and int[] gives [I.
        int arrayIdx = className.indexOf("[");
        if (arrayIdx > -1) {
            sb.append("[");
            className = className.substring(0, arrayIdx);
        }

        if (className.equals("void")) {
            sb.append("V");
        }
        else if (className.equals("int")) {
            sb.append("I");
        }
        else if (className.equals("float")) {
            sb.append("F");
        }
        else if (className.equals("long")) {
           sb.append("J");
        }
        else if (className.equals("double")) {
           sb.append("D");
        }
        else if (className.equals("char")) {
           sb.append("C");
        }
        else if (className.equals("boolean")) {
           sb.append("Z");
        }
        else if (className.equals("short")) {
            sb.append("S");
        }
        else if (className.equals("byte")) {
            sb.append("B");
        }
        else  {
                 className = className.replace('.', '/');
                 sb.append("L" + className + ";");
             }
    }


    /**
     * Set the ProcessInfo
     * @param info
     */
    public void setProcessInfo(ProcessInfo info) {
        this.processInfo = info;
    }

    public String parameterObjectList(Object method) throws ScriptException {
        // Produces the comma-separated argument expressions passed as Objects, using the names
        // that arguments() declares ("_" plus parameter name for JsMethod, arg plus index for
        // Method), so the two must stay in step.
        if ( method instanceof JsMethod )
            return parameterObjectListJsMethod((JsMethod) method);
         else
            return parameterObjectListMethod((Method) method);
    }

    private String parameterObjectListJsMethod(JsMethod method) {
        StringBuilder paramArray = new StringBuilder();
        JsParameterType[] parameters = method.getArguments();
        if (parameters != null && parameters.length>0) {
            for (int i=0; i<parameters.length; i++) {
                JsParameterType param = parameters[i];
                String objectRep = getArgAsObject(param.getType(), "_" + param.getParamName());

                if (i > 0)
                    paramArray.append(",");
                paramArray.append(objectRep);
            }
        }

        return paramArray.toString();
    }

    private String parameterObjectListMethod(Method method) {
         StringBuilder paramArray = new StringBuilder();
         Class[] parameters = method.getParameterTypes();
         if (parameters != null && parameters.length>0) {
             for (int i=0; i<parameters.length; i++) {
                 Class param = parameters[i];
                 String objectRep = getArgAsObject(param.getCanonicalName(), "arg" + i);

                 if (i > 0)
                     paramArray.append(",");
                 paramArray.append(objectRep);
             }
         }

         return paramArray.toString();
     }

    private String getArgAsObject(String className, String paramName) {
        // A null type name gives an empty string for that argument.
        if (className == null)
            return "";

        StringBuilder sb = new StringBuilder();

        // Primitives are wrapped in their box types, e.g. ("int", "arg0") gives "new
        // java.lang.Integer(arg0)"; reference types and arrays such as "int[]" pass the name
        // through unchanged.
        if (className.equals("int")) {
           sb.append("new java.lang.Integer(" + paramName + ")");
        }
        else if ( className.equals("float")) {
            sb.append("new java.lang.Float(" + paramName + ")");
        }
        else if ( className.equals("long")) {
            sb.append("new java.lang.Long(" + paramName + ")");
        }
        else if ( className.equals("double")) {
              sb.append("new java.lang.Double(" + paramName + ")");
        }
        else if ( className.equals("char")) {
            sb.append("new java.lang.Character(" + paramName + ")");
        }
        else if ( className.equals("boolean")) {
            sb.append("new java.lang.Boolean(" + paramName + ")");
        }
        else if ( className.equals("short")) {
            sb.append("new java.lang.Short(" + paramName + ")");
        }
        else if ( className.equals("byte")) {
            sb.append("new java.lang.Byte(" + paramName + ")");
        }
        else {
            sb.append(paramName);
        }

        return sb.toString();
    }

    protected boolean useHttps() {
        return useHttps;
    }

    public void setUseHttps(boolean value)
       {
           this.useHttps = value;
    }

    /**
     * Process the endpoints and return the annotation that should be used
     * for this service.
     * @return
     * @throws ScriptException
     */
    protected String getTransportAnnotation() throws ScriptException {

        ServiceClass cbServiceClass = this.serviceClass.getCallbackServiceClass();


        // Without a callback service class, reflective callbacks fall back to the service class
        // itself and otherwise no transport annotation is emitted.
        if(cbServiceClass == null)
        {
              if(!useEightOneCallbackMethods())
                    return "";

              cbServiceClass = this.serviceClass;
        }


        // One annotation per distinct transport among the encountered ports, in the set's
        // iteration order; an HTTP transport also adds one HTTPS annotation, so two HTTP ports and
        // one JMS port give HTTP, HTTPS and JMS annotations.
        Set encounteredPorts = cbServiceClass.getEncounteredPorts();

        StringBuilder sb = new StringBuilder();
        HashSet protocolCovered = new HashSet();
        Iterator ports = encounteredPorts.iterator();
        while( ports.hasNext() )
        {
            QName port = (QName) ports.next();
            cbServiceClass.getPortProtocol(port);
            String transportProtocol = cbServiceClass.getPortTransport(port);

            if ( protocolCovered.contains(transportProtocol) ) {
                continue;
            }
            else
                protocolCovered.add( transportProtocol );

            sb.append( generateCompleteWLTransportAnnotationForProtocol(transportProtocol, this.serviceClass));

            if (ServiceControlUtils.isTransportProtocolHttp(transportProtocol) )
            {
                // also add a transport annotation for the secure https port
                String httpsProtocol = "https";

                if ( !protocolCovered.contains(httpsProtocol) )  {
                    protocolCovered.add( httpsProtocol );
                    sb.append( generateCompleteWLTransportAnnotationForProtocol(httpsProtocol, this.serviceClass));
                }
            }
        }

        return sb.toString();
    }

    /**
         * Generate a complete transport annotation
         * @param transportProtocol
         * @return
         */
    private String generateCompleteWLTransportAnnotationForProtocol(String transportProtocol, ServiceClass serviceClass) throws ScriptException
    {
        StringBuilder sb = new StringBuilder();
        // e.g. className "Cb", suffix "X", no context path from either source and qualified class
        // name "p.Ctl" give the transport annotation followed by (portName="CbXPort",
        // serviceUri="p/CtlCcbX") and a newline.
        String portNameSuffix = ServiceControlUtils.
                        getCallbackTransportPortNameSuffix(transportProtocol);
        String protocolAnnot = getTransportAnnotationString(transportProtocol);
        String portName =  className + portNameSuffix + "Port";
        sb.append(protocolAnnot);
        sb.append("(portName=\"");
        sb.append(portName);
        sb.append("\"");

        // The service class's callback context path wins; the value from setContextPath is only a
        // fallback, and backslashes in the chosen path become slashes.
        String contextPath = serviceClass.getCallbackEndpointContextPath();
        if(contextPath == null || contextPath.trim().length()<1)
           contextPath = this.getContextPath();

        if(contextPath != null && contextPath.trim().length()>0)
        {
          contextPath = contextPath.replace('\\', '/');
          sb.append(", contextPath=\"");
          sb.append(contextPath);
          sb.append("\"");
        }

        String serviceUri = serviceClass.getCallbackEndpointServiceURI();
        if(serviceUri == null || serviceUri.trim().length() < 1)
        {
            // The default URI is the qualified class name plus "Ccb" with dots and backslashes
            // turned into slashes, e.g. "p.Ctl" gives "p/CtlCcb".
            serviceUri = serviceClass.getQualifiedClassName() + "Ccb";
            serviceUri = serviceUri.replace('.', '/');
            serviceUri = serviceUri.replace('\\', '/');

        }
        sb.append(", serviceUri=\"");
        sb.append(serviceUri);
        // The suffix is appended to configured and default URIs alike, so transports with
        // different suffixes get different service URIs.
        if(portNameSuffix != null)
        {
            sb.append(portNameSuffix);
        }
        sb.append("\"");

        // JMS annotations also carry the service class's callback queue name.
        if (ServiceControlUtils.isTransportProtocolJms(transportProtocol)) {
            sb.append(", queue=\"");
            sb.append(serviceClass.getCallbackJmsQueue());
            sb.append("\"");
        }

        sb.append(")\n");
        return sb.toString();
    }

    private String getTransportAnnotationString(String transportProtocol) throws ScriptException
    {
        // HTTP is tested first, then HTTPS, then JMS; any other transport string stops generation
        // with a ScriptException.
        if (ServiceControlUtils.isTransportProtocolHttp(transportProtocol) )
        {
            return "@weblogic.jws.WLHttpTransport";
        }
        else if (ServiceControlUtils.isTransportProtocolHttps(transportProtocol) )
        {
            return "@weblogic.jws.WLHttpsTransport";
        } else if (ServiceControlUtils.isTransportProtocolJms(transportProtocol) ) {
            return "@weblogic.jws.WLJmsTransport";
        }
        else
        {
            throw new ScriptException("Unknown transport protocol: " + transportProtocol);
        }
    }

    /**
     * Return a wsdl location that can be used for wsdl info.
     * @return
     */
    protected String getWsdlLocationInfo()
    {
         boolean generate81BindingTypes = serviceClass.getUseWLW81BindingTypes();

         // Only emitted when 8.1 binding types are in use; the path is cut to its last segment,
         // e.g. "wsdl/x/Svc.wsdl" gives ", wsdlLocation="Svc.wsdl"".
         if ( !generate81BindingTypes )
            return "";

         String wsdlLocation = serviceClass.getWsdlPathRelativeToJcx();
         if ( wsdlLocation == null || wsdlLocation.trim().length()<1)
            return "";
         int pos = wsdlLocation.lastIndexOf('/');
         if(pos > -1)
           wsdlLocation = wsdlLocation.substring(pos+1);

         return ", wsdlLocation=\"" + wsdlLocation.trim() + "\"";
    }

    /**
     * Emit the annotation illustrating that we wish to use 81 binding types
     * @return
     */
    protected String getUse81BindingTypesAnnotation() {
        // Emitted when either 8.1 binding types are requested or reflective callbacks are in use;
        // both annotations come together, each on its own line.
        if(!serviceClass.getUseWLW81BindingTypes() && !useEightOneCallbackMethods())
            return "";

        return "@weblogic.jws.wlw.UseWLW81BindingTypes\n" +
               "@weblogic.jws.wlw.WLW81CallbackJWS\n";
    }

    /**
     * Get the class level soap bindings annotation.
     * @return
     */
    protected String getClassSoapBindingsAnnotation() throws ScriptException {
        ServiceClass svcClass = this.serviceClass.getCallbackServiceClass();
        // Reflective callbacks fall back to the service class; otherwise a missing callback
        // service class stops generation.
        if (svcClass == null)
        {
            if(useEightOneCallbackMethods())
                svcClass = this.serviceClass;
            else
               throw new ScriptException( "Could not find callback service class for " + this.serviceClass.getServiceRefName());
        }

        new ArrayList();
        String soapStyle = svcClass.getDefaultSoapStyle();
        String soapUse = svcClass.getDefaultSoapUse();
        StringBuilder soapStyleAnnMember =new StringBuilder("javax.jws.soap.SOAPBinding.Style.");
        StringBuilder soapUseAnnMember = new StringBuilder("javax.jws.soap.SOAPBinding.Use.");
        StringBuilder soapParameterStyleAnnMember =new StringBuilder();

        // Only "rpc" selects RPC; any other or null style is treated as document/literal, and only
        // document style carries a parameterStyle member. For rpc a null use means encoded, as the
        // method annotations default it.
        if ("rpc".equals(soapStyle)) {
            soapStyleAnnMember.append("RPC");
            if ("encoded".equals(soapUse) || soapUse == null) {
                soapUseAnnMember.append( "ENCODED");
            }
            else
                soapUseAnnMember.append("LITERAL");
        }
        else
        {
            soapStyleAnnMember.append("DOCUMENT");
            soapUseAnnMember.append("LITERAL");
            soapParameterStyleAnnMember.append(", parameterStyle = javax.jws.soap.SOAPBinding.ParameterStyle.");
            if (svcClass.isDefaultParameterStyleWrapped()) {
                soapParameterStyleAnnMember.append("WRAPPED");
            }
            else
                soapParameterStyleAnnMember.append( "BARE");
        }

        //then lets check if we have any of the SOAP12 bindings with in the wsdl
        String soap12binding = "";
        // A SOAP 1.2 protocol on HTTP or JMS among the encountered protocols adds the SOAP12
        // Binding annotation on its own line after SOAPBinding.
        Set encounteredProtocols = svcClass.getEncounteredProtocols();
        if(encounteredProtocols.contains(Protocol.HTTP_SOAP12)
                || encounteredProtocols.contains(Protocol.JMS_SOAP12)
               )
            soap12binding = "\n@weblogic.jws.Binding(weblogic.jws.Binding.Type.SOAP12)";


        // e.g. style "rpc" with use "literal" gives "@javax.jws.soap.SOAPBinding(style =
        // javax.jws.soap.SOAPBinding.Style.RPC, use = javax.jws.soap.SOAPBinding.Use.LITERAL)".
        return "@javax.jws.soap.SOAPBinding(style = " + soapStyleAnnMember.toString() + ", use = "+ soapUseAnnMember.toString() + soapParameterStyleAnnMember.toString() + ")" + soap12binding;

    }
    /*
     * .java
     */
    protected String getMethodSoapBindingsAnnotation(Object method) throws ScriptException
    {

        // A null method is rejected before dispatch; reflective methods always get an empty
        // string.
        if(method == null)
            throw new ScriptException("Method is null!");

        if (method instanceof JsMethod)
            return getMethodSoapBindingsAnnotationJsMethod((JsMethod)method);
        else
            return "";
    }

    /**
     * Get the annotations that need to be applied directly to this method.
     * @return
     */
    private String getMethodSoapBindingsAnnotationJsMethod(JsMethod jsmethod) throws ScriptException {
        // Unlike the class-level annotation, this path has no fallback to the service class, so a
        // missing callback service class always throws.
        ServiceClass svcClass = this.serviceClass.getCallbackServiceClass();
        if (svcClass == null)
            throw new ScriptException( "Could not find callback service class for " + this.serviceClass.getServiceRefName());


        ServiceMethod method = svcClass.getServiceMethodForOperationName(jsmethod.getOperationName());
        if(method == null)
            throw new ScriptException( "Could not find operation " + jsmethod.getOperationName() + " for callback service " + svcClass.getServiceRefName());
        String defSoapStyle = svcClass.getDefaultSoapStyle();
        String defSoapUse = svcClass.getDefaultSoapUse();
        ArrayList annotations = new ArrayList();
        // A missing default use is derived from the default style: rpc means encoded, anything
        // else literal, matching how the class-level annotation reads it.
        if (defSoapUse == null) {
            if ( "rpc".equals(defSoapStyle)) {
                defSoapUse = "encoded";
            }
            else
                defSoapUse = "literal";
        }

        String soapStyle = method.getSoapStyle();
        String soapUse = method.getSoapUse();

        // Only a method whose style or use differs from the class defaults gets annotations, e.g.
        // defaults document/literal and a method rpc/literal give the RPC LITERAL weblogic
        // SOAPBinding; the method's style and use are dereferenced here, so both must be non-null.
        if (!soapStyle.equals( defSoapStyle ) || !soapUse.equals(defSoapUse)) {
            if ( soapStyle.equals("rpc")) {
                if (soapUse.equals("literal")) {
                    annotations.add("@weblogic.jws.soap.SOAPBinding(style = javax.jws.soap.SOAPBinding.Style.RPC, use " +
                        "= javax.jws.soap.SOAPBinding.Use.LITERAL)");
                } else {
                    annotations.add("@weblogic.jws.soap.SOAPBinding(style = javax.jws.soap.SOAPBinding.Style.RPC, use" +
                        " = javax.jws.soap.SOAPBinding.Use.ENCODED)");
                }
            }
            else if (soapUse.equals("literal")) {
                String pStyle = "WRAPPED";
                if (!method.isWrapped()) {
                    pStyle="BARE";
                }
                annotations.add("@weblogic.jws.soap.SOAPBinding(style = javax.jws.soap.SOAPBinding.Style.DOCUMENT, " +
                    "use = javax.jws.soap.SOAPBinding.Use.LITERAL, parameterStyle = javax.jws.soap.SOAPBinding" +
                    ".ParameterStyle."+pStyle+")");
            } else {
                // Any method style other than rpc with a use other than literal ends here, and the
                // message always reports it as document/encoded.
                throw new ScriptException( "ServiceMethod " + method.getName() + " on ServiceClass " + svcClass.getQualifiedClassName() + " has style attribute set to \"" + "document" + "\" and use attribute set to \"" + "encoded" + "\". This combination is not supported.");
            }

            // The SOAP12 Binding is only considered for methods that already differ from the
            // defaults; the method's enabled protocols are the map's keys.
            Map enabledProtocolMap = method.getEnabledProtocols();
            if ( enabledProtocolMap != null )
            {
                Set enabledProtocols = enabledProtocolMap.keySet();

                if ( enabledProtocols.contains(Protocol.HTTP_SOAP12) ||
                    enabledProtocols.contains(Protocol.JMS_SOAP12) ) {
                    annotations.add("@weblogic.jws.Binding(weblogic.jws.Binding.Type.SOAP12)");
                }

            }

        }

        // Each collected annotation ends with a newline, and a method matching the defaults gives
        // an empty string.
        StringBuffer sb = new StringBuffer();

        Iterator it = annotations.iterator();
        while (it.hasNext()) {
            String s = (String)it.next();
            sb.append((s + "\n"));
        }

        return sb.toString();

    }

    public Method[] getEightOneCallbackMethods() {
        return this.eightOneCallbackMethods;
    }

    public void setEightOneCallbackMethods(Method[] eightOneCallbackMethods)
    {
        this.eightOneCallbackMethods = eightOneCallbackMethods;
    }




    private WsdlParsingUtils.ParameterAndReturnValueNames getArgumentNamesWithReturnFromWsdl(String operationName, boolean isWrapped) throws ScriptException {
        // Parses only when no WsdlService was set; definitions from processInfo are preferred,
        // otherwise the WSDL is loaded through the context class loader from the service class's
        // project-relative path.
        if(wsdlService == null) {
            String wsdlPath = null;
            InputStream inputStream = null;
            try {

                QName service = serviceClass.getWsdlServiceName();
                WsdlDefinitions defs = processInfo.getWsdlDefs();
                if (defs == null) {
                    wsdlPath = serviceClass.getWsdlPathRelativeToProj();

                    inputStream = Thread.currentThread().
                            getContextClassLoader().getResourceAsStream(wsdlPath);
                    defs = WsdlFactory.getInstance().parse(new InputSource(inputStream));
                }
                // The lookup result goes into a local of the same name, so the wsdlService field
                // keeps its value.
                WsdlService wsdlService = defs.getService(service);
                if(wsdlService == null) {
                    throw new ScriptException("Could not find wsdl serice: " + serviceClass.getWsdlServiceName() + " in wsdl " + wsdlPath);
                }
                if(sts == null) {
                    sts = WsdlParsingUtils.schemaTypeSysteForWsdlService(wsdlService);
                }
                // The operation is looked up by the Java method name passed in, and the result is
                // returned as is, including null.
                return WsdlParsingUtils.getParameterAndReturnNamesFor(wsdlService, operationName, sts, isWrapped, true);
            }
            catch(Exception wsdle) {
                // Catching Exception also catches the ScriptException thrown above for a missing
                // service, which is rewrapped with the stack trace text; wsdlPath is null in the
                // message when processInfo supplied the definitions.
                wsdle.printStackTrace();
                final StringWriter sw = new StringWriter(  );
                final PrintWriter pw = new PrintWriter( sw );
                wsdle.printStackTrace(pw);
                pw.close(  );
                throw new ScriptException("Could not process wsdl! " + wsdlPath + ":" + sw.toString());
            } finally {
                // The stream is only opened when the WSDL is loaded from a resource, and errors
                // while closing it are ignored.
                if(inputStream != null) {
                    try {
                        inputStream.close();
                    } catch(Exception e) {

                    }
                }
            }

        }
        // Reached only when a WsdlService was set, so callers always get null in that case.
        return null;
    }
}
