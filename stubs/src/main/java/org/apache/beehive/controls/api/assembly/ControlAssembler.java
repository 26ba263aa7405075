/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.assembly;

/** Runs at build time for each control type a module uses; named by @ControlImplementation(assembler). */
public interface ControlAssembler {
    void assemble(ControlAssemblyContext context) throws ControlAssemblyException;
}
