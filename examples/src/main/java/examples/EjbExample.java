/*
 * Deploys a session EJB and an entity EJB into EjbContainer and reaches each one through an EJB
 * control bean. The session side creates a Greeter with a greeting and then calls greet on it. The
 * entity side runs a finder over the shared ACCOUNTS table and then walks the beans it found,
 * printing each balance. Each control bean routes its methods through a call helper that brackets
 * Extensible.invoke with preInvoke and postInvoke.
 */
package examples;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.system.ejb.EJBControl;
import org.apache.beehive.controls.system.ejb.EntityEJBControl;
import org.apache.beehive.controls.system.ejb.EntityEJBControlBean;
import org.apache.beehive.controls.system.ejb.SessionEJBControl;
import org.apache.beehive.controls.system.ejb.SessionEJBControlBean;

import container.EjbContainer;

/**
 * The EJB control: a session EJB created and called through a control bean, and an entity EJB found by a
 * finder whose results are walked. Usage: EjbExample [name] [owner]
 */
public class EjbExample {
    // ---- a session EJB, as deployed: home, component interface, bean class
    public interface Greeter extends EJBObject {
        String greet(String name) throws RemoteException;
    }

    public interface GreeterHome extends EJBHome {
        /**
         * Corresponds to GreeterBean.ejbCreate(String), which stores the greeting that every later
         * greet call uses.
         */
        Greeter create(String greeting) throws CreateException, RemoteException;
    }

    public static class GreeterBean implements SessionBean {
        private String greeting;
        public void ejbCreate(String greeting) { this.greeting = greeting; }
        /**
         * For greeting "Hello" and name "world" this returns "Hello, world!".
         */
        public String greet(String name) { return greeting + ", " + name + "!"; }
        public void setSessionContext(SessionContext ctx) { }
        public void ejbRemove() { }
        public void ejbActivate() { }
        public void ejbPassivate() { }
    }

    // ---- an entity EJB, as deployed: accounts kept in a table by id
    static final Map<String, String[]> ACCOUNTS = new TreeMap<String, String[]>();

    public interface Account extends EJBObject {
        String getOwner() throws RemoteException;
        int getBalance() throws RemoteException;
    }

    public interface AccountHome extends EJBHome {
        Account findByPrimaryKey(String id) throws FinderException, RemoteException;
        Collection findByOwner(String owner) throws FinderException, RemoteException;
    }

    public static class AccountBean implements EntityBean {
        private EntityContext ctx;
        private String[] row;
        /**
         * The id itself is the primary key; ejbLoad fetches the row later.
         */
        public String ejbFindByPrimaryKey(String id) { return id; }
        /**
         * Collects the ids whose owner column matches; since ACCOUNTS is a TreeMap, they come out
         * in key order, so "ann" gives a1 then a3.
         */
        public Collection<String> ejbFindByOwner(String owner) {
            List<String> ids = new ArrayList<String>();
            ACCOUNTS.forEach((id, row) -> { if (row[0].equals(owner)) ids.add(id); });
            return ids;
        }
        /**
         * Loads the row for the context's primary key; row[0] is the owner and row[1] the balance
         * as text, which getBalance parses.
         */
        public void ejbLoad() { row = ACCOUNTS.get((String) ctx.getPrimaryKey()); }
        public String getOwner() { return row[0]; }
        public int getBalance() { return Integer.parseInt(row[1]); }
        public void setEntityContext(EntityContext ctx) { this.ctx = ctx; }
        public void unsetEntityContext() { }
        public void ejbStore() { }
        public void ejbRemove() { }
        public void ejbActivate() { }
        public void ejbPassivate() { }
    }

    // ---- the application's extension interfaces of the EJB control, and their beans as the framework's
    //      generator writes them: each method is handed to the implementation's Extensible.invoke
    @EJBControl.EJBHome(jndiName = "ejb/Greeter")
    public interface GreeterControl extends SessionEJBControl {
        Greeter create(String greeting) throws CreateException, RemoteException;
        String greet(String name) throws RemoteException;
    }

