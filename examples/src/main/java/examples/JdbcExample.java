/*
 * Drives the Beehive JDBC control through a hand-written bean. The Orders interface holds the SQL
 * in annotations, and OrdersBean forwards each interface method through call to the control
 * implementation. main runs createTable, two inserts, find and all in that order; createTable has
 * to come first, because the inserts need the table. Rows come back as one Order or as an Order
 * array.
 */
package examples;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;

import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.system.jdbc.JdbcControl;
import org.apache.beehive.controls.system.jdbc.JdbcControlBean;

/**
 * The JDBC control: creates a table in an embedded H2 database, inserts two rows with the values given,
 * and selects them into objects and into an array. Usage: JdbcExample [item qty item qty]
 */
public class JdbcExample {
    /**
     * Result type of find and all; its public fields carry the names of the selected columns id,
     * item and qty.
     */
    public static class Order {
        public int id;
        public String item;
        public int qty;

        public String toString() { return "Order " + id + ": " + qty + " x " + item; }
    }

    @JdbcControl.ConnectionDriver(databaseDriverClass = "org.h2.Driver", databaseURL = "jdbc:h2:mem:shop")
    public interface Orders extends JdbcControl {
        @SQL(statement = "CREATE TABLE orders (id INT AUTO_INCREMENT PRIMARY KEY, item VARCHAR(40), qty INT)")
        void createTable();

        @SQL(statement = "INSERT INTO orders (item, qty) VALUES ({item}, {qty})")
        int insert(String item, int qty);

        @SQL(statement = "SELECT id, item, qty FROM orders WHERE item = {item}")
        Order find(String item);

        @SQL(statement = "SELECT id, item, qty FROM orders ORDER BY id")
        Order[] all();
    }

    /** The extension bean, as the framework's generator writes it: each method goes to Extensible.invoke. */
    public static class OrdersBean extends JdbcControlBean implements Orders {
        /**
         * Resolved once when the class loads; call passes the matching one to the control with
         * each invocation.
         */
        static final Method createTableMethod = EjbExample.method(Orders.class, "createTable"), insertMethod = EjbExample.method(Orders.class, "insert"),
            findMethod = EjbExample.method(Orders.class, "find"), allMethod = EjbExample.method(Orders.class, "all");
        private static final HashMap annotCache = new HashMap();

        public OrdersBean() { super(null, null, null, Orders.class); }

        public void createTable() { call(createTableMethod); }
        public int insert(String item, int qty) { return (Integer) call(insertMethod, item, qty); }
        public Order find(String item) { return (Order) call(findMethod, item); }
        public Order[] all() { return (Order[]) call(allMethod); }
        protected Map getPropertyMapCache() { return annotCache; }

        /**
         * Gets the control implementation from ensureControl, then runs preInvoke and invoke, with
         * postInvoke in finally. postInvoke therefore sees either the result in rv or the
         * throwable, even when preInvoke itself fails. Unchecked throwables pass through
         * unchanged; checked ones are wrapped in UndeclaredThrowableException, since the Orders
         * methods declare none.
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

    public static void main(String[] args) {
        // With fewer than four arguments all four defaults are used, so "apples 3" alone is
        // ignored; arguments past the fourth are unused, and a quantity that is not an integer
        // makes parseInt throw NumberFormatException.
        String[] values = args.length >= 4 ? args : new String[] {"pears", "2", "plums", "5"};
        OrdersBean orders = new OrdersBean();
        orders.createTable();
        orders.insert(values[0], Integer.parseInt(values[1]));
        orders.insert(values[2], Integer.parseInt(values[3]));
        System.out.println("find(" + values[2] + ") -> " + orders.find(values[2]));
        for (Order o : orders.all())
            System.out.println("all() -> " + o);
    }
}
