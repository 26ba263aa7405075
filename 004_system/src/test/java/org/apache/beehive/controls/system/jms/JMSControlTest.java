/*
 * Tests the JMS control against an in-VM ActiveMQ broker. Orders is an extension interface with
 * annotated send methods, and OrdersBean is a hand-written bean that routes each call to the
 * implementation's invoke. A single consumer on the queue "orders" is shared by all tests and
 * reads the messages in the order they were sent. The tests check the headers and properties that
 * annotations give, one-shot setHeader and setProperty, release followed by reacquire, errors for
 * a wrong destination, and the bean's introspection data.
 */
package org.apache.beehive.controls.system.jms;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.MapMessage;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.context.ResourceContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JMSControlTest {
    /**
     * An in-process broker with persistence and JMX turned off, so nothing outlives the test run.
     */
    static final String BROKER = "vm://localhost?broker.persistent=false&broker.useJmx=false";

    /**
     * The ActiveMQ JNDI context factory resolves "dynamicQueues/orders" to the queue named orders,
     * which is the queue the consumer below reads.
     */
    @JMSControl.Destination(sendJndiName = "dynamicQueues/orders", jndiConnectionFactory = "ConnectionFactory",
            jndiContextFactory = "org.apache.activemq.jndi.ActiveMQInitialContextFactory", jndiProviderURL = BROKER)
    public interface Orders extends JMSControl {
        /**
         * Gives every header a non-default value, and an int-typed property, so each path in
         * invoke is checked.
         */
        @Priority(7)
        @Type("order")
        @CorrelationId("c-1")
        @Delivery(JMSControl.DeliveryMode.NonPersistent)
        @Properties({@PropertyValue(name = "qty", value = "3", type = int.class), @PropertyValue(name = "shop", value = "north")})
        void submit(String text);

        void submitMap(Map<String, Object> fields);
    }

    /** The extension bean, as the framework's generator writes it: each method goes to Extensible.invoke. */
    public static class OrdersBean extends JMSControlBean implements Orders {
        /**
         * A single static cache is returned by getPropertyMapCache and shared by every OrdersBean.
         */
        private static final HashMap cache = new HashMap();
        public OrdersBean() { super(null, null, null, Orders.class); }
        public void submit(String text) { call("submit", text); }
        public void submitMap(Map<String, Object> fields) { call("submitMap", fields); }
        protected Map getPropertyMapCache() { return cache; }

        private void call(String name, Object arg) {
            // Picks the first method of Orders with that name; submit and submitMap are unique
            // among Orders' methods.
            Method m = Arrays.stream(Orders.class.getMethods()).filter(x -> x.getName().equals(name)).findFirst().get();
            Extensible target = (Extensible) ensureControl();
            preInvoke(m, new Object[] {arg});
            try {
                target.invoke(m, new Object[] {arg});
            } catch (RuntimeException e) {
                throw e;
            } catch (Throwable t) {
                throw new UndeclaredThrowableException(t);
            }
        }
    }

    static Connection reader;
    static MessageConsumer queue;

    @BeforeAll
    static void openQueue() throws Exception {
        reader = new ActiveMQConnectionFactory(BROKER).createConnection();
        reader.start();
        Session s = reader.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // A consumer on the plain queue name receives what the control sends to
        // "dynamicQueues/orders".
        queue = s.createConsumer(s.createQueue("orders"));
    }

    @AfterAll
    static void closeQueue() throws Exception {
        reader.close();
    }

    @Test
    void aSendArrivesWithTheHeadersAndPropertiesOfItsAnnotations() throws Exception {
        OrdersBean bean = new OrdersBean();
        bean.submit("two pears");
        // Waits up to 5 seconds; a null result would fail the cast check below with a
        // NullPointerException.
        TextMessage m = (TextMessage) queue.receive(5000);
        assertEquals("two pears", m.getText());
        assertEquals(7, m.getJMSPriority());
        assertEquals("order", m.getJMSType());
        assertEquals("c-1", m.getJMSCorrelationID());
        assertEquals(DeliveryMode.NON_PERSISTENT, m.getJMSDeliveryMode());
        // The property was declared with type int.class, so it arrives as Integer 3 rather than
        // the string "3".
        assertEquals(3, m.getObjectProperty("qty"));
        assertEquals("north", m.getStringProperty("shop"));
        // Transacted defaults to true, so this send only arrived because invoke committed.
        assertTrue(bean.getSession().getTransacted(), "transacted by default");
        assertEquals("queue://orders", bean.getDestination().toString());
    }

    @Test
    void setHeaderAndSetPropertyGoOnTheNextMessageOnly() throws Exception {
        OrdersBean bean = new OrdersBean();
        // Set before any send, so it applies to the first message only.
        bean.setHeader(JMSControl.HeaderType.JMSPriority, 2);
        bean.setHeaders(Map.of("JMSType", "urgent"));
        bean.setProperty("batch", 42L);
        bean.submit("a");
        bean.submitMap(Map.of("item", "pear", "qty", 2));
        TextMessage first = (TextMessage) queue.receive(5000);
        // The priority set through setHeader replaces @Priority(7), because invoke merges the set
        // headers after the annotations.
        assertEquals(2, first.getJMSPriority(), "setHeader overrides the annotation");
        assertEquals("urgent", first.getJMSType());
        assertEquals(42L, first.getLongProperty("batch"));
        MapMessage second = (MapMessage) queue.receive(5000);
        assertEquals("pear", second.getString("item"));
        assertEquals(2, second.getInt("qty"));
        // The second message has neither the property nor the type, because the first send cleared
        // both.
        assertNull(second.getObjectProperty("batch"));
        assertNull(second.getJMSType());
    }

    @Test
    void releaseClosesTheConnectionAndTheNextCallOpensAnother() throws Exception {
        OrdersBean bean = new OrdersBean();
        // The test expects getConnection alone to yield an open connection before any send.
        Connection first = bean.getConnection();
        bean.getControlBeanContext().getService(ResourceContext.class, null).release();
        // After release the first connection is closed, so creating a session on it must throw.
        assertThrows(Exception.class, () -> first.createSession(false, Session.AUTO_ACKNOWLEDGE));
        // The next call gets a connection opened by a fresh acquire.
        assertNotSame(first, bean.getConnection());
    }

    @Test
    void anUnknownDestinationOrAWrongKindIsReported() {
        OrdersBean bean = new OrdersBean();
        // The name is not under "dynamicQueues/", so the JNDI lookup fails and the message
        // includes the name.
        bean.setSendJndiName("no-such-queue");
        ControlException e = assertThrows(ControlException.class, () -> bean.submit("x"));
        assertTrue(e.getMessage().contains("no-such-queue"), e.getMessage());

        OrdersBean topicBean = new OrdersBean();
        // "dynamicQueues/orders" resolves to a Queue, so requiring a Topic hits the kind check in
        // onAcquire.
        topicBean.setSendType(JMSControl.DestinationType.Topic);
        e = assertThrows(ControlException.class, () -> topicBean.submit("x"));
        assertTrue(e.getMessage().contains("is not a Topic"), e.getMessage());
    }

    @Test
    void introspectionAnswersTheBeanInfo() throws Exception {
        BeanInfo info = Introspector.getBeanInfo(JMSControlBean.class);
        PropertyDescriptor transacted = Arrays.stream(info.getPropertyDescriptors())
                .filter(p -> p.getName().equals("transacted")).findFirst().get();
        assertEquals("True if send is transacted. The default is transacted", transacted.getShortDescription());
        // JMSControl declares seven methods: three getters and four setters.
        assertEquals(7, Arrays.stream(info.getMethodDescriptors()).filter(d -> d.getMethod().getDeclaringClass() == JMSControl.class).count());
        // These match the annotation defaults transacted = true and acknowledgeMode = Auto.
        assertTrue(new JMSControlBean().isTransacted());
        assertEquals(JMSControl.AcknowledgeMode.Auto, new JMSControlBean().getAcknowledgeMode());
    }
}
