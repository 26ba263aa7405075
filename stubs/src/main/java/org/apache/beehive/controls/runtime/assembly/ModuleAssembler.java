/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project. The
 * build-time host of control assemblers: for each control type a module uses, it runs the assembler that
 * the type's implementation names (@ControlInterface(defaultBinding) -> @ControlImplementation(assembler)).
 */
package org.apache.beehive.controls.runtime.assembly;

import java.io.File;
import java.util.Collections;

import org.apache.beehive.controls.api.assembly.ControlAssembler;
import org.apache.beehive.controls.api.assembly.ControlAssemblyContext;
import org.apache.beehive.controls.api.assembly.ControlAssemblyException;
import org.apache.beehive.controls.api.bean.ControlImplementation;
import org.apache.beehive.controls.api.bean.ControlInterface;

public class ModuleAssembler {
    /** Runs the assembler of the context's control type; a type whose implementation names none needs no assembly. */
    public static void assemble(ControlAssemblyContext context) throws ControlAssemblyException {
        Class<?> impl = implementation(context.getControlType());
        ControlImplementation ci = impl == null ? null : impl.getAnnotation(ControlImplementation.class);
        if (ci == null || ci.assembler() == void.class)
            return;
        try {
            ((ControlAssembler) ci.assembler().getDeclaredConstructor().newInstance()).assemble(context);
        } catch (ReflectiveOperationException e) {
            throw new ControlAssemblyException("Unable to run the assembler " + ci.assembler().getName(), e);
        }
    }

    private static Class<?> implementation(Class<?> type) throws ControlAssemblyException {
        ControlInterface ci = type.getAnnotation(ControlInterface.class);
        if (ci != null && ci.defaultBinding().length() > 0) {
            try {
                return Class.forName(ci.defaultBinding(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new ControlAssemblyException("No implementation " + ci.defaultBinding(), e);
            }
        }
        for (Class<?> sup : type.getInterfaces()) {
            Class<?> impl = implementation(sup);
            if (impl != null)
                return impl;
        }
        return null;
    }

    /** Assembles the control types an application uses: its dir, its source output dir. */
    public static void assembleApp(File appDir, File srcOutputDir, Class<?>... controlTypes) throws ControlAssemblyException {
        for (Class<?> type : controlTypes)
            assemble(new AppAssemblyContext(type, Collections.emptySet(), appDir, srcOutputDir));
    }

    /** Assembles the control types a web module uses: its dir, its source output dir, its web.xml. */
    public static void assembleWebApp(File moduleDir, File srcOutputDir, File webXml, Class<?>... controlTypes)
            throws ControlAssemblyException {
        for (Class<?> type : controlTypes)
            assemble(new WebAppAssemblyContext(type, Collections.emptySet(), moduleDir, srcOutputDir, webXml));
    }

    /** Assembles the control types an EJB module uses: its dir, its source output dir, its ejb-jar.xml. */
    public static void assembleEjb(File moduleDir, File srcOutputDir, File ejbJarXml, Class<?>... controlTypes)
            throws ControlAssemblyException {
        for (Class<?> type : controlTypes)
            assemble(new EJBAssemblyContext(type, Collections.emptySet(), moduleDir, srcOutputDir, ejbJarXml));
    }
}
