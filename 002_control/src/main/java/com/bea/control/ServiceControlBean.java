/*
 * Exposes a ServiceControl implementation through a control bean by forwarding each ServiceControl
 * interface method to the object returned by ensureControl. Each forwarding method packs its
 * arguments into an array, calls preInvoke, calls the target, then calls postInvoke in a finally
 * block with the result and any throwable. A static initializer resolves the reflective Method
 * handles and their parameter names once per class load, and getParameterNames serves those names.
 * The remaining methods read or set annotation-backed properties through PropertyKey constants,
 * and getPropertyMapCache hands back one static map shared by every instance.
 */
package com.bea.control;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.BaseProperties;
import org.apache.beehive.controls.api.properties.PropertyKey;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.w3c.dom.Element;

import weblogic.wsee.jws.Protocol;

/**
 * Control bean that wraps calls to a ServiceControl implementation.
 */
public class ServiceControlBean extends ControlBean implements ServiceControl
{
    // The properties for the Service control
    public static final PropertyKey ControlImplementationKey = 
        new PropertyKey(BaseProperties.class, "controlImplementation");
    /**
     * Each key pairs an annotation type with one of its member names. In this class only the
     * ControlImplementation key and the three WSDL keys are read or written, through
     * getControlProperty and setControlProperty.
     */
    public static final PropertyKey CallbackJmsQueueValueKey = 
        new PropertyKey(ServiceControl.CallbackJmsQueue.class, "value");
    public static final PropertyKey LocationUrlsKey = 
        new PropertyKey(ServiceControl.Location.class, "urls");
    public static final PropertyKey OperationNameValueKey = 
        new PropertyKey(ServiceControl.OperationName.class, "value");
    public static final PropertyKey EndpointMethodNameValueKey = 
        new PropertyKey(ServiceControl.EndpointMethodName.class, "value");
    public static final PropertyKey PoliciesValueKey = 
        new PropertyKey(ServiceControl.Policies.class, "value");
    public static final PropertyKey PolicyUriKey = 
        new PropertyKey(ServiceControl.Policy.class, "uri");
    public static final PropertyKey PolicyDirectionKey = 
        new PropertyKey(ServiceControl.Policy.class, "direction");
    /**
     * WSDLPathKey, WSDLResourcePathKey and WSDLServiceKey all use the WSDL annotation type and
     * differ only by member name. That name is what tells the three getters further down apart.
     */
    public static final PropertyKey WSDLPathKey = 
        new PropertyKey(ServiceControl.WSDL.class, "path");
    public static final PropertyKey WSDLResourcePathKey = 
        new PropertyKey(ServiceControl.WSDL.class, "resourcePath");
    public static final PropertyKey WSDLServiceKey = 
        new PropertyKey(ServiceControl.WSDL.class, "service");
    public static final PropertyKey SOAPBindingStyleKey = 
        new PropertyKey(ServiceControl.SOAPBinding.class, "style");
    public static final PropertyKey SOAPBindingUseKey = 
        new PropertyKey(ServiceControl.SOAPBinding.class, "use");
    public static final PropertyKey SOAPBindingParameterStyleKey = 
        new PropertyKey(ServiceControl.SOAPBinding.class, "parameterStyle");
    public static final PropertyKey TypesJarNameJarNameKey = 
        new PropertyKey(ServiceControl.TypesJarName.class, "jarName");
    public static final PropertyKey HandlerOperationKey = 
        new PropertyKey(ServiceControl.Handler.class, "operation");
    public static final PropertyKey HandlerFileKey = 
        new PropertyKey(ServiceControl.Handler.class, "file");
    public static final PropertyKey ConversationPhaseKey = 
        new PropertyKey(ServiceControl.Conversation.class, "phase");
        /**
         * Reflective handles for the ServiceControl methods, assigned exactly once in the static
         * block. Each forwarding method passes its handle to preInvoke and postInvoke so the
         * inherited hooks know which operation is running. The same handles are the keys of
         * methodParamMap.
         */
        static final Method setClientCertMethod;
        static final Method getProtocolMethod;
        static final Method setConversationIDMethod;
        static final Method setServerMessageCertMethod;
        static final Method setWsdlPortMethod;
        static final Method resetMethod;
        static final Method getStubMethod;
        static final Method getInputHeadersMethod;
        static final Method setTimeoutMethod;
        /**
         * The numeric suffix marks the overload's parameter count: this is the three-String
         * setTruststore, and setTruststore2Method is the two-String one. The keystore pair below
         * follows the same naming.
         */
        static final Method setTruststore3Method;
        static final Method getMessageUsernameMethod;
        static final Method getMessagePasswordMethod;
        static final Method setProtocolMethod;
        static final Method getUsernameMethod;
        static final Method getPasswordMethod;
        static final Method setIncludeXsiTypeMethod;
        static final Method getWsdlPortMethod;
        static final Method setTruststore2Method;
        static final Method setClientMessageCertMethod;
        static final Method setEndpointAddressMethod;
        static final Method useClientKeySSLMethod;
        static final Method setOutputHeadersMethod;
        static final Method setEndPointMethod;
        static final Method getConversationIDMethod;
        static final Method includeXsiTypeMethod;
        static final Method getEndpointAddressMethod;
        static final Method setKeystore2Method;
        static final Method setUsernameMethod;
        static final Method setMessageUsernameMethod;
        static final Method setPasswordMethod;
        static final Method getEndPointMethod;
        static final Method getTimeoutMethod;
        static final Method setKeystore3Method;
        static final Method setMessagePasswordMethod;
        /**
         * Maps each resolved Method to its parameter names in declaration order, with an empty
         * array for methods that take no arguments. It is static, so all instances share it, and
         * it is filled only inside the static initializer.
         */
        static HashMap<Method,String[]> methodParamMap = new HashMap<Method,String[]>();

