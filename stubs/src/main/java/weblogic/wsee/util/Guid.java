/*
 * Stand-in for the application server's web-service utilities (not in any registry): called members only.
 */
package weblogic.wsee.util;

public class Guid {
    public static String generateGuid() {
        return java.util.UUID.randomUUID().toString();
    }
}
