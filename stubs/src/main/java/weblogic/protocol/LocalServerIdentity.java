/*
 * Stand-in for the application server's server (not in any registry): called members only.
 */
package weblogic.protocol;

public class LocalServerIdentity {
    public static LocalServerIdentity getIdentity() { return new LocalServerIdentity(); }

    public String getServerName() { return System.getProperty("server.name", "localhost"); }
}
