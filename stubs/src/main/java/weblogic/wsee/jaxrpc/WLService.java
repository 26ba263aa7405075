/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.jaxrpc;

public interface WLService extends javax.xml.rpc.Service {
    void loadPolicy(String port, String operation, java.io.InputStream[] inbound, java.io.InputStream[] outbound);
}
