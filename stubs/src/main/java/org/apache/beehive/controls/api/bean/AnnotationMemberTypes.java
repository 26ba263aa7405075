/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.bean;

import java.lang.annotation.*;

/** Marks the kind of value an annotation member takes. */
public interface AnnotationMemberTypes {
    /** A path to a file. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface FilePath {
    }
}
