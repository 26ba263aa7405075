/*
 * Stand-in for the application server's server (not in any registry): called members only.
 */
package weblogic.application;

/** The application this server runs: its directory is the system property app.dir (default: the working directory). */
public class ApplicationAccess {
    public static ApplicationAccess getApplicationAccess() { return new ApplicationAccess(); }

    public ApplicationContextInternal getCurrentApplicationContext() {
        return () -> () -> new java.io.File(System.getProperty("app.dir", ".")).getAbsolutePath();
    }

    public String getCurrentApplicationName() {
        return new java.io.File(getCurrentApplicationContext().getAppDeploymentMBean().getAbsoluteSourcePath()).getName();
    }
}
