/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.runtime.assembly;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.Set;
import org.apache.beehive.controls.api.assembly.ControlAssemblyContext;

/** The assembly context of one control type in one module. */
public class BaseAssemblyContext implements ControlAssemblyContext {
    private final Class controlType;
    private final Set<String> clients;
    private final File moduleDir;
    private final File srcOutputDir;

    protected BaseAssemblyContext(Class controlType, Set<String> clients, File moduleDir, File srcOutputDir) {
        this.controlType = controlType;
        this.clients = clients;
        this.moduleDir = moduleDir;
        this.srcOutputDir = srcOutputDir;
    }

    public Class getControlType() {
        return controlType;
    }

    /** The classes of the module that use the control type. */
    public Set<String> getClients() {
        return clients;
    }

    public <T extends Annotation> T getControlAnnotation(Class<T> annotationClass) {
        return find(controlType, annotationClass);
    }

    private static <T extends Annotation> T find(Class<?> type, Class<T> annotationClass) {
        T found = type.getAnnotation(annotationClass);
        for (Class<?> sup : type.getInterfaces())
            if (found == null)
                found = find(sup, annotationClass);
        return found;
    }

    public File getModuleDir() {
        return moduleDir;
    }

    public File getSrcOutputDir() {
        return srcOutputDir;
    }

    public String getModuleName() {
        return moduleDir.getName();
    }
}
