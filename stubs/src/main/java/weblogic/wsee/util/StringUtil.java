/*
 * Stand-in for the application server's web-service utilities (not in any registry): called members only.
 */
package weblogic.wsee.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
