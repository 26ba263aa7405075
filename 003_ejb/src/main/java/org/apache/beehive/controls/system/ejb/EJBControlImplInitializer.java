/*
 * Attaches an EJBControlImpl to its runtime services when the bean initializes it, and detaches
 * them on reset. initServices registers two serializable adaptor listeners that forward life-cycle
 * creation and resource acquire and release events to the implementation. It then stores the
 * ControlBeanContext and ResourceContext in the implementation's fields. A missing service raises
 * ControlException, and resetServices sets both fields back to null.
 */
package org.apache.beehive.controls.system.ejb;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.Serializable;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ResourceContext;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.ImplInitializer;

/**
 * Helper class that initializes and resets the contextual services
 * of the EJBControlImpl control implementation.
 */
public class EJBControlImplInitializer extends ImplInitializer
{
    /**
     * Forwards only onCreate to the implementation; property-change and vetoable-change
     * notifications are accepted and ignored, so this listener never vetoes a change.
     */
    protected static class ContextLifeCycleEventAdaptor
       implements ControlBeanContext.LifeCycle, Serializable
    {
        @Override
        public void onCreate() {
            impl.onCreate();
        }

        @Override
        public void onPropertyChange(PropertyChangeEvent event) {
        } 

        @Override
        public void onVetoableChange(PropertyChangeEvent event)
            throws PropertyVetoException {
        }

        ContextLifeCycleEventAdaptor(EJBControlImpl impl) {
            this.impl = impl;
        }

        private EJBControlImpl impl;

        private static final long serialVersionUID = 1L;
    }

    /**
     * Forwards resource release and acquisition from the ResourceContext to the matching methods
     * on the implementation.
     */
    protected static class ResourceContextResourceEventsEventAdaptor
       implements ResourceContext.ResourceEvents, Serializable
    {
        @Override
        public void onRelease() {
            impl.onRelease();
        }

        @Override
        public void onAcquire() {
            impl.onAcquire();
        }

        ResourceContextResourceEventsEventAdaptor(EJBControlImpl impl) {
            this.impl = impl;
        }

        private EJBControlImpl impl;

        private static final long serialVersionUID = 1L;
    }

    //------------------------------------------------------------------------
    // initServices
    //
    // Init all services for this implementation instance.
    //------------------------------------------------------------------------
    /**
     * Initialize the given control instance implementation class.
     * @param bean The control that owns the implementation instance.
     * @param impl The control implementation instance.
     * @throws ControlException
     *
     */
    public void initServices(ControlBean bean, Object impl)
    {
        // Throws ClassCastException if impl is not an EJBControlImpl.
        EJBControlImpl ci = (EJBControlImpl)impl;

        // Base initialization runs before any contextual service is attached.
        super.initServices(bean, ci);

        ControlBeanContext beanContext = bean.getControlBeanContext();

        try {
            // org.apache.beehive.controls.api.context.ControlBeanContext
            ControlBeanContext _cbc0 = beanContext;
            // A null bean context is rejected with ControlException instead of leaving ci.context
            // unset.
            if (_cbc0 != null) {
                _cbc0.addLifeCycleListener(new ContextLifeCycleEventAdaptor(ci));
                ci.context =  _cbc0;
            } else {
                throw new ControlException("Contextual service org.apache.beehive.controls.api.context.ControlBeanContext is not available");
            }

            // org.apache.beehive.controls.api.context.ResourceContext
            ResourceContext _cbc1 = beanContext.getService(ResourceContext.class, null);
            if (_cbc1 != null) {
                _cbc1.addResourceEventsListener(new ResourceContextResourceEventsEventAdaptor(ci));
                ci.resourceContext =  _cbc1;
            } else {
                throw new ControlException("Contextual service org.apache.beehive.controls.api.context.ResourceContext is not available");
            }
        }
        catch (RuntimeException e) {
            // RuntimeExceptions, including the ControlExceptions thrown above, pass through
            // unchanged; only checked exceptions are wrapped.
            throw e;
        }
        catch (Exception e) {
            throw new ControlException("Contextual service initialization failure", e);
        }

    }

    //------------------------------------------------------------------------
    // resetServices
    //
    // Reset all services for this implementation instance.
    //------------------------------------------------------------------------
    /**
     * reset the control instance implementation services.
     * @param bean The control bean instance that owns the implementation class.
     * @param impl The control implementation instance.
     *
     */
    public void resetServices(ControlBean bean, Object impl)
    {
        // Clears both service references after the base reset, leaving the implementation without
        // a context until initServices runs again.
        EJBControlImpl ci = (EJBControlImpl)impl;
        super.resetServices(bean, ci);

        try {
            // org.apache.beehive.controls.api.context.ControlBeanContext
            ci.context =  null;

            // org.apache.beehive.controls.api.context.ResourceContext
            ci.resourceContext =  null;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            // Any checked exception raised during the reset is wrapped in ControlException.
            throw new ControlException("Contextual service reset failure", e);
        }

    }
}
