/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.properties;

import java.lang.annotation.*;

/** The properties every control has. */
@PropertySet
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface BaseProperties {
    /** Class name of the implementation to make; empty: the control interface's defaultBinding. */
    String controlImplementation() default "";
}
