/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.callback.controls;

public class ControlCallbackInfoHeader {
    private final Object data;

    public ControlCallbackInfoHeader(Object data) { this.data = data; }
}
