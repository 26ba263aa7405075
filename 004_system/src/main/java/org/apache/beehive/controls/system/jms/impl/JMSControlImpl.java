/*
 * Implements the JMS control. onAcquire reads the @Destination property set, looks up the
 * connection factory and destination in JNDI, and opens a connection and session; onRelease closes
 * the connection and clears all three fields. invoke turns one extension-method call into one
 * message. It picks the body type and gathers headers from the destination's correlation property,
 * the method's annotations and those set through setHeader or setHeaders, then adds the annotated
 * and set properties. It sends through a short-lived producer and commits when the session is
 * transacted. Headers and properties set through the interface wait in shared maps until the next
 * successful send clears them, and invoke needs onAcquire to have run first because it uses
 * session and destination.
 */
package org.apache.beehive.controls.system.jms.impl;

import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlImplementation;
import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ResourceContext;
import org.apache.beehive.controls.system.jms.JMSControl;

/**
 * Opens the connection and session on acquire and closes them on release; each extension method sends
 * its argument as one message.
 */
@ControlImplementation
public class JMSControlImpl implements JMSControl, Extensible, Serializable
{
    /**
     * Supplies the control-level and method-level property sets that onAcquire and invoke read.
     */
    @org.apache.beehive.controls.api.context.Context
    ControlBeanContext context;

    /**
     * The resource context that JMSControlImplInitializer registers onAcquire and onRelease with.
     */
    @org.apache.beehive.controls.api.context.Context
    ResourceContext resourceContext;

    /**
     * Connection, session and destination are not serialized; they are null until onAcquire and
     * set back to null by onRelease.
     */
    private transient Connection connection;
    private transient Session session;
    private transient javax.jms.Destination destination;
    /**
     * Headers for the next send only; invoke applies them after the annotations so they win, and
     * clears them once the send succeeds.
     */
    private final Map<HeaderType, Object> headers = new HashMap<HeaderType, Object>();
    /**
     * Insertion order is kept, so properties are applied to the message in the order they were
     * set.
     */
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public void onAcquire()
    {
        // Without a Destination property set there is nothing to look up, so the error names the
        // control interface.
        Destination dest = context.getControlPropertySet(Destination.class);
        if (dest == null)
            throw new ControlException("No @Destination on " + context.getControlInterface().getName());
        // Only non-empty settings go into the environment, so an absent key leaves InitialContext
        // to its usual defaults for it.
        Hashtable<String, String> env = new Hashtable<String, String>();
        putIfSet(env, Context.INITIAL_CONTEXT_FACTORY, dest.jndiContextFactory());
        putIfSet(env, Context.PROVIDER_URL, dest.jndiProviderURL());
        putIfSet(env, Context.SECURITY_PRINCIPAL, dest.jndiUsername());
        putIfSet(env, Context.SECURITY_CREDENTIALS, dest.jndiPassword());
        try {
            InitialContext jndi = new InitialContext(env);
            // lookup rejects an empty name before asking JNDI, and that NamingException is turned
            // into the ControlException below.
            ConnectionFactory factory = (ConnectionFactory) lookup(jndi, dest.jndiConnectionFactory());
            destination = (javax.jms.Destination) lookup(jndi, dest.sendJndiName());
            // && binds tighter than ||, so this reads as (Queue and not a Queue) or (Topic and not
            // a Topic); Auto accepts any destination. The catch below does not handle this
            // ControlException, and no connection is open yet at this point.
            if (dest.sendType() == DestinationType.Queue && !(destination instanceof Queue)
                || dest.sendType() == DestinationType.Topic && !(destination instanceof Topic))
                throw new ControlException(dest.sendJndiName() + " is not a " + dest.sendType());
            // The connection is not started; JMS needs start only to receive, not to send.
            connection = factory.createConnection();
            // For a transacted session JMS ignores the acknowledge mode, so the mode matters only
            // when transacted is false.
            session = connection.createSession(dest.transacted(), acknowledgeMode(dest.acknowledgeMode()));
        } catch (NamingException | JMSException e) {
            // Closes a connection that was already opened when session creation fails, and clears
            // the fields before the error propagates.
            onRelease();
            throw new ControlException("Unable to open the JMS destination " + dest.sendJndiName(), e);
        }
    }

