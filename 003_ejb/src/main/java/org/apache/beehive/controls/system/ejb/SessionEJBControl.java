/*
 * Marks an EJB control interface whose default implementation binding is SessionEJBControlImpl; it
 * declares no operations beyond EJBControl.
 */
package org.apache.beehive.controls.system.ejb;

import org.apache.beehive.controls.api.bean.ControlInterface;

@ControlInterface ( defaultBinding="org.apache.beehive.controls.system.ejb.SessionEJBControlImpl" )
public interface SessionEJBControl extends EJBControl
{
}
