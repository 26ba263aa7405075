/*
 * Stand-in for the application server's server (not in any registry): called members only.
 */
package weblogic.management.configuration;

public interface AppDeploymentMBean {
    String getAbsoluteSourcePath();
}
