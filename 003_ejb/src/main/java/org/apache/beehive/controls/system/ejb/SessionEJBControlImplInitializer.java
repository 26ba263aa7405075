/*
 * Adds nothing to EJBControlImplInitializer, reusing its behaviour for session EJB controls.
 */
package org.apache.beehive.controls.system.ejb;

public class SessionEJBControlImplInitializer extends EJBControlImplInitializer
{
}
