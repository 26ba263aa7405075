/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.runtime.bean;

import java.beans.SimpleBeanInfo;

/** Base of the generated BeanInfo classes: a java.beans BeanInfo for a control bean class. */
public class ControlBeanInfo extends SimpleBeanInfo {
    /**
     * This stub ignores the bean class, while the Beehive ControlBeanInfo keeps it for its
     * subclasses.
     */
    protected ControlBeanInfo(Class beanClass) {
    }
}
