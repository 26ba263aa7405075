/*
 * Stand-in for the application server's controls container (not in any registry): called members only.
 */
package weblogic.controls.container;

public interface WebContainerContextService {
    String getContextPath();
}
