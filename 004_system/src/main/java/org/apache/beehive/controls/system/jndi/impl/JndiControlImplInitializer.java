/*
 * Wires the owning bean's ControlBeanContext into a JndiControlImpl's _context field on init and
 * nulls it on reset, each time after the base initializer's own step. Runtime exceptions propagate
 * unchanged; other exceptions are wrapped in ControlException.
 */
package org.apache.beehive.controls.system.jndi.impl;

import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.ImplInitializer;

/**
 *  Component implementation initialization class.  The initializer's job is to wire contextual
 *  services into the implementation instance and to clear them again on reset.
 */
public class JndiControlImplInitializer extends ImplInitializer
{
    public void initServices( ControlBean bean, Object component )
    {
        // A component that is not a JndiControlImpl fails here with ClassCastException.
        JndiControlImpl impl = (JndiControlImpl) component;
        super.initServices( bean, impl );
        org.apache.beehive.controls.api.context.ControlBeanContext _context =
            bean.getControlBeanContext();

        try
        {
            {
                // A missing context aborts initialization instead of leaving _context null.
                if ( _context == null )
                    throw new org.apache.beehive.controls.api.ControlException(
                        "Contextual service org.apache.beehive.controls.api.context.ControlBeanContext is not available");
                impl._context = _context;
            }
        }
        catch ( RuntimeException rtex )
        {
            // Rethrown as is so the generic catch below does not wrap it.
            throw rtex;
        }
        catch ( Exception ex )
        {
            throw new org.apache.beehive.controls.api.ControlException(
                "Contextual service initialization failure", ex );
        }
    }

    public void resetServices( ControlBean bean, Object component )
    {
        JndiControlImpl impl = (JndiControlImpl) component;
        super.resetServices( bean, impl );
        try
        {
        // Dropping the reference leaves no stale context until initServices runs again.
        impl._context = null;
        }
        catch ( RuntimeException rtex )
        {
            throw rtex;
        }
        catch ( Exception ex )
        {
            throw new org.apache.beehive.controls.api.ControlException(
                "Contextual service reset failure", ex );
        }
    }
}
