/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api;

/** The framework's unchecked failure. */
public class ControlException extends RuntimeException {
    public ControlException(String message) { super(message); }
    public ControlException(String message, Throwable cause) { super(message, cause); }
    private static final long serialVersionUID = 1L;
}
