package org.apache.beehive.controls.system.ejb;

import org.apache.beehive.controls.api.bean.ControlImplementation;

/**
 * The EJB control for a session bean: create gives the bean instance.
 */
@ControlImplementation
public class SessionEJBControlImpl extends EJBControlImpl implements SessionEJBControl
{
    /**
     * This adds nothing to EJBControlImpl, where create's result becomes the bean instance.
     */
    private static final long serialVersionUID = 1L;
}
