/*
 * Extends EJBControl with getEJBNextBeanInstance and binds EntityEJBControlImpl as its default
 * implementation.
 */
package org.apache.beehive.controls.system.ejb;

import org.apache.beehive.controls.api.bean.ControlInterface;

@ControlInterface(defaultBinding="org.apache.beehive.controls.system.ejb.EntityEJBControlImpl")
public interface EntityEJBControl extends EJBControl {

    public Object getEJBNextBeanInstance();
}
