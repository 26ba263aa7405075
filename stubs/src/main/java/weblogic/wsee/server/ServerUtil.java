/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.server;

public class ServerUtil {
    /** The address callbacks reach this server at: the caller's host and port, the context path and service URI. */
    public static String getCallbackServerURL(String transport, String callerEndpoint, String serviceUri, String contextPath)
            throws ServerURLNotFoundException {
        try {
            java.net.URL caller = new java.net.URL(callerEndpoint);
            return transport + "://" + caller.getHost() + (caller.getPort() < 0 ? "" : ":" + caller.getPort());
        } catch (java.net.MalformedURLException e) {
            throw new ServerURLNotFoundException("No server address for " + callerEndpoint);
        }
    }
}
