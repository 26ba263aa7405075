/*
 * Stand-in for the annotation-processing API that runs control checkers (gone from Java 17): called members
 * only.
 */
package com.sun.mirror.declaration;

public interface PackageDeclaration extends Declaration {
    String getQualifiedName();
}
