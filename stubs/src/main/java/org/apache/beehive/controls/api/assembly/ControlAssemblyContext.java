/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.assembly;

import java.io.File;
import java.lang.annotation.Annotation;

/** What an assembler is told of the module and of the control type it assembles. */
public interface ControlAssemblyContext {
    Class getControlType();

    /** The annotation on the control type or an interface it extends, or null. */
    <T extends Annotation> T getControlAnnotation(Class<T> annotationClass);

    File getModuleDir();

    File getSrcOutputDir();

    String getModuleName();
}
