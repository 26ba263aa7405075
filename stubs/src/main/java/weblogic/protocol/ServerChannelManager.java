/*
 * Stand-in for the application server's server (not in any registry): called members only.
 */
package weblogic.protocol;

/** This server's channels: one per protocol, on localhost at the port of the system property server.port (default 7001). */
public class ServerChannelManager {
    public static ServerChannel findLocalServerChannel(String protocol) {
        return () -> protocol;
    }
}
