/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.context;

/** A handle through which a container reaches a control instance from outside (no container here gives one). */
public interface ControlHandle {
}
