/*
 * Stand-in for the application server's web-service utilities (not in any registry): called members only.
 */
package weblogic.wsee.util;

import com.bea.util.jam.JClass;

public class JamUtil {
    public static JClass loadJClass(String name, ClassLoader loader) {
        return () -> name;
    }
}
