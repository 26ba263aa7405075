/*
 * Stand-in for the application server's server (not in any registry): called members only.
 */
package weblogic.protocol;

public class ProtocolManager {
    public static String getProtocolByName(String name) { return name; }
}
