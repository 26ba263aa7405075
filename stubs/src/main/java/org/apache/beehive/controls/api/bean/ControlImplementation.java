/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.bean;

import java.lang.annotation.*;

/** Marks a control implementation class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ControlImplementation {
    /** The assembler run at build time for each control type this implementation serves. */
    Class<?> assembler() default void.class;
}
