/*
 * Stand-in for the annotation-processing API that runs control checkers (gone from Java 17): called members
 * only.
 */
package com.sun.mirror.declaration;

import java.util.Collection;
import com.sun.mirror.util.SourcePosition;

public interface TypeDeclaration extends Declaration {
    String getQualifiedName();

    PackageDeclaration getPackage();

    SourcePosition getPosition();

    Collection<AnnotationMirror> getAnnotationMirrors();
}
