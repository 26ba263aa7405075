package org.apache.beehive.controls.system.jndi.impl;

import org.apache.beehive.controls.api.bean.ControlImplementation;
import org.apache.beehive.controls.api.context.ControlBeanContext;

/**
 * The JNDI control's implementation: holds the bean context its initializer gives it.
 */
@ControlImplementation
public class JndiControlImpl
{
    /**
     * Package-private, so code in this package can assign it without reflection.
     */
    ControlBeanContext _context;
}
