/*
 * Stand-in for the application server's server (not in any registry): called members only.
 */
package weblogic.application;

import weblogic.management.configuration.AppDeploymentMBean;

public interface ApplicationContextInternal {
    AppDeploymentMBean getAppDeploymentMBean();
}
