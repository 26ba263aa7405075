/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.properties;

import java.lang.annotation.*;

/** Marks an annotation type whose members are control properties. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface PropertySet {
    String prefix() default "";
    boolean hasSetters() default true;
    boolean optional() default false;
    boolean externalConfig() default true;
}
