/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.server;

public class ServerURLNotFoundException extends Exception {
    public ServerURLNotFoundException(String message) { super(message); }
}
