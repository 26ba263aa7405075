/*
 * Stand-in for the application server's web-service annotations (not in any registry): called members only.
 */
package weblogic.jws.wlw;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UseWLW81BindingTypes {
}
