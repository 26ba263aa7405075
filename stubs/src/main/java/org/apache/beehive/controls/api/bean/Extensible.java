/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.bean;

import java.lang.reflect.Method;

/** An implementation that takes the methods of the extension interfaces of its control. */
public interface Extensible {
    Object invoke(Method method, Object[] args) throws Throwable;
}
