/*
 * Tests the session and entity EJB controls against EjbContainer, which deploy fills with an Echo
 * session bean and an Item entity bean before any test runs. EchoControlBean and ItemControlBean
 * take the place of generated beans. Each of their methods finds its Method by name, takes the
 * implementation through ensureControl, runs preInvoke and sends the call to Extensible.invoke.
 * invoke passes runtime exceptions through and wraps checked ones in UndeclaredThrowableException,
 * which the failing-echo test catches. The last test checks the bean info Introspector gives for
 * the control bean classes.
 */
package org.apache.beehive.controls.system.ejb;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.FeatureDescriptor;
import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.context.ResourceContext;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import container.EjbContainer;

class EJBControlTest {
    /**
     * A checked application exception, so it cannot leave invoke unwrapped.
     */
    public static class Refused extends Exception {
        public Refused(String m) { super(m); }
    }

    public interface Echo extends EJBObject {
        String echo(String s) throws Refused, RemoteException;
    }

    public interface EchoHome extends EJBHome {
        Echo create(String prefix) throws CreateException, RemoteException;
    }

    /**
     * echo puts the prefix given at create before its input, and refuses an empty string.
     */
    public static class EchoBean implements SessionBean {
        String prefix;
        public void ejbCreate(String prefix) { this.prefix = prefix; }
        public String echo(String s) throws Refused {
            if (s.isEmpty()) throw new Refused("nothing to echo");
            return prefix + s;
        }
        public void setSessionContext(SessionContext c) { }
        public void ejbRemove() { }
        public void ejbActivate() { }
        public void ejbPassivate() { }
    }

    public interface Item extends EJBObject {
        String getName() throws RemoteException;
    }

    public interface ItemHome extends EJBHome {
        Item findByPrimaryKey(String key) throws FinderException, RemoteException;
        Collection findAll() throws FinderException, RemoteException;
    }

    public static class ItemBean implements EntityBean {
        EntityContext ctx;
        String name;
        /**
         * Two keys from the finder, and ejbLoad names each item item- plus its key, so the walk
         * gives item-k1 then item-k2.
         */
        public Collection<String> ejbFindAll() { return Arrays.asList("k1", "k2"); }
        public String ejbFindByPrimaryKey(String key) { return key; }
        public void ejbLoad() { name = "item-" + ctx.getPrimaryKey(); }
        public String getName() { return name; }
        public void setEntityContext(EntityContext c) { ctx = c; }
        public void unsetEntityContext() { }
        public void ejbStore() { }
        public void ejbRemove() { }
        public void ejbActivate() { }
        public void ejbPassivate() { }
    }

    /**
     * Named by JNDI name, while ItemControl below names only an ejbLink, which the control uses
     * when jndiName is empty.
     */
    @EJBControl.EJBHome(jndiName = "test/Echo")
    public interface EchoControl extends SessionEJBControl {
        Echo create(String prefix) throws CreateException, RemoteException;
        String echo(String s) throws Refused, RemoteException;
    }

    @EJBControl.EJBHome(ejbLink = "test/Item")
    public interface ItemControl extends EntityEJBControl {
        Collection findAll() throws FinderException, RemoteException;
        String getName() throws RemoteException;
    }

    /** Extension beans as the framework's generator writes them: each method goes to Extensible.invoke. */
    public static class EchoControlBean extends SessionEJBControlBean implements EchoControl {
        /**
         * Returned by getPropertyMapCache; being static, it is shared by every instance of this
         * bean class.
         */
        private static final HashMap cache = new HashMap();
        public EchoControlBean() { super(null, null, null, EchoControl.class); }
        public Echo create(String prefix) { return (Echo) call("create", prefix); }
        public String echo(String s) { return (String) call("echo", s); }
        protected Map getPropertyMapCache() { return cache; }

        private Object call(String name, Object... args) {
            // ensureControl returns the implementation, and preInvoke runs before the call as in a
            // generated method.
            Method m = method(EchoControl.class, name);
            Extensible target = (Extensible) ensureControl();
            preInvoke(m, args);
            return invoke(target, m, args);
        }
    }

    public static class ItemControlBean extends EntityEJBControlBean implements ItemControl {
        private static final HashMap cache = new HashMap();
        public ItemControlBean() { super(null, null, null, ItemControl.class); }
        public Collection findAll() { return (Collection) call("findAll"); }
        public String getName() { return (String) call("getName"); }
        protected Map getPropertyMapCache() { return cache; }

        private Object call(String name, Object... args) {
            Method m = method(ItemControl.class, name);
            Extensible target = (Extensible) ensureControl();
            preInvoke(m, args);
            return invoke(target, m, args);
        }
    }

    static Method method(Class<?> c, String name) {
        // First public method with that name. findFirst().get() throws if none exists, and
        // overloads would not be told apart.
        return Arrays.stream(c.getMethods()).filter(x -> x.getName().equals(name)).findFirst().get();
    }

