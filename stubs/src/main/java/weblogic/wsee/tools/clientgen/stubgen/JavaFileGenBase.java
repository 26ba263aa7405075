/*
 * Stand-in for the application server's code-template base (not in any registry): called members only. A
 * generator is given the class and package names and an output stream, then init() and generate() write
 * the source.
 */
package weblogic.wsee.tools.clientgen.stubgen;

import java.io.PrintStream;
import weblogic.wsee.util.jspgen.ScriptException;

public abstract class JavaFileGenBase {
    protected String className;
    protected String packageName;
    protected PrintStream out;

    public void setClassName(String name) {
        className = name;
    }

    public String getClassName() {
        return className;
    }

    public void setPackageName(String name) {
        packageName = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setOutput(PrintStream output) {
        out = output;
    }

    /** Prepares what generate() writes. */
    public void init() throws ScriptException {
    }

    /** Writes the source to the output. */
    public abstract void generate() throws ScriptException;
}
