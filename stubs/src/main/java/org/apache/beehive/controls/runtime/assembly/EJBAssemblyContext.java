/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.runtime.assembly;

import java.io.File;
import java.util.Set;

/** Assembly of a control type used by an EJB module. */
public class EJBAssemblyContext extends BaseAssemblyContext {
    private final File ejbJarXml;

    public EJBAssemblyContext(Class controlType, Set<String> clients, File moduleDir, File srcOutputDir, File ejbJarXml) {
        super(controlType, clients, moduleDir, srcOutputDir);
        this.ejbJarXml = ejbJarXml;
    }

    public File getEjbJarXml() {
        return ejbJarXml;
    }
}
