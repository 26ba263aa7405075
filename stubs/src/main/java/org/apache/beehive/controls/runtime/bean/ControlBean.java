/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.runtime.bean;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlInterface;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ControlHandle;
import org.apache.beehive.controls.api.context.ResourceContext;
import org.apache.beehive.controls.api.properties.BaseProperties;
import org.apache.beehive.controls.api.properties.PropertyKey;
import org.apache.beehive.controls.api.properties.PropertyMap;

/**
 * Base of every control bean: keeps the bean's properties, makes the implementation on first use, and gives
 * the implementation its context, its property sets and its resource events.
 */
public abstract class ControlBean implements Serializable {
    private static final PropertyKey IMPLEMENTATION_KEY = new PropertyKey(BaseProperties.class, "controlImplementation");
    private static final Object NONE = new Object();

    private final ControlBeanContext containerContext;
    private final Class controlIntf;
    private final PropertyMap properties;
    private final BeanContext beanContext = new BeanContext();
    private final List<ControlBeanContext.LifeCycle> lifeCycleListeners = new ArrayList<ControlBeanContext.LifeCycle>();
    private final List<ResourceContext.ResourceEvents> resourceListeners = new ArrayList<ResourceContext.ResourceEvents>();
    private Object control;
    private boolean acquired;

    /**
     * @param context the container's context, asked for the services this bean does not give itself (may be null)
     */
    protected ControlBean(ControlBeanContext context, String id, PropertyMap props, Class controlIntf) {
        this.containerContext = context;
        this.properties = props != null ? props : new PropertyMap();
        this.controlIntf = controlIntf;
    }

    public ControlBeanContext getControlBeanContext() {
        return beanContext;
    }

    /** The implementation: made once, from the controlImplementation property or the interface's defaultBinding. */
    protected synchronized Object ensureControl() {
        if (control != null)
            return control;
        String implName = (String) getControlProperty(IMPLEMENTATION_KEY);
        if (implName.length() == 0) {
            ControlInterface ci = findAnnotation(controlIntf, ControlInterface.class);
            implName = ci != null ? ci.defaultBinding() : "";
        }
        if (implName.length() == 0)
            throw new ControlException("No implementation is bound to " + controlIntf.getName());
        ClassLoader loader = controlIntf.getClassLoader();
        try {
            Object impl = Class.forName(implName, true, loader).getDeclaredConstructor().newInstance();
            ImplInitializer initializer;
            try {
                initializer = (ImplInitializer) Class.forName(implName + "Initializer", true, loader)
                        .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                initializer = new ImplInitializer();
            }
            initializer.initServices(this, impl);
            control = impl;
        } catch (ReflectiveOperationException e) {
            throw new ControlException("Unable to create the control implementation " + implName, e);
        }
        for (ControlBeanContext.LifeCycle listener : lifeCycleListeners)
            listener.onCreate();
        return control;
    }

    /** Runs before each call: the implementation acquires its resources before the first one. */
    protected void preInvoke(Method m, Object[] args) {
        if (acquired)
            return;
        for (ResourceContext.ResourceEvents listener : resourceListeners)
            listener.onAcquire();
        acquired = true;
    }

    /** Runs after each call, whether it returned or threw. */
    protected void postInvoke(Method m, Object[] args, Object retval, Throwable t) {
    }

    /**
     * Names come from reflection, so unless the interface was compiled with -parameters they read
     * arg0, arg1 and so on; Beehive's generated beans give the names written in the source.
     */
    protected String[] getParameterNames(Method m) {
        return Arrays.stream(m.getParameters()).map(Parameter::getName).toArray(String[]::new);
    }

    protected void setControlProperty(PropertyKey key, Object value) {
        properties.setProperty(key, value);
    }

    /** The bean's value for the key, else the member of the annotation on the control interface, else its default. */
    protected Object getControlProperty(PropertyKey key) {
        if (properties.containsKey(key))
            return properties.getProperty(key);
        Annotation a = findAnnotation(controlIntf, key.getPropertySet());
        return a != null ? key.extractValue(a) : key.getDefaultValue();
    }

    /** Annotation lookups of this bean class, kept by the class. */
    protected abstract Map getPropertyMapCache();

    /** The annotation on the interface or the nearest interface it extends. */
    private <A extends Annotation> A findAnnotation(Class<?> intf, Class<A> type) {
        Map cache = getPropertyMapCache();
        List<Object> cacheKey = Arrays.asList(intf, type);
        synchronized (cache) {
            Object found = cache.get(cacheKey);
            if (found == null) {
                found = intf.getAnnotation(type);
                for (Class<?> sup : intf.getInterfaces()) {
                    if (found == null)
                        found = findAnnotation(sup, type);
                }
                cache.put(cacheKey, found != null ? found : NONE);
            }
            return found == NONE ? null : type.cast(found);
        }
    }

    private static <T extends Annotation> T propertySet(Class<T> type, java.util.function.Function<PropertyKey, Object> values) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "annotationType": return type;
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                case "toString": return "@" + type.getName();
                default: return values.apply(new PropertyKey(type, m.getName()));
            }
        }));
    }

    private class BeanContext implements ControlBeanContext, ResourceContext, Serializable {
        public void addLifeCycleListener(LifeCycle listener) {
            lifeCycleListeners.add(listener);
        }

        public void addResourceEventsListener(ResourceEvents listener) {
            resourceListeners.add(listener);
        }

        public void release() {
            if (!acquired)
                return;
            acquired = false;
            for (ResourceEvents listener : resourceListeners)
                listener.onRelease();
        }

        public Class getControlInterface() {
            return controlIntf;
        }

        public <T extends Annotation> T getControlPropertySet(Class<T> type) {
            if (!properties.containsPropertySet(type) && findAnnotation(controlIntf, type) == null)
                return null;
            return propertySet(type, ControlBean.this::getControlProperty);
        }

        public <T extends Annotation> T getMethodPropertySet(Method method, Class<T> type) {
            T annotation = method.getAnnotation(type);
            if (annotation == null && !properties.containsPropertySet(type))
                return null;
            return propertySet(type, key -> properties.containsKey(key) ? properties.getProperty(key)
                    : annotation != null ? key.extractValue(annotation) : key.getDefaultValue());
        }

        public String[] getParameterNames(Method method) {
            return ControlBean.this.getParameterNames(method);
        }

        public <T> T getService(Class<T> serviceClass, Object selector) {
            if (serviceClass == ControlBeanContext.class || serviceClass == ResourceContext.class)
                return serviceClass.cast(this);
            return containerContext != null ? containerContext.getService(serviceClass, selector) : null;
        }

        public ControlHandle getControlHandle() {
            return null;
        }

        private static final long serialVersionUID = 1L;
    }

    private static final long serialVersionUID = 1L;
}