    @EJBControl.EJBHome(jndiName = "ejb/Account")
    public interface AccountControl extends EntityEJBControl {
        Collection findByOwner(String owner) throws FinderException, RemoteException;
        int getBalance() throws RemoteException;
    }

    public static class GreeterControlBean extends SessionEJBControlBean implements GreeterControl {
        /**
         * Looked up once when the class loads, through method(), which fails class initialization
         * if a name is absent.
         */
        static final Method createMethod = method(GreeterControl.class, "create"), greetMethod = method(GreeterControl.class, "greet");
        private static final HashMap annotCache = new HashMap();

        public GreeterControlBean() { super(null, null, null, GreeterControl.class); }

        public Greeter create(String greeting) { return (Greeter) call(createMethod, greeting); }
        public String greet(String name) { return (String) call(greetMethod, name); }
        /**
         * Static, so all instances of this bean class share one annotation cache.
         */
        protected Map getPropertyMapCache() { return annotCache; }

        /**
         * preInvoke sits inside the try, so postInvoke still runs from finally if it throws.
         * Because rv is assigned in the return expression before finally runs, postInvoke gets
         * either the return value or the throwable. Checked exceptions such as CreateException or
         * RemoteException are wrapped, since this bean's methods declare none.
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

    public static class AccountControlBean extends EntityEJBControlBean implements AccountControl {
        static final Method findByOwnerMethod = method(AccountControl.class, "findByOwner"), getBalanceMethod = method(AccountControl.class, "getBalance");
        private static final HashMap annotCache = new HashMap();

        public AccountControlBean() { super(null, null, null, AccountControl.class); }

        public Collection findByOwner(String owner) { return (Collection) call(findByOwnerMethod, owner); }
        public int getBalance() { return (Integer) call(getBalanceMethod); }
        protected Map getPropertyMapCache() { return annotCache; }

        /**
         * Same preInvoke, invoke and postInvoke bracketing as GreeterControlBean.call.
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

    /**
     * Returns the first public method with the name, so overloads are not told apart. It throws
     * ExceptionInInitializerError because its callers are static field initializers.
     */
    static Method method(Class<?> c, String name) {
        for (Method m : c.getMethods())
            if (m.getName().equals(name))
                return m;
        throw new ExceptionInInitializerError(name);
    }

    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "world";
        String owner = args.length > 1 ? args[1] : "ann";
        // The deploy names match the jndiName values in the controls' EJBHome annotations.
        EjbContainer.deploy("ejb/Greeter", GreeterHome.class, GreeterBean.class);
        // Each row holds an owner and a balance; the default owner "ann" owns a1 (100) and a3
        // (75).
        ACCOUNTS.put("a1", new String[] {"ann", "100"});
        ACCOUNTS.put("a2", new String[] {"bob", "250"});
        ACCOUNTS.put("a3", new String[] {"ann", "75"});
        EjbContainer.deploy("ejb/Account", AccountHome.class, AccountBean.class);

        GreeterControlBean greeter = new GreeterControlBean();
        // greet is a component-interface method, so create runs first to make the Greeter instance
        // it needs.
        greeter.create("Hello");
        System.out.println("session EJB greet(" + name + ") -> " + greeter.greet(name));

        AccountControlBean accounts = new AccountControlBean();
        System.out.println("entity EJB findByOwner(" + owner + ") -> " + accounts.findByOwner(owner).size() + " account(s)");
        // Walks the instances the finder found until the control returns null, printing each one's
        // key and the balance from the control's getBalance; for "ann" that is a1 with 100, then
        // a3 with 75.
        for (Object account = accounts.getEJBBeanInstance(); account != null; account = accounts.getEJBNextBeanInstance())
            System.out.println("  account " + ((Account) account).getPrimaryKey() + " balance " + accounts.getBalance());
    }
}
