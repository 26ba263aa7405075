/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.runtime.assembly;

import java.io.File;
import java.util.Set;

/** Assembly of a control type used by a web module. */
public class WebAppAssemblyContext extends BaseAssemblyContext {
    private final File webXml;

    public WebAppAssemblyContext(Class controlType, Set<String> clients, File moduleDir, File srcOutputDir, File webXml) {
        super(controlType, clients, moduleDir, srcOutputDir);
        this.webXml = webXml;
    }

    public File getWebXml() {
        return webXml;
    }
}
