/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.bean;

import java.lang.annotation.*;

/** Marks a control interface; names the implementation made when the bean names none. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ControlInterface {
    String defaultBinding() default "";
    Class<?> checkerClass() default void.class;
}