    private static Object lookup(InitialContext jndi, String name) throws NamingException
    {
        // A null or empty name fails here, so the caller's message names the destination rather
        // than a JNDI internal error.
        if (name == null || name.length() == 0)
            throw new NamingException("No JNDI name given");
        return jndi.lookup(name);
    }

    private static void putIfSet(Hashtable<String, String> env, String key, String value)
    {
        // Annotation strings default to "" and are never null, so empty means not set.
        if (value.length() > 0)
            env.put(key, value);
    }

    private static int acknowledgeMode(AcknowledgeMode mode)
    {
        // Auto, and any value not listed, maps to AUTO_ACKNOWLEDGE.
        switch (mode) {
            case Client: return Session.CLIENT_ACKNOWLEDGE;
            case DupsOk: return Session.DUPS_OK_ACKNOWLEDGE;
            default: return Session.AUTO_ACKNOWLEDGE;
        }
    }

    public void onRelease()
    {
        try {
            // Closing the connection also closes its session and producers under JMS.
            if (connection != null)
                connection.close();
        } catch (JMSException e) {
            throw new ControlException("Unable to close the JMS connection", e);
        } finally {
            // The fields are cleared even when close throws, so a later onAcquire starts from
            // nothing.
            connection = null;
            session = null;
            destination = null;
        }
    }

    /**
     * Returns null before onAcquire and after onRelease; the same holds for getSession and
     * getConnection.
     */
    public javax.jms.Destination getDestination() throws ControlException
    {
        return destination;
    }

    public Session getSession() throws ControlException
    {
        return session;
    }

    public Connection getConnection() throws ControlException
    {
        return connection;
    }

    public void setHeader(HeaderType type, Object value)
    {
        headers.put(type, value);
    }

    public void setHeaders(Map headers)
    {
        for (Object e : headers.entrySet()) {
            Object key = ((Map.Entry) e).getKey();
            // A key may be a HeaderType or its name, so "JMSType" becomes HeaderType.JMSType. An
            // unknown name makes valueOf throw IllegalArgumentException, leaving the entries
            // before it already set.
            setHeader(key instanceof HeaderType ? (HeaderType) key : HeaderType.valueOf(key.toString()), ((Map.Entry) e).getValue());
        }
    }

    public void setProperty(String name, Object value)
    {
        properties.put(name, value);
    }

    public void setProperties(Map properties)
    {
        // Same-named properties set earlier are replaced.
        this.properties.putAll(properties);
    }