        /**
         * Runs once when the class is initialized. Every final Method field must be definitely
         * assigned here, so any lookup that fails ends initialization through the catch block
         * instead of leaving a field unset.
         */
        static
        {
            try
            {
                // Each lookup is followed at once by a put of the names for that same handle. The
                // names are listed in the same order as the Class array, for example "alias" then
                // "password" for the two String parameters.
                setClientCertMethod = ServiceControl.class.getMethod("setClientCert",new Class[] {String.class,String.class});
                methodParamMap.put(setClientCertMethod,new String[] {"alias","password"});
                getProtocolMethod = ServiceControl.class.getMethod("getProtocol",new Class[] {});
                methodParamMap.put(getProtocolMethod,new String[] {});
                setConversationIDMethod = ServiceControl.class.getMethod("setConversationID",new Class[] {String.class});
                methodParamMap.put(setConversationIDMethod,new String[] {"conversationID"});
                setServerMessageCertMethod = ServiceControl.class.getMethod("setServerMessageCert",new Class[] {X509Certificate.class});
                methodParamMap.put(setServerMessageCertMethod,new String[] {"cert"});
                setWsdlPortMethod = ServiceControl.class.getMethod("setWsdlPort",new Class[] {QName.class});
                methodParamMap.put(setWsdlPortMethod,new String[] {"wsdlPortName"});
                resetMethod = ServiceControl.class.getMethod("reset",new Class[] {});
                methodParamMap.put(resetMethod,new String[] {});
                getStubMethod = ServiceControl.class.getMethod("getStub",new Class[] {});
                methodParamMap.put(getStubMethod,new String[] {});
                getInputHeadersMethod = ServiceControl.class.getMethod("getInputHeaders",new Class[] {});
                methodParamMap.put(getInputHeadersMethod,new String[] {});
                // Integer.TYPE is the primitive int class, so the lookup matches setTimeout(int).
                // Passing Integer.class would look for a different signature and throw
                // NoSuchMethodException.
                setTimeoutMethod = ServiceControl.class.getMethod("setTimeout",new Class[] {Integer.TYPE});
                methodParamMap.put(setTimeoutMethod,new String[] {"timeout"});
                // setTruststore is overloaded, so the Class array alone picks the overload. Here
                // three Strings select the variant that also takes a store type.
                setTruststore3Method = ServiceControl.class.getMethod("setTruststore",new Class[] {String.class,String.class,String.class});
                methodParamMap.put(setTruststore3Method,new String[] {"location","password","type"});
                getMessageUsernameMethod = ServiceControl.class.getMethod("getMessageUsername",new Class[] {});
                methodParamMap.put(getMessageUsernameMethod,new String[] {});
                getMessagePasswordMethod = ServiceControl.class.getMethod("getMessagePassword",new Class[] {});
                methodParamMap.put(getMessagePasswordMethod,new String[] {});
                setProtocolMethod = ServiceControl.class.getMethod("setProtocol",new Class[] {Protocol.class});
                methodParamMap.put(setProtocolMethod,new String[] {"protocol"});
                getUsernameMethod = ServiceControl.class.getMethod("getUsername",new Class[] {});
                methodParamMap.put(getUsernameMethod,new String[] {});
                getPasswordMethod = ServiceControl.class.getMethod("getPassword",new Class[] {});
                methodParamMap.put(getPasswordMethod,new String[] {});
                // Boolean.TYPE matches the primitive boolean parameter; useClientKeySSL below is
                // resolved the same way.
                setIncludeXsiTypeMethod = ServiceControl.class.getMethod("setIncludeXsiType",new Class[] {Boolean.TYPE});
                methodParamMap.put(setIncludeXsiTypeMethod,new String[] {"value"});
                getWsdlPortMethod = ServiceControl.class.getMethod("getWsdlPort",new Class[] {});
                methodParamMap.put(getWsdlPortMethod,new String[] {});
                // Two Strings select the setTruststore overload without a type argument, so this
                // handle differs from setTruststore3Method.
                setTruststore2Method = ServiceControl.class.getMethod("setTruststore",new Class[] {String.class,String.class});
                methodParamMap.put(setTruststore2Method,new String[] {"location","password"});
                setClientMessageCertMethod = ServiceControl.class.getMethod("setClientMessageCert",new Class[] {String.class,String.class});
                methodParamMap.put(setClientMessageCertMethod,new String[] {"alias","password"});
                setEndpointAddressMethod = ServiceControl.class.getMethod("setEndpointAddress",new Class[] {String.class});
                methodParamMap.put(setEndpointAddressMethod,new String[] {"url"});
                useClientKeySSLMethod = ServiceControl.class.getMethod("useClientKeySSL",new Class[] {Boolean.TYPE});
                methodParamMap.put(useClientKeySSLMethod,new String[] {"b"});
                // Element[].class is the array type, matching a method that takes one array
                // parameter rather than separate Element arguments.
                setOutputHeadersMethod = ServiceControl.class.getMethod("setOutputHeaders",new Class[] {Element[].class});
                methodParamMap.put(setOutputHeadersMethod,new String[] {"headers"});
                setEndPointMethod = ServiceControl.class.getMethod("setEndPoint",new Class[] {URL.class});
                methodParamMap.put(setEndPointMethod,new String[] {"url"});
                getConversationIDMethod = ServiceControl.class.getMethod("getConversationID",new Class[] {});
                methodParamMap.put(getConversationIDMethod,new String[] {});
                includeXsiTypeMethod = ServiceControl.class.getMethod("includeXsiType",new Class[] {});
                methodParamMap.put(includeXsiTypeMethod,new String[] {});
                getEndpointAddressMethod = ServiceControl.class.getMethod("getEndpointAddress",new Class[] {});
                methodParamMap.put(getEndpointAddressMethod,new String[] {});
                // The two-String setKeystore overload. setKeystore3Method, resolved near the end
                // of this block, is the variant that adds a type.
                setKeystore2Method = ServiceControl.class.getMethod("setKeystore",new Class[] {String.class,String.class});
                methodParamMap.put(setKeystore2Method,new String[] {"location","password"});
                setUsernameMethod = ServiceControl.class.getMethod("setUsername",new Class[] {String.class});
                methodParamMap.put(setUsernameMethod,new String[] {"username"});
                setMessageUsernameMethod = ServiceControl.class.getMethod("setMessageUsername",new Class[] {String.class});
                methodParamMap.put(setMessageUsernameMethod,new String[] {"username"});
                setPasswordMethod = ServiceControl.class.getMethod("setPassword",new Class[] {String.class});
                methodParamMap.put(setPasswordMethod,new String[] {"password"});
                getEndPointMethod = ServiceControl.class.getMethod("getEndPoint",new Class[] {});
                methodParamMap.put(getEndPointMethod,new String[] {});
                getTimeoutMethod = ServiceControl.class.getMethod("getTimeout",new Class[] {});
                methodParamMap.put(getTimeoutMethod,new String[] {});
                setKeystore3Method = ServiceControl.class.getMethod("setKeystore",new Class[] {String.class,String.class,String.class});
                methodParamMap.put(setKeystore3Method,new String[] {"location","password","type"});
                setMessagePasswordMethod = ServiceControl.class.getMethod("setMessagePassword",new Class[] {String.class});
                methodParamMap.put(setMessagePasswordMethod,new String[] {"password"});
            }
            catch (NoSuchMethodException e)
            {
                // ServiceControl is missing a method with the exact name and parameter types
                // requested above. The class then fails to load with this error, and any later use
                // reports NoClassDefFoundError.
                throw new ExceptionInInitializerError(e);
            }
        }

