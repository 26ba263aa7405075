package com.bea.control;

import com.bea.control.callbacks.MessageBufferFailure;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;

import org.apache.beehive.controls.api.bean.AnnotationMemberTypes;
import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.properties.PropertySet;
import org.w3c.dom.Element;

import weblogic.wsee.jws.Protocol;

/**
 * The ServiceControl provides access to a web service running on the local
 * machine or available remotely. This interface is implemented by a control
 * implementation that functions as a proxy to the service using the service's
 * WSDL to configure itself at runtime.
 */

@ControlInterface(defaultBinding="com.bea.control.servicecontrol.impl.ServiceControlImpl",
        checkerClass = ServiceControlChecker.class)
public interface ServiceControl extends ExternalCallbackTarget
{
        /**
         * Set the conversation id. For use when implementing the
         * MessageBufferFailure callback to reliableInvoke a service in a
         * conversation.
         *
         * @param conversationID to assign to the control
         */
        public void setConversationID(String conversationID);

        /**
         * Get the ConversationID that has been set on the control, if any.
         */
        public String getConversationID();

    /**
     * Set the protocol of the call. Possible values are
     * weblogic.wsee.jws.Protocol.HTTP or weblogic.wsee.jws.Protocol.HTTPS
     *
     * @param protocol
     */
    public void setProtocol(Protocol protocol);


    /**
     * Get the protocol of the call.
     *
     */
    public Protocol getProtocol();


    /**
     * Must be set to true if SSL requires that the client send a certificate to the server
     * and the client is to send the server certificate specified in the client keystore file
     */
    public void useClientKeySSL(boolean useClientCertForSSL);
    
    /**
     * Sets the location and password for the client key and truststore.
     */
    public void setKeystore(String storePath, String password, String keyPassword);

    /**
     * Overload of setKeystore that takes no separate key password.
     */
    public void setKeystore(String storePath, String password);

    /**
     * Sets the location and passwords of the truststore. The overload below takes no key password.
     */
    public void setTruststore(String storePath, String password, String keyPassword);
    public void setTruststore(String storePath, String password);

    /**
     * Set the certificate alias and password used if the client must send client cert
     * @param alias
     * @param keyPassword
     */
    public void setClientCert(String alias, String keyPassword);

    /**
     * Set the endpoint address for the service.
     *
     * @param addr URL of the service
     */
    public void setEndPoint(URL addr);
   
    
    /**
     * Same as getEndPoint()
     *
     * @return URL of the previously set endpoint address for the service
     * 
     */
    public String getEndpointAddress();

    /**
     * Set the endpoint address for the service. It performs the same
     * function as setEndPoint.
     *
     * @param addr URL of the service
     */
    public void setEndpointAddress(String addr);

    /**
     * Get the URL endpoint address of the service.
     *
     * @return URL of the previously set endpoint address for the service
     */
    public URL getEndPoint();


    /**
     * Specify the wsdl:port used to make the calls.
     * @param wsdlPort
     */
    public void setWsdlPort(QName wsdlPort);
    
    /**
     * Return the wsdl:port used to make the calls.
     * @return wsdlport
     */
    public QName getWsdlPort();
    
    
    /**
     * Set username for the client to use when making a service
     * method call.
     *
     * @param username
     */
    public void setUsername(String username);

    /**
     * Set password for the client to use when making a service
     * method call.
     *
     * @param password
     */
    public void setPassword(String password);

    /**
     * Retrieve the username set with setUsername().
     *
     * @return username
     */
    public String getUsername();

    /**
     * Retrieve the password set with setPassword().
     *
     * @return password
     */
    public String getPassword();


    /**
     * Set the username to use for the client signature WS-Security
     * @param messageUsername
     */
    public void setMessageUsername(String messageUsername);

    /**
     * Set the password to use for the client signature WS-Security
     * @param messagePassword
     */
    public void setMessagePassword(String messagePassword);

    /**
     * Get the username for the client signature WS-Security
     * @return the username to use
     */
    public String getMessageUsername();

    /**
     * Get the password for the client signature WS-Security
     * @return the password to use
     */
    public String getMessagePassword();

    /**
     * Message context property for client signature, must contain client cert alias
     * @param alias
     * @param keyPassword
     */
    public void setClientMessageCert(String alias, String keyPassword);

    /**
     * Message context property for client signature encryption, must contain alias for server
     * signing certificate
     * @param cert
     */
    public void setServerMessageCert(X509Certificate cert);

