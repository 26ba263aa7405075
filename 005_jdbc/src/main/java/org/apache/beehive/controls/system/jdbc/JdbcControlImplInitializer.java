/*
 * Sets up a JdbcControlImpl's contextual services through the base initializer, and only then
 * reads its resourceContext. It registers a listener there that passes each resource acquire and
 * release event to the impl's onAcquire and onRelease.
 */
package org.apache.beehive.controls.system.jdbc;

import org.apache.beehive.controls.api.context.ResourceContext;
import org.apache.beehive.controls.runtime.bean.ControlBean;
import org.apache.beehive.controls.runtime.bean.ImplInitializer;

/**
 * Fills the contextual services of JdbcControlImpl and hands it the resource events.
 */
public class JdbcControlImplInitializer extends ImplInitializer
{
    public void initServices(ControlBean bean, Object impl)
    {
        JdbcControlImpl ci = (JdbcControlImpl) impl;
        super.initServices(bean, ci);
        ci.resourceContext.addResourceEventsListener(new ResourceContext.ResourceEvents() {
            public void onAcquire() { ci.onAcquire(); }
            public void onRelease() { ci.onRelease(); }
        });
    }
}
