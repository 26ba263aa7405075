package org.apache.beehive.controls.system.jms;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.properties.PropertySet;

/**
 * A control that sends JMS messages. Each method of an extension interface sends its argument as one
 * message to the destination named by {@link Destination}, with the headers and properties its
 * annotations give and those set through this interface before the call.
 */
@ControlInterface(defaultBinding = "org.apache.beehive.controls.system.jms.impl.JMSControlImpl")
public interface JMSControl
{
    /** The headers that setHeader and setHeaders take. */
    public enum HeaderType { JMSType, JMSCorrelationID, JMSDeliveryMode, JMSExpiration, JMSPriority }

    /** The body of the message; Auto takes it from the argument's type. */
    public enum MessageType { Auto, Text, Bytes, Object, Map }

    /**
     * Read back by name when sent, so a value given through setHeader must be one of these or its
     * name, or valueOf throws.
     */
    public enum DeliveryMode { Persistent, NonPersistent }

    /** Auto takes the type of the destination object the JNDI name gives. */
    public enum DestinationType { Auto, Queue, Topic }

    /**
     * Mapped to the Session acknowledge constants; JMS ignores the mode when the session is
     * transacted.
     */
    public enum AcknowledgeMode { Auto, Client, DupsOk }

    /** The destination and the JNDI context it is found in. */
    @PropertySet(prefix = "Destination")
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.FIELD})
    public @interface Destination
    {
        // Required. It is looked up in the JNDI context built from the fields below, and an empty
        // name fails before the lookup.
        String sendJndiName();
        /** A correlation id for the messages sent, where none is given otherwise. */
        String sendCorrelationProperty() default "";
        // JNDI name of a ConnectionFactory; it is required and looked up like sendJndiName.
        String jndiConnectionFactory();
        // Queue or Topic makes acquire fail when the looked-up object is not of that kind.
        DestinationType sendType() default DestinationType.Auto;
        // When true, each send is committed on its own before the call returns.
        boolean transacted() default true;
        AcknowledgeMode acknowledgeMode() default AcknowledgeMode.Auto;
        // An empty value leaves its key out of the JNDI environment, so the JNDI defaults apply.
        String jndiContextFactory() default "";
        String jndiProviderURL() default "";
        String jndiUsername() default "";
        String jndiPassword() default "";
    }

    /**
     * Forces the body type of the method's message.
     */
    @PropertySet(prefix = "Message")
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Message
    {
        MessageType value() default MessageType.Auto;
    }

    /** One message property: its value is read as the given type. */
    @PropertySet(prefix = "Property")
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface PropertyValue
    {
        String name();
        String value();
        /**
         * A primitive is widened to its wrapper, whose static valueOf(String) parses value:
         * int.class with "3" gives Integer 3. A type without such a method fails at send.
         */
        Class type() default String.class;
    }

    @PropertySet(prefix = "Properties")
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Properties
    {
        PropertyValue[] value();
    }

    @PropertySet(prefix = "Priority")
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Priority
    {
        /**
         * Passed to the producer's send as given; JMS priorities run from 0 to 9.
         */
        int value();
    }

    @PropertySet(prefix = "Type")
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Type
    {
        String value();
    }

    @PropertySet(prefix = "CorrelationId")
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface CorrelationId
    {
        String value();
    }

    /** Time to live, in milliseconds. */
    @PropertySet(prefix = "Expiration")
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Expiration
    {
        /**
         * 0 means the message never expires.
         */
        long value();
    }

    @PropertySet(prefix = "Delivery")
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Delivery
    {
        DeliveryMode value();
    }

    /**
     * Null before the resource is acquired and after it is released.
     */
    public javax.jms.Destination getDestination() throws ControlException;

    public javax.jms.Session getSession() throws ControlException;

    public javax.jms.Connection getConnection() throws ControlException;

    /** A header for the next message sent. */
    public void setHeader(HeaderType type, Object value);

    /** Headers for the next message sent, keyed by HeaderType or its name. */
    public void setHeaders(Map headers);

    /** A property for the next message sent. */
    public void setProperty(String name, Object value);

    /**
     * Added in the map's own order; a name set earlier is replaced.
     */
    public void setProperties(Map properties);
}
