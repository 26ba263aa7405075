/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.context;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/** The context a control implementation sees of its bean. */
public interface ControlBeanContext {
    interface LifeCycle {
        void onCreate();
        void onPropertyChange(PropertyChangeEvent event);
        void onVetoableChange(PropertyChangeEvent event) throws PropertyVetoException;
    }

    void addLifeCycleListener(LifeCycle listener);

    Class getControlInterface();

    <T extends Annotation> T getControlPropertySet(Class<T> propertySet);

    <T extends Annotation> T getMethodPropertySet(Method method, Class<T> propertySet);

    String[] getParameterNames(Method method);

    <T> T getService(Class<T> serviceClass, Object selector);

    ControlHandle getControlHandle();
}
