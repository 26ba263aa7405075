/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.message;

public interface MsgHeaders {
    Object getHeader(javax.xml.namespace.QName type);
}
