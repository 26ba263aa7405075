/*
 * Stand-in for the application server's controls container (not in any registry): called members only.
 */
package com.bea.wlw.runtime.core.util;

import org.apache.beehive.controls.api.context.ControlBeanContext;

public class ControlCallbackUtils {
    /** The class of the client the root control bean belongs to; no container here gives one. */
    public static Class getRootControlBeanClientClass(ControlBeanContext context) {
        return null;
    }
}
