/*
 * Implements the EJB control. On acquire it looks up the home by JNDI name or EJB link, in an
 * InitialContext built from the JNDIContextEnv properties. invoke then routes every call by
 * reflection: a method the home's class has runs on the home, and its result is stored through
 * setBeanInstance, which subclasses override. Any other method runs on the stored bean instance.
 * onRelease drops both instances, so a create or find must run again after a release.
 */
package org.apache.beehive.controls.system.ejb;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlImplementation;
import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ResourceContext;

/**
 * Looks up the EJB's home on acquire; a home method of an extension interface is called on the home
 * and its result becomes the bean instance; any other method is called on the bean instance.
 */
@ControlImplementation
public abstract class EJBControlImpl implements EJBControl, Extensible, Serializable
{
    @org.apache.beehive.controls.api.context.Context
    ControlBeanContext context;

    @org.apache.beehive.controls.api.context.Context
    ResourceContext resourceContext;

    /**
     * Both instances are transient and do not survive serialization, while lastException does.
     */
    protected transient Object homeInstance;
    protected transient Object beanInstance;
    protected Throwable lastException;

    public void onCreate()
    {
    }

    public void onAcquire()
    {
        EJBHome home = context.getControlPropertySet(EJBHome.class);
        // jndiName wins when non-empty, else ejbLink: test/Echo gives a jndiName and test/Item
        // only an ejbLink. With no EJBHome property set, the name is empty and acquire fails.
        String name = home == null ? "" : home.jndiName().length() > 0 ? home.jndiName() : home.ejbLink();
        if (name.length() == 0)
            throw new ControlException("No EJB home is named for " + context.getControlInterface().getName());
        try {
            // A new InitialContext on each acquire. A NamingException is kept in lastException and
            // rethrown as a ControlException naming the looked-up name.
            homeInstance = new InitialContext(contextEnv()).lookup(name);
        } catch (NamingException e) {
            lastException = e;
            throw new ControlException("Unable to locate the EJB home " + name, e);
        }
    }

    public void onRelease()
    {
        homeInstance = null;
        beanInstance = null;
    }

    private Hashtable<String, String> contextEnv()
    {
        // Only members with text are added, so empty ones leave the InitialContext defaults; with
        // no JNDIContextEnv the map stays empty.
        Hashtable<String, String> env = new Hashtable<String, String>();
        JNDIContextEnv jce = context.getControlPropertySet(JNDIContextEnv.class);
        if (jce == null)
            return env;
        putIfSet(env, Context.INITIAL_CONTEXT_FACTORY, jce.contextFactory());
        putIfSet(env, Context.PROVIDER_URL, jce.providerURL());
        putIfSet(env, Context.SECURITY_PRINCIPAL, jce.principal());
        putIfSet(env, Context.SECURITY_CREDENTIALS, jce.credentials());
        return env;
    }

    private static void putIfSet(Hashtable<String, String> env, String key, String value)
    {
        if (value.length() > 0)
            env.put(key, value);
    }

    public Object invoke(Method method, Object[] args) throws Throwable
    {
        // Matches name and parameter types on the home's runtime class, such as create(String) on
        // the Echo home. homeInstance must already be set by onAcquire.
        Method homeMethod = findMethod(homeInstance, method);
        Object target = homeMethod != null ? homeInstance : beanInstance;
        // A business method called before any create or find has no bean instance, and the message
        // asks for one of those first.
        if (target == null)
            throw new ControlException("No EJB bean instance for " + method.getName() + ": call a create or find method first");
        try {
            // Business methods are looked up on the bean instance's class by the same name and
            // parameter types.
            Object result = (homeMethod != null ? homeMethod : target.getClass().getMethod(method.getName(), method.getParameterTypes()))
                .invoke(target, args);
            if (homeMethod != null)
                setBeanInstance(result);
            return result;
        } catch (InvocationTargetException e) {
            // Only InvocationTargetException is unwrapped. Its cause is kept and thrown as is, so
            // the caller sees the bean's own exception.
            lastException = e.getCause();
            throw lastException;
        }
    }

    /**
     * Takes the result of a home method as the bean instance.
     */
    protected void setBeanInstance(Object result)
    {
        // The base rule keeps the home method's result as it is.
        beanInstance = result;
    }

    private static Method findMethod(Object target, Method method)
    {
        try {
            // getMethod finds public methods only, inherited ones included.
            return target.getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public Object getEJBBeanInstance()
    {
        return beanInstance;
    }

    public Object getEJBHomeInstance()
    {
        return homeInstance;
    }

    public Throwable getEJBException()
    {
        return lastException;
    }

    public boolean hasEJBBeanInstance()
    {
        return beanInstance != null;
    }

    private static final long serialVersionUID = 1L;
}
