package examples;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.jms.Connection;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.system.jms.JMSControl;
import org.apache.beehive.controls.system.jms.JMSControlBean;

/**
 * The JMS control: a text and a map message sent through the control bean to a queue of an embedded
 * ActiveMQ broker, then read back and printed with their headers and properties.
 * Usage: JmsExample [text]
 */
public class JmsExample {
    /**
     * A non-persistent broker without JMX, so messages are kept only in memory for this run.
     */
    static final String BROKER = "vm://localhost?broker.persistent=false&broker.useJmx=false";

    @JMSControl.Destination(sendJndiName = "dynamicQueues/orders", jndiConnectionFactory = "ConnectionFactory",
            jndiContextFactory = "org.apache.activemq.jndi.ActiveMQInitialContextFactory", jndiProviderURL = BROKER)
    public interface Orders extends JMSControl {
        /**
         * The note goes out with priority 8, JMS type note and an integer property lines of 1.
         */
        @Priority(8)
        @Type("note")
        @Properties(@PropertyValue(name = "lines", value = "1", type = Integer.class))
        void sendNote(String text);

        /**
         * The order is sent as a map message carrying correlation id order-1.
         */
        @Message(MessageType.Map)
        @CorrelationId("order-1")
        void sendOrder(Map<String, Object> order);
    }

    /** The extension bean, as the framework's generator writes it: each method goes to Extensible.invoke. */
    public static class OrdersBean extends JMSControlBean implements Orders {
        static final Method sendNoteMethod = EjbExample.method(Orders.class, "sendNote"), sendOrderMethod = EjbExample.method(Orders.class, "sendOrder");
        private static final HashMap annotCache = new HashMap();

        public OrdersBean() { super(null, null, null, Orders.class); }

        public void sendNote(String text) { call(sendNoteMethod, text); }
        public void sendOrder(Map<String, Object> order) { call(sendOrderMethod, order); }
        protected Map getPropertyMapCache() { return annotCache; }

        /**
         * Same pattern as the other generated beans: postInvoke runs in finally with the result or
         * the throwable, and checked throwables are wrapped in UndeclaredThrowableException.
         */
        private Object call(Method m, Object... args) {
            Extensible target = (Extensible) ensureControl();
            Object rv = null;
            Throwable thrown = null;
            try {
                preInvoke(m, args);
                return rv = target.invoke(m, args);
            } catch (RuntimeException | Error e) {
                thrown = e;
                throw e;
            } catch (Throwable t) {
                thrown = t;
                throw new UndeclaredThrowableException(t);
            } finally {
                postInvoke(m, args, rv, thrown);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Connection reader = new ActiveMQConnectionFactory(BROKER).createConnection();
        // Started before the sends, because a JMS consumer receives nothing until its connection
        // is started.
        reader.start();
        Session session = reader.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageConsumer queue = session.createConsumer(session.createQueue("orders"));

        OrdersBean orders = new OrdersBean();
        orders.sendNote(args.length > 0 ? String.join(" ", args) : "hello from the JMS control");
        // Set after sendNote, so only the order message can carry customer=ann.
        orders.setProperty("customer", "ann");
        orders.sendOrder(Map.of("item", "pears", "qty", 2));

        for (int i = 0; i < 2; i++) {
            // Waits at most 5000 ms for each of the two messages sent.
            Message m = queue.receive(5000);
            if (m instanceof TextMessage)
                System.out.println("received text " + ((TextMessage) m).getText());
            else
                System.out.println("received map");
            // Only the map message has entries to list; the text message skips this loop.
            if (m instanceof MapMessage)
                for (Object name : Collections.list(((MapMessage) m).getMapNames()))
                    System.out.println("  " + name + "=" + ((MapMessage) m).getObject((String) name));
            System.out.println("  JMSPriority=" + m.getJMSPriority() + " JMSType=" + m.getJMSType()
                    + " JMSCorrelationID=" + m.getJMSCorrelationID());
            for (Object name : Collections.list(m.getPropertyNames()))
                System.out.println("  property " + name + "=" + m.getObjectProperty((String) name));
        }
        // Releases the control's resource context so the control can close the JMS resources it
        // opened, before the reader connection itself is closed.
        orders.getControlBeanContext().getService(org.apache.beehive.controls.api.context.ResourceContext.class, null).release();
        reader.close();
    }

}
