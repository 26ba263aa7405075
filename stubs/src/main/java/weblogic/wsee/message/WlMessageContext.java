/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.message;

public interface WlMessageContext extends javax.xml.rpc.handler.MessageContext {
}
