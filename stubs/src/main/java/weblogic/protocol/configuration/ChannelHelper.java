/*
 * Stand-in for the application server's server (not in any registry): called members only.
 */
package weblogic.protocol.configuration;

import weblogic.protocol.ServerChannel;

public class ChannelHelper {
    public static String createURL(ServerChannel channel) {
        return channel.getProtocolPrefix() + "://localhost:" + System.getProperty("server.port", "7001");
    }
}
