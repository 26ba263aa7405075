/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.runtime.bean;

import java.beans.DefaultPersistenceDelegate;

/** Writes control beans out through java.beans encoders. */
public class BeanPersistenceDelegate extends DefaultPersistenceDelegate {
}