    /**
     * Registers ServiceControl.class as the control interface with ControlBean. The context, field
     * name and property map are passed through unchanged.
     */
    public ServiceControlBean(ControlBeanContext beanContext, String fieldName, PropertyMap props)
    {
        super(beanContext,fieldName,props,ServiceControl.class);
    }

    /** Default constructor */
    public ServiceControlBean()
    {
        // Delegates with a null context, a null field name and a null property map.
        this(null,null,null);
    }

    /**
     * Lets a subclass supply its own control interface class instead of ServiceControl.class. It
     * still inherits the forwarding methods and the parameter-name lookup.
     */
    protected ServiceControlBean(ControlBeanContext beanContext, String fieldName, PropertyMap props, Class ctrlClass)
    {
        super(beanContext,fieldName,props,ctrlClass);
    }

    /**
     * Answers from the static map first, so the names fixed at class initialization win. For
     * example, setKeystore3Method gives {"location","password","type"}. Any Method not in the map,
     * such as one declared only by a subclass interface, falls back to the inherited lookup.
     */
    protected String[] getParameterNames(Method m) {
        if (methodParamMap.containsKey(m)) {
            return methodParamMap.get(m);
        } else {
            return super.getParameterNames(m);
        }
    }

    /**
     * Forwards to the target's setClientCert. The pattern shown here is shared by every forwarding
     * method that follows, which differ mainly in argument count, return handling and the declared
     * checked exception.
     */
    public void setClientCert(String alias, String password)
    {
    // Stays null for void methods, so postInvoke always receives null as the result here.
    Object rv = null;
    // The arguments in declaration order, matching the names registered for setClientCertMethod.
    // preInvoke and postInvoke receive the same array instance.
    Object[] argArray = new Object[2];
    argArray[0] = alias;
    argArray[1] = password;
    Throwable thrown = null;
    // Called before the try block, so a failure here propagates directly and never reaches
    // preInvoke or postInvoke.
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      // Sits inside the try block, so an exception thrown by the hook itself is also recorded in
      // thrown and still followed by postInvoke.
      preInvoke(setClientCertMethod,argArray);
    target.setClientCert(alias,password);
    }
    catch (Throwable t)
    {
      // Recorded before rethrowing so the finally block can report the failure to postInvoke.
      thrown = t;
      // Errors and unchecked exceptions propagate unchanged. Any other throwable is checked and
      // cannot be declared by this method, so it is wrapped in UndeclaredThrowableException.
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      // Runs on success and on failure alike, after either the normal return or the rethrow in the
      // catch block.
      postInvoke(setClientCertMethod,argArray,rv,thrown);
    }
    }

    /**
     * Returns the target's protocol. The value is both returned to the caller and reported to
     * postInvoke.
     */
    public Protocol getProtocol()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    Protocol retval = null;
    try
    {
      preInvoke(getProtocolMethod,argArray);
    retval = target.getProtocol();
      // Assigned only after the target call returns normally. On any failure, postInvoke sees rv
      // as null together with the non-null thrown value.
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getProtocolMethod,argArray,rv,thrown);
    }
    // Reached only when no exception was thrown, because the catch block always rethrows.
    return retval;
    }

    /**
     * Forwards the conversation ID as the single element of the argument array.
     */
    public void setConversationID(String conversationID)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = conversationID;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setConversationIDMethod,argArray);
    target.setConversationID(conversationID);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setConversationIDMethod,argArray,rv,thrown);
    }
    }

    /**
     * Forwards the certificate object. The argument array holds the same reference that the target
     * receives.
     */
    public void setServerMessageCert(X509Certificate cert)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = cert;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setServerMessageCertMethod,argArray);
    target.setServerMessageCert(cert);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setServerMessageCertMethod,argArray,rv,thrown);
    }
    }

    /**
     * Forwards a QName. Its single slot lines up with the name "wsdlPortName" in methodParamMap.
     */
    public void setWsdlPort(QName wsdlPortName)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = wsdlPortName;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setWsdlPortMethod,argArray);
    target.setWsdlPort(wsdlPortName);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setWsdlPortMethod,argArray,rv,thrown);
    }
    }

    /**
     * No-argument forwarding method. A zero-length array is still passed, so the hooks never
     * receive a null argument array.
     */
    public void reset()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      // Even without arguments, reset is bracketed by the hooks like every other forwarded call.
      preInvoke(resetMethod,argArray);
    target.reset();
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(resetMethod,argArray,rv,thrown);
    }
    }

    /**
     * The only forwarding method that declares a checked exception, ServiceControlException, which
     * changes the catch chain below.
     */
    public Stub getStub()
        throws ServiceControlException    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    Stub retval = null;
    try
    {
      preInvoke(getStubMethod,argArray);
    retval = target.getStub();
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      // Recorded before the type checks, so postInvoke sees the original throwable whichever
      // branch rethrows it.
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else if (t instanceof ServiceControlException)
        throw (ServiceControlException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getStubMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Returns the target's header array as is. postInvoke receives the same array reference as the
     * caller.
     */
    public Element[] getInputHeaders()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    Element[] retval = null;
    try
    {
      preInvoke(getInputHeadersMethod,argArray);
    // The returned array is stored without copying, so changes made through it by a hook would be
    // visible to the caller.
    retval = target.getInputHeaders();
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getInputHeadersMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Forwards the int timeout to the target.
     */
    public void setTimeout(int timeout)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    // The int is autoboxed to an Integer so it fits in the Object array. The target call below
    // still uses the primitive value.
    argArray[0] = timeout;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setTimeoutMethod,argArray);
    target.setTimeout(timeout);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setTimeoutMethod,argArray,rv,thrown);
    }
    }

    /**
     * Three-argument setTruststore overload, which also passes a store type.
     */
    public void setTruststore(String location, String password, String type)
    {
    Object rv = null;
    Object[] argArray = new Object[3];
    argArray[0] = location;
    argArray[1] = password;
    argArray[2] = type;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      // Must use setTruststore3Method. The two-argument handle would register a mismatch between
      // the handle's parameter names and the three-element array.
      preInvoke(setTruststore3Method,argArray);
    target.setTruststore(location,password,type);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setTruststore3Method,argArray,rv,thrown);
    }
    }

    /**
     * Returns the target's message-level username and reports it as rv.
     */
    public String  getMessageUsername()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    String retval = null;
    try
    {
      preInvoke(getMessageUsernameMethod,argArray);
    retval = target.getMessageUsername();
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getMessageUsernameMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Returns the target's message-level password, which is also passed to postInvoke as rv.
     */
    public String  getMessagePassword()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    String retval = null;
    try
    {
      preInvoke(getMessagePasswordMethod,argArray);
    retval = target.getMessagePassword();
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getMessagePasswordMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Forwards the Protocol value unchanged.
     */
    public void setProtocol( Protocol protocol)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = protocol;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setProtocolMethod,argArray);
    target.setProtocol(protocol);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setProtocolMethod,argArray,rv,thrown);
    }
    }

    /**
     * Returns the target's username and reports it as rv.
     */
    public String  getUsername()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    String retval = null;
    try
    {
      preInvoke(getUsernameMethod,argArray);
    retval = target.getUsername();
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getUsernameMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Returns the target's password. Like the other getters returning an object, it assigns rv
     * inside the try block.
     */
    public String  getPassword()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    String retval = null;
    try
    {
      preInvoke(getPasswordMethod,argArray);
    retval = target.getPassword();
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getPasswordMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Forwards the boolean flag.
     */
    public void setIncludeXsiType(boolean value)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    // Autoboxed to Boolean for the argument array.
    argArray[0] = value;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setIncludeXsiTypeMethod,argArray);
    target.setIncludeXsiType(value);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setIncludeXsiTypeMethod,argArray,rv,thrown);
    }
    }

    /**
     * Returns the target's WSDL port QName.
     */
    public QName  getWsdlPort()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    QName retval = null;
    try
    {
      preInvoke(getWsdlPortMethod,argArray);
    retval = target.getWsdlPort();
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getWsdlPortMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Two-argument setTruststore overload, without a type.
     */
    public void setTruststore(String location, String password)
    {
    Object rv = null;
    Object[] argArray = new Object[2];
    argArray[0] = location;
    argArray[1] = password;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      // Uses setTruststore2Method, whose registered names are {"location","password"}, matching
      // this two-element array.
      preInvoke(setTruststore2Method,argArray);
    target.setTruststore(location,password);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setTruststore2Method,argArray,rv,thrown);
    }
    }

    /**
     * Forwards the alias and password for the message-level client certificate, in that order.
     */
    public void setClientMessageCert(String alias, String password)
    {
    Object rv = null;
    Object[] argArray = new Object[2];
    argArray[0] = alias;
    argArray[1] = password;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setClientMessageCertMethod,argArray);
    target.setClientMessageCert(alias,password);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setClientMessageCertMethod,argArray,rv,thrown);
    }
    }

    /**
     * Forwards the endpoint as a String. setEndPoint further down is a separate operation taking a
     * URL.
     */
    public void setEndpointAddress(String url)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = url;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setEndpointAddressMethod,argArray);
    target.setEndpointAddress(url);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setEndpointAddressMethod,argArray,rv,thrown);
    }
    }

    /**
     * Forwards the flag. Its parameter is registered under the name "b" in methodParamMap.
     */
    public void useClientKeySSL(boolean b)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = b;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(useClientKeySSLMethod,argArray);
    target.useClientKeySSL(b);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(useClientKeySSLMethod,argArray,rv,thrown);
    }
    }

    /**
     * Forwards the header array.
     */
    public void setOutputHeaders(Element[] headers)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    // The whole array is stored as one element, so the hooks see a single argument of type
    // Element[], not one entry per header.
    argArray[0] = headers;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setOutputHeadersMethod,argArray);
    target.setOutputHeaders(headers);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setOutputHeadersMethod,argArray,rv,thrown);
    }
    }

    /**
     * Forwards a URL, with its own Method handle separate from setEndpointAddress.
     */
    public void setEndPoint(URL url)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = url;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setEndPointMethod,argArray);
    target.setEndPoint(url);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setEndPointMethod,argArray,rv,thrown);
    }
    }

    /**
     * Returns the target's conversation ID and reports it as rv.
     */
    public String  getConversationID()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    String retval = null;
    try
    {
      preInvoke(getConversationIDMethod,argArray);
    retval = target.getConversationID();
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getConversationIDMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Primitive-returning getter. Unlike the getters that return an object, it fills rv in the
     * finally block.
     */
    public boolean  includeXsiType()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    // Starts at false so the finally block has a defined value even when the target call fails.
    boolean retval = false;
    try
    {
      preInvoke(includeXsiTypeMethod,argArray);
    retval = target.includeXsiType();
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      // Boxing here means postInvoke always receives a Boolean. After a failure this is
      // Boolean.FALSE, the initial value, not null.
      rv = (Object) retval;
      postInvoke(includeXsiTypeMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Returns the target's endpoint address as a String.
     */
    public String  getEndpointAddress()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    String retval = null;
    try
    {
      preInvoke(getEndpointAddressMethod,argArray);
    retval = target.getEndpointAddress();
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getEndpointAddressMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Two-argument setKeystore overload, without a type.
     */
    public void setKeystore(String location, String password)
    {
    Object rv = null;
    Object[] argArray = new Object[2];
    argArray[0] = location;
    argArray[1] = password;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      // Uses setKeystore2Method so the hooks see the two-name list {"location","password"}.
      preInvoke(setKeystore2Method,argArray);
    target.setKeystore(location,password);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setKeystore2Method,argArray,rv,thrown);
    }
    }

    /**
     * Forwards the username to the target.
     */
    public void setUsername(String username)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = username;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setUsernameMethod,argArray);
    target.setUsername(username);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setUsernameMethod,argArray,rv,thrown);
    }
    }

    /**
     * Forwards the message-level username. Its parameter name "username" is registered in
     * methodParamMap.
     */
    public void setMessageUsername(String username)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = username;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setMessageUsernameMethod,argArray);
    target.setMessageUsername(username);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setMessageUsernameMethod,argArray,rv,thrown);
    }
    }

    /**
     * Forwards the password to the target.
     */
    public void setPassword(String password)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = password;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setPasswordMethod,argArray);
    target.setPassword(password);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setPasswordMethod,argArray,rv,thrown);
    }
    }

    /**
     * Returns the target's endpoint URL, the counterpart of setEndPoint.
     */
    public URL  getEndPoint()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    URL retval = null;
    try
    {
      preInvoke(getEndPointMethod,argArray);
    retval = target.getEndPoint();
      rv = (Object) retval;
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(getEndPointMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Primitive-returning getter that uses the same finally-block boxing as includeXsiType.
     */
    public int  getTimeout()
    {
    Object rv = null;
    Object[] argArray = new Object[0];
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    // Initialized to 0 so that, after a failure, postInvoke receives Integer 0 rather than null.
    int retval = 0;
    try
    {
      preInvoke(getTimeoutMethod,argArray);
    retval = target.getTimeout();
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      // Autoboxes the int. On success this is the target's timeout; on failure it is the initial
      // 0.
      rv = (Object) retval;
      postInvoke(getTimeoutMethod,argArray,rv,thrown);
    }
    return retval;
    }

    /**
     * Three-argument setKeystore overload, which also passes a store type.
     */
    public void setKeystore(String location, String password, String type)
    {
    Object rv = null;
    Object[] argArray = new Object[3];
    argArray[0] = location;
    argArray[1] = password;
    argArray[2] = type;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      // Uses setKeystore3Method, matching the three-element array and the names
      // {"location","password","type"}.
      preInvoke(setKeystore3Method,argArray);
    target.setKeystore(location,password,type);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setKeystore3Method,argArray,rv,thrown);
    }
    }

    /**
     * Forwards the message-level password. It is the last forwarding method and follows the same
     * hook pattern.
     */
    public void setMessagePassword(String password)
    {
    Object rv = null;
    Object[] argArray = new Object[1];
    argArray[0] = password;
    Throwable thrown = null;
    ServiceControl target = (ServiceControl)ensureControl();
    try
    {
      preInvoke(setMessagePasswordMethod,argArray);
    target.setMessagePassword(password);
    }
    catch (Throwable t)
    {
      thrown = t;
      if (t instanceof Error)
        throw (Error)t;
      else if (t instanceof RuntimeException)
        throw (RuntimeException)t;
      else
        throw new UndeclaredThrowableException(t);
    }
    finally
    {
      postInvoke(setMessagePasswordMethod,argArray,rv,thrown);
    }
    }



    /**
     * Set the ControlImplementation property.
     */
    public synchronized void setControlImplementation(String value)
    {
        // Writes the value under ControlImplementationKey through the inherited property store.
        // The method is synchronized on this bean, so concurrent setters on the same instance run
        // one at a time.
        setControlProperty(ControlImplementationKey, value);
    }

    /** 
     * Returns the ControlImplementation property.
     */ 
    public String getControlImplementation()
    {
        // Reads the same key that setControlImplementation writes. The cast throws
        // ClassCastException if the stored value is not a String.
        return (String) getControlProperty(ControlImplementationKey);
    }



   
    /** 
     * Returns the WSDLPath property.
     */ 
    public String getWSDLPath()
    {
        // Reads the "path" member of the WSDL annotation and casts it to String.
        return (String) getControlProperty(WSDLPathKey);
    }

    /** 
     * Returns the WSDLResourcePath property.
     */ 
    public String getWSDLResourcePath()
    {
        // Reads the "resourcePath" member of the WSDL annotation.
        return (String) getControlProperty(WSDLResourcePathKey);
    }

    /** 
     * Returns the WSDLService property.
     */ 
    public String getWSDLService()
    {
        // Reads the "service" member of the WSDL annotation.
        return (String) getControlProperty(WSDLServiceKey);
    }

    // get the annotation cache for this control
    protected Map getPropertyMapCache()
    {
        // Returns the static annotCache, so every instance of this class gets the same map object
        // rather than a map of its own.
        return annotCache;
    }

	// construct the annotation cache
	private static HashMap annotCache = new HashMap();

    // Serialization version
    private static final long serialVersionUID = 1L;
}
