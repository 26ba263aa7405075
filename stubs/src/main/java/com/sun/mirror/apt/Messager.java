/*
 * Stand-in for the annotation-processing API that runs control checkers (gone from Java 17): called members
 * only.
 */
package com.sun.mirror.apt;

import com.sun.mirror.util.SourcePosition;

public interface Messager {
    void printError(SourcePosition position, String message);
}
