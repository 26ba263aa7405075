/*
 * Stand-in for the application server's web-service build tools (not in any registry): called members only.
 */
package weblogic.wsee.tools;

public class WsBuildException extends Exception {
    public WsBuildException(String message) { super(message); }
    public WsBuildException(String message, Throwable cause) { super(message, cause); }
}
