/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.bean;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.declaration.Declaration;

/** Checks a control's declarations at compile time; named by @ControlInterface(checkerClass). */
public interface ControlChecker {
    void check(Declaration decl, AnnotationProcessorEnvironment env);
}
