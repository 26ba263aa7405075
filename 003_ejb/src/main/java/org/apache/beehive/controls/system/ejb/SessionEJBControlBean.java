/*
 * Exposes a session EJB control as a Java bean without adding operations to EJBControlBean. Its
 * constructors bind the bean to SessionEJBControl, and the controlImplementation property is kept
 * through the inherited property methods under a BaseProperties key. All instances of this class
 * share one static property-map cache.
 */
package org.apache.beehive.controls.system.ejb;

import java.util.HashMap;
import java.util.Map;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.BaseProperties;
import org.apache.beehive.controls.api.properties.PropertyKey;
import org.apache.beehive.controls.api.properties.PropertyMap;

/**
 * Java bean implementing the EJBControl
 */
public class SessionEJBControlBean extends EJBControlBean implements SessionEJBControl
{
    //------------------------------------------------------
    // core constructors
    //------------------------------------------------------

    public SessionEJBControlBean(ControlBeanContext context, String id, PropertyMap props) {
        // Passes SessionEJBControl.class as the control interface, which selects the session
        // variant in the superclass.
        this(context,id,props, SessionEJBControl.class);
    }

    public SessionEJBControlBean() {
        // No-argument form for bean instantiation; null context, id and properties go straight to
        // the superclass.
        this(null,null,null);
    }
    
    protected SessionEJBControlBean(ControlBeanContext context, String id, PropertyMap props, Class controlClass) {
        super(context,id,props,controlClass);    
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
     * Returns a static map, so the cache is shared by every SessionEJBControlBean but kept
     * separate from EntityEJBControlBean's.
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
