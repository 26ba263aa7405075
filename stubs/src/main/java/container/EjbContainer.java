/*
 * Stand-in for the application server's EJB container (a host, not rebuilt here): it hosts an EJB 2.x bean
 * written as a home interface, a component interface and a bean class, and binds its home in the naming
 * stand-in. A home's create<X> runs the bean's ejbCreate<X>; a home's find<X> runs ejbFind<X>, which gives a
 * primary key or a collection of them, and each key is loaded into a bean through its EntityContext and
 * ejbLoad. The component's methods run on the bean.
 */
package container;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class EjbContainer {
    private EjbContainer() {
    }

    /** Binds the bean's home under the name and gives it back. */
    public static Object deploy(String jndiName, Class<?> homeIntf, Class<?> beanClass) throws NamingException {
        Object home = Proxy.newProxyInstance(homeIntf.getClassLoader(), new Class[] {homeIntf},
                (proxy, m, args) -> home(homeIntf, beanClass, m, args));
        new InitialContext().rebind(jndiName, home);
        return home;
    }

    private static Object home(Class<?> homeIntf, Class<?> beanClass, Method m, Object[] args) throws Throwable {
        String ejbName = "ejb" + Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1);
        Object bean = beanClass.getDeclaredConstructor().newInstance();
        if (m.getName().startsWith("create")) {
            Object key = call(bean, ejbName, m.getParameterTypes(), args);
            return component(m.getReturnType(), bean, key);
        }
        if (!m.getName().startsWith("find"))
            return call(bean, ejbName, m.getParameterTypes(), args);
        Class<?> component = findByPrimaryKey(homeIntf).getReturnType();
        Object keys = call(bean, ejbName, m.getParameterTypes(), args);
        if (!(keys instanceof Collection))
            return load(component, beanClass, keys);
        List<Object> found = new ArrayList<Object>();
        for (Object key : (Collection<?>) keys)
            found.add(load(component, beanClass, key));
        return found;
    }

    private static Method findByPrimaryKey(Class<?> homeIntf) {
        for (Method m : homeIntf.getMethods())
            if (m.getName().equals("findByPrimaryKey"))
                return m;
        throw new IllegalArgumentException(homeIntf.getName() + " has no findByPrimaryKey");
    }

    private static Object load(Class<?> component, Class<?> beanClass, Object key) throws Throwable {
        EntityBean bean = (EntityBean) beanClass.getDeclaredConstructor().newInstance();
        bean.setEntityContext((EntityContext) Proxy.newProxyInstance(EntityContext.class.getClassLoader(),
                new Class[] {EntityContext.class}, (proxy, m, args) -> {
                    if (m.getName().equals("getPrimaryKey"))
                        return key;
                    throw new UnsupportedOperationException(m.getName());
                }));
        bean.ejbLoad();
        return component(component, bean, key);
    }

    private static Object component(Class<?> component, Object bean, Object key) {
        return Proxy.newProxyInstance(component.getClassLoader(), new Class[] {component}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == EJBObject.class || m.getDeclaringClass() == EJBLocalObject.class) {
                if (m.getName().equals("getPrimaryKey"))
                    return key;
                throw new UnsupportedOperationException(m.getName());
            }
            if (m.getDeclaringClass() == Object.class)
                return m.getName().equals("equals") ? proxy == args[0] : m.invoke(bean, args);
            return call(bean, m.getName(), m.getParameterTypes(), args);
        });
    }

    private static Object call(Object bean, String name, Class<?>[] types, Object[] args) throws Throwable {
        try {
            return bean.getClass().getMethod(name, types).invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
