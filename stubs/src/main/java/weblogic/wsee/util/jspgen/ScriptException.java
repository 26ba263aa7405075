/*
 * Stand-in for the application server's code-template tools (not in any registry): called members only.
 */
package weblogic.wsee.util.jspgen;

public class ScriptException extends Exception {
    public ScriptException(String message) { super(message); }
}
