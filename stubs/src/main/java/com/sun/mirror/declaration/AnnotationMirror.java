/*
 * Stand-in for the annotation-processing API that runs control checkers (gone from Java 17): called members
 * only.
 */
package com.sun.mirror.declaration;

import java.util.Map;
import com.sun.mirror.type.AnnotationType;

public interface AnnotationMirror {
    AnnotationType getAnnotationType();

    /** The members the annotation sets explicitly. */
    Map<AnnotationTypeElementDeclaration, AnnotationValue> getElementValues();
}
