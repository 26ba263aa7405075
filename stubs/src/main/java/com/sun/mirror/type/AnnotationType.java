/*
 * Stand-in for the annotation-processing API that runs control checkers (gone from Java 17): called members
 * only.
 */
package com.sun.mirror.type;

import com.sun.mirror.declaration.AnnotationTypeDeclaration;

public interface AnnotationType {
    AnnotationTypeDeclaration getDeclaration();
}
