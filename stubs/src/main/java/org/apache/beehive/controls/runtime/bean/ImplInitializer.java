/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.runtime.bean;

import java.lang.reflect.Field;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.context.Context;

/**
 * Fills the {@link Context} fields of an implementation with the bean's contextual services. A class named
 * {@code <Impl>Initializer} beside an implementation extends this one and is run in its place.
 */
public class ImplInitializer {
    public void initServices(ControlBean bean, Object impl) {
        setContextFields(bean, impl, true);
    }

    public void resetServices(ControlBean bean, Object impl) {
        setContextFields(bean, impl, false);
    }

    private static void setContextFields(ControlBean bean, Object impl, boolean set) {
        for (Class<?> c = impl.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!f.isAnnotationPresent(Context.class))
                    continue;
                try {
                    f.setAccessible(true);
                    f.set(impl, set ? bean.getControlBeanContext().getService(f.getType(), null) : null);
                } catch (IllegalAccessException e) {
                    throw new ControlException("Contextual service initialization failure", e);
                }
            }
        }
    }
}
