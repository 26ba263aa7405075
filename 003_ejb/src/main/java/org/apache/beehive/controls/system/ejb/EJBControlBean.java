/*
 * Wraps the EJBControl interface in a control bean. Each of the four public operations first gets
 * the implementation from ensureControl. It then calls preInvoke with its cached reflective Method
 * and delegates to that implementation. Finally it calls postInvoke from a finally block with the
 * result or the caught Throwable. A static block resolves those Method objects once per class load
 * and records their empty parameter-name arrays, which getParameterNames serves before falling
 * back to the superclass. Seven String properties are stored and read through setControlProperty
 * and getControlProperty under PropertyKey constants, and one static map is handed to the base
 * class for property caching.
 */
package org.apache.beehive.controls.system.ejb;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.PropertyKey;
import org.apache.beehive.controls.api.properties.PropertyMap;

/**
 * Generated control bean for the
 * {@link org.apache.beehive.controls.system.ejb.EJBControl} interface.
 */
public class EJBControlBean extends org.apache.beehive.controls.runtime.bean.ControlBean implements org.apache.beehive.controls.system.ejb.EJBControl
{

    /**
     * Maps each reflected EJBControl method to its parameter names; all four entries hold empty
     * arrays because the methods take no arguments, and the map is filled only by the static block
     * below.
     */
    static HashMap<Method, String[]> _methodParamMap = new HashMap<Method, String[]>();
    /**
     * Method handles are looked up on the EJBControl interface rather than on this class, and are
     * passed to preInvoke and postInvoke to identify which operation is running.
     */
    static final java.lang.reflect.Method _getEJBBeanInstanceMethod;
    static final java.lang.reflect.Method _getEJBHomeInstanceMethod;
    static final java.lang.reflect.Method _getEJBExceptionMethod;
    static final java.lang.reflect.Method _hasEJBBeanInstanceMethod;
    
    
    static {
        // getMethod is called with no parameter types, so each lookup matches only a public
        // no-argument method of that name; if any lookup fails, the class cannot be initialized at
        // all.
        try {
            
            _getEJBBeanInstanceMethod = org.apache.beehive.controls.system.ejb.EJBControl.class.getMethod("getEJBBeanInstance");
            _methodParamMap.put(_getEJBBeanInstanceMethod, new String[]{}); 
                
            
            _getEJBHomeInstanceMethod = org.apache.beehive.controls.system.ejb.EJBControl.class.getMethod("getEJBHomeInstance");
            _methodParamMap.put(_getEJBHomeInstanceMethod, new String[]{}); 
                
            
            _getEJBExceptionMethod = org.apache.beehive.controls.system.ejb.EJBControl.class.getMethod("getEJBException");
            _methodParamMap.put(_getEJBExceptionMethod, new String[]{}); 
                
            
            _hasEJBBeanInstanceMethod = org.apache.beehive.controls.system.ejb.EJBControl.class.getMethod("hasEJBBeanInstance");
            _methodParamMap.put(_hasEJBBeanInstanceMethod, new String[]{}); 
                
            
        } catch (NoSuchMethodException nsme) {
            // A static initializer cannot throw a checked exception, so the NoSuchMethodException
            // is wrapped; later attempts to use the class then fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(nsme);
        }
    }


    
    /**
     * Fixes the control interface to EJBControl and passes the context, id and initial properties
     * on unchanged.
     */
    public EJBControlBean(ControlBeanContext context, String beanId, PropertyMap props)
    {
        this(context, beanId, props, org.apache.beehive.controls.system.ejb.EJBControl.class);
    }

    public EJBControlBean()
    {
        // Creates a bean with no context, id or initial properties; how the nulls are handled is
        // up to the base constructor.
        this(null, null, null);
    }

    /**
     * Protected so a subclass can supply its own control interface class while reusing this bean's
     * invocation and property wiring.
     */
    protected EJBControlBean(ControlBeanContext context, String beanId, PropertyMap props, Class controlClass)
    {
        super( context, beanId, props, controlClass );
    }

