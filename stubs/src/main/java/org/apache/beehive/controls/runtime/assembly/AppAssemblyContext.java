/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.runtime.assembly;

import java.io.File;
import java.util.Set;

/** Assembly of a control type used by an application (its directory is the module dir). */
public class AppAssemblyContext extends BaseAssemblyContext {
    public AppAssemblyContext(Class controlType, Set<String> clients, File moduleDir, File srcOutputDir) {
        super(controlType, clients, moduleDir, srcOutputDir);
    }
}
