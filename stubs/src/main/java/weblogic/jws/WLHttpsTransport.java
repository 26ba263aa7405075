/*
 * Stand-in for the application server's web-service annotations (not in any registry): called members only.
 */
package weblogic.jws;

import java.lang.annotation.*;

/** The HTTPS address a web service is published at: its port name, context path and service URI. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WLHttpsTransport {
    String portName() default "";
    String contextPath() default "";
    String serviceUri() default "";
}
