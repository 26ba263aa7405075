/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.assembly;

public class ControlAssemblyException extends Exception {
    public ControlAssemblyException(String message) { super(message); }
    public ControlAssemblyException(String message, Throwable cause) { super(message, cause); }
    private static final long serialVersionUID = 1L;
}
