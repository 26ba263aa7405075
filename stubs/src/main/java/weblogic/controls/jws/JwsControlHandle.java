/*
 * Stand-in for the application server's controls container (not in any registry): called members only.
 */
package weblogic.controls.jws;

public interface JwsControlHandle extends org.apache.beehive.controls.api.context.ControlHandle {
    String getConversationID();
}