    /**
     * Returns the SOAP headers on the input side. The headers sent to the service are set
     * separately, through setOutputHeaders.
     */
    public Element[] getInputHeaders();

    /**
     * Set any SOAP headers that should be sent to the service.
     * @param outputHeaders The headers
     */
    public void setOutputHeaders(Element[] outputHeaders);

    /**
     * Set the timeout for service calls of this Service Control. This setting
     * overrides the control-implementation's default.
     *
     * @param milliseconds timeout in milliseconds
     */
    public void setTimeout(int milliseconds);

    /**
     * Returns the per-call timeout setting for the Service Control.
     */
    public int getTimeout();

    /**
     * Clear all settings on this Service Control, leaving it in a "virgin" state.
     */
    public void reset();

    /**
     * Returns the includeXsiType flag.
     */
    public boolean includeXsiType();

    /**
     * Sets the includeXsiType flag.
     *
     * @param flag
     */
    public void setIncludeXsiType(boolean flag);

    /**
     * Returns a JAX-RPC stub for the service, or throws ServiceControlException.
     */
    public Stub getStub()
        throws ServiceControlException;

    /**
     * Describes the SOAP binding (style, use and parameter style) of the service.
     */
    @PropertySet(prefix = "SOAPBinding", hasSetters = false, optional = true, externalConfig = false)
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.METHOD})
    public @interface SOAPBinding
    {
        // If style is not given, the binding is document style.
        Style style() default Style.DOCUMENT;

        // If use is not given, it is literal. With the other two defaults, an unannotated binding
        // is document/literal wrapped.
        Use use() default Use.LITERAL;

        // DEFAULT is a constant of its own, so writing DEFAULT is a different value from leaving
        // this member at WRAPPED.
        ParameterStyle parameterStyle() default ParameterStyle.WRAPPED;

        // The values match the WSDL SOAP binding style attribute, "document" or "rpc".
        public enum Style
        {
            DOCUMENT, RPC
        }

        // The values match the WSDL SOAP body use attribute, "literal" or "encoded".
        public enum Use
        {
            LITERAL, ENCODED
        }

        // BARE and WRAPPED are the two document-style parameter styles. DEFAULT is listed
        // alongside them as a separate choice.
        public enum ParameterStyle
        {
            BARE, WRAPPED, DEFAULT
        }
    }

    /**
     * Defines a register handler to processes
     */
    @Target({ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    @PropertySet(prefix = "Handler", hasSetters = false, optional = true, externalConfig = false)
    public @interface Handler
    {
        /**
         * Gets the list of operation names to which the handler should be applied.
         *
         * @return the list of operation names
         */
        String[] operation() default {""};

        /**
         * Gets the optional file name where the given handler applies.
         *
         * @return the file name
         */
        String file() default "";
    }

    /**
     * Adds no methods of its own. A control's callbacks are exactly those inherited from
     * MessageBufferFailure, which setConversationID refers to when a call is retried inside a
     * conversation.
     */
    public interface Callback extends MessageBufferFailure
    {
    }


     /**
     * This annotation indicates that generated WS-Policy annotations will not explicitly set wrapping options.
     *
     * @deprecated No longer required.
     */
    @PropertySet(prefix = "ExplicitWrapping", hasSetters = false, optional = true, externalConfig = false)
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @Deprecated
    public @interface ExplicitWrapping
    {}

    /**
     * This annotation can be used to specify the name of the SOAP message types jar.
     *
     * @deprecated No longer used.
     */
    @PropertySet(prefix = "TypesJarName", hasSetters = false, optional = true, externalConfig = false)
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    @Deprecated
    public @interface TypesJarName
    {
        /**
         * Has no default, so every use of TypesJarName must give jarName.
         */
        String jarName();
    }


    /**
     * Specifies that a JMS endpoint will use SOAP 1.2. Used on an endpoint class only.
     */
    @PropertySet(prefix = "JmsSoap12Protocol", hasSetters = false, optional = true, externalConfig = false)
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JmsSoap12Protocol
    {
    }

    /**
     * Specifies that a JMS endpoint will use SOAP protocol. Used on an endpoint class only.
     */
    @PropertySet(prefix = "JmsSoapProtocol", hasSetters = false, optional = true, externalConfig = false)
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface JmsSoapProtocol
    {
    }

    /**
     * Specifies that an HTTP endpoint will use SOAP 1.2. Used on an endpoint class only.
     */
    @PropertySet(prefix = "HttpSoap12Protocol", hasSetters = false, optional = true, externalConfig = false)
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface HttpSoap12Protocol
    {
    }

    /**
     * Specifies that an HTTP endpoint will use SOAP 1.1. Used on an endpoint class only.
     */
    @PropertySet(prefix = "HttpSoapProtocol", hasSetters = false, optional = true, externalConfig = false)
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface HttpSoapProtocol
    {
    }

    /**
     * Specifies the WSDL file that defines the endpoint. Exactly one of path() or
     * resourcePath() must be specified.
     */
    @PropertySet(prefix = "WSDL", hasSetters = false, optional = false, externalConfig = false)
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface WSDL
    {
        /**
         * The path of the WSDL file relative to the package where the service control is defined.
         * Mutually exclusive with resourcePath().
         *
         * @return Path to a local WSDL file
         */
        @AnnotationMemberTypes.FilePath
        String path() default "";

        /**
         * The resource path of the WSDL file. This is intended for WSDLs that can
         * only be resource loaded. Mutually exclusive with path().
         *
         * @return Relative resource path of WSDL file
         */
        String resourcePath() default "";

        /**
         * Define a specific service name in the WSDL document, for the cases when that document
         * defines more than one service and a specific one is wanted.
         *
         * @return Optional service name in the WSDL document.
         */
        String service() default "";
    }

    /**
     * Specifies a URI for a WS-Policy attachment.
     */
    @PropertySet(prefix = "Policy", hasSetters = false, optional = true, externalConfig = true)
    @Target({ElementType.METHOD, ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Policy
    {
        // Has no default, so every Policy must give a uri.
        String uri();

        // Applies the policy in both directions unless inbound or outbound is chosen.
        Direction direction() default Direction.both;
    }

    /**
     * Defines array of policies to be specified on method or class level of JWS controls and pages
     */
    @PropertySet(prefix = "Policies", hasSetters = false, optional = true, externalConfig = true)
    @Target({ElementType.METHOD, ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Policies
    {
        // Policy is not marked repeatable, so it can appear only once on a method or type. This
        // container lets one element carry several policies.
        Policy[] value();
    }

    /**
     * Identifies the method name on an endpoint service class.
     * Examples:
     * <code>
     *    <pre>@ServiceControl.EndpointMethodName("echo")</pre>
     *    public String echoMe(String input){....}
     * </code>
     */

    @PropertySet(prefix = "EndpointMethodName", hasSetters = false, optional = true, externalConfig = false)
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)

    public @interface EndpointMethodName
    {
        // Required. It names the method on the endpoint class, which may differ from the Java
        // method name, as with echo and echoMe in the example.
        String value();
    }

    /**
     * Identifies the operation on an endpoint service class or a portType defined in wsdl.
     * Examples:
     * <code>
     *    <pre>@ServiceControl.OperationName("GOOG")</pre>
     *    public StockQuote getLatestQuote(String xmlid){....}
     * </code>
     */
    @PropertySet(prefix = "OperationName", hasSetters = false, optional = true, externalConfig = false)
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface OperationName
    {
        // Required. It names the operation the annotated method maps to.
        String value();
    }

    /**
     * Specifies one or more URLs for an XML file with properties that will be mapped to a ServiceControl.
     */
    @PropertySet(prefix = "Location", hasSetters = false, optional = true, externalConfig = true)
    @Target({ElementType.TYPE, ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Location
    {
        // Defaults to an empty array, so urls may be left out.
        String[] urls() default {};
    }


    /**
     * Specifies the JMS queue used for callbacks.
     */
    @PropertySet(prefix = "CallbackJmsQueue", hasSetters = false, optional = true, externalConfig = false)
    @Target({ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CallbackJmsQueue
    {
        // Required. It names the queue that receives callbacks.
        String value();
    }

    /**
     *  Marks the phase of a conversation that an operation belongs to.
     */
    @PropertySet(prefix = "Conversation", hasSetters = false, optional = true, externalConfig = false)
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Conversation
    {
         // Has no default, so every annotated operation must state its phase.
         Phase phase();

         // An operation either opens a conversation, continues an open one, or ends it.
         public enum Phase
         {
             START, CONTINUE, FINISH
         }
    }





    /**
     * The constants are lower case, so annotations refer to them as Direction.both,
     * Direction.inbound and Direction.outbound. Policy.direction defaults to both.
     */
    public enum Direction { both, inbound, outbound }
}