    static Object invoke(Extensible target, Method m, Object[] args) {
        // Checked throwables, such as Refused from echo, come out as UndeclaredThrowableException,
        // since these bean methods declare none.
        try {
            return target.invoke(m, args);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new UndeclaredThrowableException(t);
        }
    }

    @BeforeAll
    static void deploy() throws Exception {
        EjbContainer.deploy("test/Echo", EchoHome.class, EchoBean.class);
        EjbContainer.deploy("test/Item", ItemHome.class, ItemBean.class);
    }

    @Test
    void sessionBeanIsCreatedThroughItsHomeAndCalled() {
        EchoControlBean bean = new EchoControlBean();
        // The home is there before any create, while no bean instance exists yet.
        assertFalse(bean.hasEJBBeanInstance());
        assertNotNull(bean.getEJBHomeInstance());
        Echo echo = bean.create("> ");
        // create's result is kept as the bean instance and used by echo: prefix "> " plus "hi"
        // gives "> hi".
        assertSame(echo, bean.getEJBBeanInstance());
        assertEquals("> hi", bean.echo("hi"));
    }

    @Test
    void releaseDropsTheBeanInstanceAndTheNextCallLooksTheHomeUpAgain() {
        EchoControlBean bean = new EchoControlBean();
        bean.create("> ");
        // Releasing the resource context clears the bean instance. echo then finds no instance and
        // fails asking for create or find.
        bean.getControlBeanContext().getService(ResourceContext.class, null).release();
        assertFalse(bean.hasEJBBeanInstance());
        ControlException e = assertThrows(ControlException.class, () -> bean.echo("hi"));
        assertTrue(e.getMessage().contains("create or find"), e.getMessage());
    }

    @Test
    void entityFinderResultsAreWalkedWithGetEJBNextBeanInstance() {
        ItemControlBean bean = new ItemControlBean();
        // findAll returns both items, and the first becomes the bean instance at once.
        assertEquals(2, bean.findAll().size());
        assertEquals("item-k1", bean.getName());
        assertNotNull(bean.getEJBNextBeanInstance());
        assertEquals("item-k2", bean.getName());
        // Past the last item the instance becomes null, so hasEJBBeanInstance is false.
        assertNull(bean.getEJBNextBeanInstance());
        assertFalse(bean.hasEJBBeanInstance());
    }

    @Test
    void aHomeThatIsNotBoundIsReportedWithItsName() {
        EchoControlBean bean = new EchoControlBean();
        // The JNDI name changes before the first call, so the lookup uses test/Missing and the
        // error names it.
        bean.setJndiName("test/Missing");
        ControlException e = assertThrows(ControlException.class, () -> bean.create("x"));
        assertTrue(e.getMessage().contains("test/Missing"), e.getMessage());
    }

    @Test
    void aBusinessMethodThatThrowsIsKeptAsTheEJBException() {
        EchoControlBean bean = new EchoControlBean();
        bean.create("> ");
        // The empty string makes EchoBean throw Refused. It reaches the caller wrapped once, and
        // the same object is kept as the EJB exception.
        UndeclaredThrowableException e = assertThrows(UndeclaredThrowableException.class, () -> bean.echo(""));
        assertTrue(e.getCause() instanceof Refused);
        assertSame(e.getCause(), bean.getEJBException());
    }

    @Test
    void introspectionAnswersTheBeanInfoOfEachBean() throws Exception {
        // The session bean info must list the EJBHome and JNDIContextEnv members and the instance
        // getters as properties, under exactly these names.
        List<String> session = names(Introspector.getBeanInfo(SessionEJBControlBean.class).getPropertyDescriptors());
        assertTrue(session.containsAll(List.of("controlImplementation", "jndiName", "ejbLink", "contextFactory",
                "providerURL", "principal", "credentials", "eJBBeanInstance", "eJBException", "eJBHomeInstance")), session.toString());
        assertEquals("SessionEJBControlBean", Introspector.getBeanInfo(SessionEJBControlBean.class).getBeanDescriptor().getName());
        // For the entity bean the methods are checked, by descriptor name, rather than the
        // properties.
        List<String> entity = names(Introspector.getBeanInfo(EntityEJBControlBean.class).getMethodDescriptors());
        assertTrue(entity.containsAll(List.of("getEJBNextBeanInstance", "getEJBBeanInstance", "hasEJBBeanInstance")), entity.toString());
        assertTrue(names(Introspector.getBeanInfo(EJBControlBean.class).getPropertyDescriptors()).contains("jndiName"));
    }

    /**
     * Only descriptor names are compared.
     */
    static List<String> names(FeatureDescriptor[] ds) {
        return Arrays.stream(ds).map(FeatureDescriptor::getName).collect(Collectors.toList());
    }
}