    /**
     * Answers from the local map for the four EJBControl operations and defers any other method to
     * the base class; for example, _hasEJBBeanInstanceMethod yields a zero-length array without
     * calling super.
     */
    protected String[] getParameterNames(java.lang.reflect.Method m) {
        if (_methodParamMap.containsKey(m)) {
            return _methodParamMap.get(m);
        } else {
            return super.getParameterNames(m);
        }
    }



    
    public java.lang.Object getEJBBeanInstance(
    
    ) {
        
        final Object[] argArray = new Object[]{};
        Throwable thrown = null;
        // ensureControl runs before the try, so if it throws, neither preInvoke nor postInvoke is
        // called for this invocation.
        EJBControl target = (EJBControl)ensureControl();
        java.lang.Object retval = null;
        try {
            
            try {
                // preInvoke sits inside the inner try, so if it throws, the target is skipped but
                // postInvoke still runs with that Throwable recorded.
                preInvoke(_getEJBBeanInstanceMethod, argArray);
                retval = target.getEJBBeanInstance(
            
                );
            } catch (Throwable t) {
                // Records the failure for postInvoke, then rethrows Errors and RuntimeExceptions
                // unchanged and wraps anything checked in UndeclaredThrowableException, since this
                // method declares no checked exceptions.
                thrown = t;
                if (t instanceof Error) {
                    throw (Error)t;
                } else if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                } else {
                    throw new java.lang.reflect.UndeclaredThrowableException(t);
                }
            } finally {
                // Runs on success and failure alike; after a failure retval is still null, so
                // postInvoke receives a null result together with the Throwable.
                Object rv = retval;
                postInvoke(_getEJBBeanInstanceMethod, argArray, rv, thrown);
            }
        } finally {
            
        }
        return retval;
        
    }
    
    
    /**
     * Same pre-invoke, delegate, post-invoke sequence as getEJBBeanInstance, keyed by
     * _getEJBHomeInstanceMethod so the runtime can tell the calls apart.
     */
    public java.lang.Object getEJBHomeInstance(
    
    ) {
        
        final Object[] argArray = new Object[]{};
        Throwable thrown = null;
        EJBControl target = (EJBControl)ensureControl();
        java.lang.Object retval = null;
        try {
            
            try {
                preInvoke(_getEJBHomeInstanceMethod, argArray);
                retval = target.getEJBHomeInstance(
            
                );
            } catch (Throwable t) {
                thrown = t;
                if (t instanceof Error) {
                    throw (Error)t;
                } else if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                } else {
                    throw new java.lang.reflect.UndeclaredThrowableException(t);
                }
            } finally {
                Object rv = retval;
                postInvoke(_getEJBHomeInstanceMethod, argArray, rv, thrown);
            }
        } finally {
            
        }
        return retval;
        
    }
    
    
    /**
     * Returns a Throwable as an ordinary result; only a Throwable actually thrown by the call goes
     * through the catch below.
     */
    public Throwable getEJBException(
    
    ) {
        
        final Object[] argArray = new Object[]{};
        Throwable thrown = null;
        EJBControl target = (EJBControl)ensureControl();
        Throwable retval = null;
        try {
            
            try {
                preInvoke(_getEJBExceptionMethod, argArray);
                retval = target.getEJBException(
            
                );
            } catch (Throwable t) {
                thrown = t;
                if (t instanceof Error) {
                    throw (Error)t;
                } else if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                } else {
                    throw new java.lang.reflect.UndeclaredThrowableException(t);
                }
            } finally {
                Object rv = retval;
                postInvoke(_getEJBExceptionMethod, argArray, rv, thrown);
            }
        } finally {
            
        }
        return retval;
        
    }
    
    
    /**
     * Same invocation sequence for the one operation with a primitive result.
     */
    public boolean hasEJBBeanInstance(
    
    ) {
        
        final Object[] argArray = new Object[]{};
        Throwable thrown = null;
        EJBControl target = (EJBControl)ensureControl();
        boolean retval = false;
        try {
            
            try {
                preInvoke(_hasEJBBeanInstanceMethod, argArray);
                retval = target.hasEJBBeanInstance(
            
                );
            } catch (Throwable t) {
                thrown = t;
                if (t instanceof Error) {
                    throw (Error)t;
                } else if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                } else {
                    throw new java.lang.reflect.UndeclaredThrowableException(t);
                }
            } finally {
                // The boolean is boxed for postInvoke; if the call threw, retval keeps its initial
                // false, so postInvoke receives Boolean.FALSE rather than null.
                Object rv = (Object)Boolean.valueOf(retval);
                postInvoke(_hasEJBBeanInstanceMethod, argArray, rv, thrown);
            }
        } finally {
            
        }
        return retval;
        
    }
    


      
    /**
     * Each key pairs an annotation type with one of its member names; the accessors below use
     * these keys to store and read the bean's seven String properties.
     */
    public static final PropertyKey ControlImplementationKey = new PropertyKey(org.apache.beehive.controls.api.properties.BaseProperties.class, "controlImplementation");  
    public static final PropertyKey JndiNameKey = new PropertyKey(org.apache.beehive.controls.system.ejb.EJBControl.EJBHome.class, "jndiName");  
    public static final PropertyKey EjbLinkKey = new PropertyKey(org.apache.beehive.controls.system.ejb.EJBControl.EJBHome.class, "ejbLink");  
    public static final PropertyKey ContextFactoryKey = new PropertyKey(org.apache.beehive.controls.system.ejb.EJBControl.JNDIContextEnv.class, "contextFactory");  
    public static final PropertyKey ProviderURLKey = new PropertyKey(org.apache.beehive.controls.system.ejb.EJBControl.JNDIContextEnv.class, "providerURL");  
    public static final PropertyKey PrincipalKey = new PropertyKey(org.apache.beehive.controls.system.ejb.EJBControl.JNDIContextEnv.class, "principal");  
    public static final PropertyKey CredentialsKey = new PropertyKey(org.apache.beehive.controls.system.ejb.EJBControl.JNDIContextEnv.class, "credentials");  
    
    /**
     * Setters are synchronized on the bean instance while getters are not; each setter stores the
     * value under its key through setControlProperty.
     */
    public synchronized void setControlImplementation(java.lang.String value) {
        setControlProperty(ControlImplementationKey, value);
    }
    
            public java.lang.String getControlImplementation() {
                // The cast expects a String under this key; any other stored type would raise
                // ClassCastException here.
                return (java.lang.String)getControlProperty(ControlImplementationKey);
            }
    
    public synchronized void setJndiName(java.lang.String value) {
        setControlProperty(JndiNameKey, value);
    }
    
            public java.lang.String getJndiName() {
                return (java.lang.String)getControlProperty(JndiNameKey);
            }
    
    public synchronized void setEjbLink(java.lang.String value) {
        setControlProperty(EjbLinkKey, value);
    }
    
            public java.lang.String getEjbLink() {
                return (java.lang.String)getControlProperty(EjbLinkKey);
            }
    
    public synchronized void setContextFactory(java.lang.String value) {
        setControlProperty(ContextFactoryKey, value);
    }
    
            public java.lang.String getContextFactory() {
                return (java.lang.String)getControlProperty(ContextFactoryKey);
            }
    
    public synchronized void setProviderURL(java.lang.String value) {
        setControlProperty(ProviderURLKey, value);
    }
    
            public java.lang.String getProviderURL() {
                return (java.lang.String)getControlProperty(ProviderURLKey);
            }
    
    public synchronized void setPrincipal(java.lang.String value) {
        setControlProperty(PrincipalKey, value);
    }
    
            public java.lang.String getPrincipal() {
                return (java.lang.String)getControlProperty(PrincipalKey);
            }
    
    public synchronized void setCredentials(java.lang.String value) {
        setControlProperty(CredentialsKey, value);
    }
    
            public java.lang.String getCredentials() {
                return (java.lang.String)getControlProperty(CredentialsKey);
            }
    
      
    //---------------------------------------------------------------
    // Property caching support.
    //---------------------------------------------------------------
    private static HashMap annotCache = new HashMap();
    
    /**
     * Gives the base class one static map shared by every instance of this class, rather than a
     * per-instance map, for its property caching.
     */
    protected Map getPropertyMapCache() {
        return annotCache;
    }

    /**
     * Fixed serialization version for serialized bean instances.
     */
    private static final long serialVersionUID = 1L;
}