    /**
     * Sends the argument as one message, with the method's headers and properties, then those set before
     * the call; a transacted session is committed.
     */
    public Object invoke(Method method, Object[] args) throws Throwable
    {
        // Only the first argument becomes the body; a call with no arguments sends a null body,
        // which messageType treats as Object.
        Object body = args == null || args.length == 0 ? null : args[0];
        javax.jms.Message msg = createMessage(messageType(method, body), body);

        Map<HeaderType, Object> h = new HashMap<HeaderType, Object>();
        // The control-wide correlation id goes in first, so a method's @CorrelationId put later
        // replaces it.
        String correlation = context.getControlPropertySet(Destination.class).sendCorrelationProperty();
        if (correlation.length() > 0)
            h.put(HeaderType.JMSCorrelationID, correlation);
        Priority priority = context.getMethodPropertySet(method, Priority.class);
        if (priority != null)
            h.put(HeaderType.JMSPriority, priority.value());
        Type type = context.getMethodPropertySet(method, Type.class);
        if (type != null)
            h.put(HeaderType.JMSType, type.value());
        CorrelationId cid = context.getMethodPropertySet(method, CorrelationId.class);
        if (cid != null)
            h.put(HeaderType.JMSCorrelationID, cid.value());
        Expiration expiration = context.getMethodPropertySet(method, Expiration.class);
        if (expiration != null)
            h.put(HeaderType.JMSExpiration, expiration.value());
        Delivery delivery = context.getMethodPropertySet(method, Delivery.class);
        if (delivery != null)
            h.put(HeaderType.JMSDeliveryMode, delivery.value());
        // Headers set through the interface replace the annotation values. For example,
        // @Priority(7) followed by setHeader(JMSPriority, 2) sends priority 2.
        h.putAll(headers);

        Properties props = context.getMethodPropertySet(method, Properties.class);
        if (props != null) {
            for (PropertyValue pv : props.value()) {
                // wrap turns a primitive into its box, so int.class becomes Integer and
                // Integer.valueOf("3") yields 3. String values are used as written, and any other
                // type needs a public static valueOf(String).
                Class<?> t = MethodType.methodType(pv.type()).wrap().returnType();
                msg.setObjectProperty(pv.name(), t == String.class ? pv.value() : t.getMethod("valueOf", String.class).invoke(null, pv.value()));
            }
        }
        // Properties set through the interface come after the annotated ones, so a shared name
        // takes the set value.
        for (Map.Entry<String, Object> p : properties.entrySet())
            msg.setObjectProperty(p.getKey(), p.getValue());

        // These JMS defaults are used for any header that neither an annotation nor the interface
        // gave.
        int mode = javax.jms.Message.DEFAULT_DELIVERY_MODE;
        int prio = javax.jms.Message.DEFAULT_PRIORITY;
        long ttl = javax.jms.Message.DEFAULT_TIME_TO_LIVE;
        // Values are read through toString, so Integer 7 and "7" give the same priority. Type and
        // correlation id go on the message, while priority, time to live and delivery mode go to
        // send, which overwrites those headers on the message.
        for (Map.Entry<HeaderType, Object> e : h.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case JMSType: msg.setJMSType(v.toString()); break;
                case JMSCorrelationID: msg.setJMSCorrelationID(v.toString()); break;
                case JMSPriority: prio = Integer.parseInt(v.toString()); break;
                // Time to live in milliseconds; send derives the message's expiration from it.
                case JMSExpiration: ttl = Long.parseLong(v.toString()); break;
                case JMSDeliveryMode:
                    // The value's text must be "Persistent" or "NonPersistent", the names of
                    // JMSControl.DeliveryMode.
                    mode = DeliveryMode.valueOf(v.toString()) == DeliveryMode.Persistent
                        ? javax.jms.DeliveryMode.PERSISTENT : javax.jms.DeliveryMode.NON_PERSISTENT;
                    break;
            }
        }

        // A new producer is made for each send and closed even when send throws.
        MessageProducer producer = session.createProducer(destination);
        try {
            producer.send(msg, mode, prio, ttl);
        } finally {
            producer.close();
        }
        // On a transacted session nothing is delivered until commit.
        if (session.getTransacted())
            session.commit();
        // The one-shot headers and properties are cleared only after a successful send and commit;
        // if either throws, they remain for the next call.
        headers.clear();
        properties.clear();
        // The sent message is returned only when the method's return type is Message or one of its
        // subtypes; otherwise the result is null.
        return javax.jms.Message.class.isAssignableFrom(method.getReturnType()) ? msg : null;
    }

    private MessageType messageType(Method method, Object body)
    {
        // A non-Auto @Message wins; otherwise the body's runtime type decides, and null or any
        // other type gives Object.
        Message m = context.getMethodPropertySet(method, Message.class);
        if (m != null && m.value() != MessageType.Auto)
            return m.value();
        if (body instanceof String)
            return MessageType.Text;
        if (body instanceof byte[])
            return MessageType.Bytes;
        if (body instanceof Map)
            return MessageType.Map;
        return MessageType.Object;
    }

    private javax.jms.Message createMessage(MessageType type, Object body) throws JMSException
    {
        switch (type) {
            case Text:
                // A non-String body sent as Text is sent as its toString.
                return session.createTextMessage(body == null ? null : body.toString());
            case Bytes:
                BytesMessage bytes = session.createBytesMessage();
                // A Bytes body must be a byte[].
                bytes.writeBytes((byte[]) body);
                return bytes;
            case Map:
                MapMessage map = session.createMapMessage();
                // Map keys are stored as their toString.
                for (Map.Entry<?, ?> e : ((Map<?, ?>) body).entrySet())
                    map.setObject(e.getKey().toString(), e.getValue());
                return map;
            default:
                // A body that is already a JMS Message is sent as it is; any other body must be
                // Serializable.
                return body instanceof javax.jms.Message ? (javax.jms.Message) body : session.createObjectMessage((Serializable) body);
        }
    }

    private static final long serialVersionUID = 1L;
}
