/*
 * Adds nothing to EJBControlImplInitializer, reusing its behaviour for entity EJB controls.
 */
package org.apache.beehive.controls.system.ejb;

public class EntityEJBControlImplInitializer extends EJBControlImplInitializer
{
}
