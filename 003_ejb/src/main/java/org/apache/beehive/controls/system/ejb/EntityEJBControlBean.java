/*
 * Exposes an entity EJB control as a Java bean, adding one operation, getEJBNextBeanInstance, to
 * what EJBControlBean provides. The operation runs inside the bean's interception protocol: the
 * control implementation is obtained first, then preInvoke, the delegated call and a postInvoke
 * that always runs. A static map supplies parameter names for the added method and falls back to
 * the superclass for every other method. The controlImplementation property is stored through the
 * inherited property methods under a BaseProperties key, and all instances of this class share one
 * static property-map cache.
 */
package org.apache.beehive.controls.system.ejb;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.BaseProperties;
import org.apache.beehive.controls.api.properties.PropertyKey;
import org.apache.beehive.controls.api.properties.PropertyMap;

/**
 * Java bean implementing the EJBControl
 */
public class EntityEJBControlBean extends EJBControlBean implements EntityEJBControl
{
    //------------------------------------------------------
    // Variables
    //------------------------------------------------------
    static final Method nextBeanInstanceMethod;
    /**
     * Keyed by reflected Method; the only entry is the no-argument getEJBNextBeanInstance, mapped
     * to an empty name array.
     */
    static HashMap<Method, String[]> methodParamMap = new HashMap<Method, String[]>();

    static {
        // If the method lookup fails, the error becomes an ExceptionInInitializerError, so the
        // class can never be loaded without nextBeanInstanceMethod set.
        try {
            nextBeanInstanceMethod = EntityEJBControl.class.getMethod("getEJBNextBeanInstance");
            methodParamMap.put(nextBeanInstanceMethod, new String[]{});

        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    
    //------------------------------------------------------
    // core constructors
    //------------------------------------------------------

    public EntityEJBControlBean(ControlBeanContext context, String id, PropertyMap props) {
        // Passes EntityEJBControl.class as the control interface so the superclass binds this bean
        // to the entity variant.
        this(context,id,props,EntityEJBControl.class);
    }

    public EntityEJBControlBean() {
        // No-argument form for bean instantiation; null context, id and properties go straight to
        // the superclass.
        this(null,null,null);
    }
    
    protected EntityEJBControlBean(ControlBeanContext context, String id, PropertyMap props, Class controlClass) {
        super(context,id,props,controlClass);    
    }

    protected String[] getParameterNames(Method m)
    {
    	// Local entries take priority, so getEJBNextBeanInstance yields an empty array while any
    	// other method, such as one declared on EJBControl, is resolved by the superclass.
    	if(methodParamMap.containsKey(m))
            return methodParamMap.get(m);
        else
            return super.getParameterNames(m);
    }
    //------------------------------------------------------
    // managed EJB object
    //------------------------------------------------------
    public Object getEJBNextBeanInstance() {
        final Object [] args = {};
        Throwable thrown = null;
        // Runs before the try block, so if obtaining the implementation fails, neither preInvoke
        // nor postInvoke is called.
        EntityEJBControl target = (EntityEJBControl)this.ensureControl();
        Object retval = null;
        try {
          
            // preInvoke must precede the delegated call, and the finally block pairs it with
            // postInvoke even when the call throws.
            this.preInvoke(nextBeanInstanceMethod, args);
            retval = target.getEJBNextBeanInstance();
        }
        catch ( Throwable t ) {
            thrown = t;
            // Errors and runtime exceptions propagate unchanged; a checked exception is wrapped in
            // UndeclaredThrowableException because this method declares none.
            if( t instanceof Error )
                throw (Error)t;
            else if( t instanceof RuntimeException )
                throw (RuntimeException)t;
            else {
                throw new UndeclaredThrowableException(t);
            }
        }
        finally {
            // On failure retval is still null, so postInvoke receives a null result together with
            // the recorded throwable.
            final Object rv = retval;
            this.postInvoke(nextBeanInstanceMethod, args, rv, thrown);
        }
        return retval;
    }

    //------------------------------------------------------
    // property ControlImplementation
    //------------------------------------------------------
    public static final PropertyKey ControlImplementationKey =
            new PropertyKey(BaseProperties.class, "controlImplementation");

    /**
     * Only the setter is synchronized; the getter reads the property without taking the bean's
     * lock.
     */
    public synchronized void setControlImplementation(String value)
    {
        setControlProperty(ControlImplementationKey, value);
    }

    public String getControlImplementation()
    {
        return (String)getControlProperty(ControlImplementationKey);
    }

    //------------------------------------------------------
    // property cache
    //------------------------------------------------------
    private static HashMap annotCache = new HashMap();

    /**
     * Returns a static map, so the cache is shared by every EntityEJBControlBean but kept separate
     * from SessionEJBControlBean's.
     */
    protected Map getPropertyMapCache()
    {
        return annotCache;
    }
    
    //------------------------------------------------------
    // Serialization support
    //------------------------------------------------------
    private static final long serialVersionUID = 1L;

}
