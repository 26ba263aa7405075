/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.properties;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/** Names one member of a property set. */
public class PropertyKey implements Serializable {
    private final Class<? extends Annotation> propertySet;
    private final String name;

    public PropertyKey(Class<? extends Annotation> propertySet, String name) {
        this.propertySet = propertySet;
        this.name = name;
    }

    public Class<? extends Annotation> getPropertySet() { return propertySet; }

    public String getName() { return name; }

    /** The value of this member on the given annotation. */
    public Object extractValue(Annotation annotation) {
        try {
            Method member = propertySet.getMethod(name);
            member.setAccessible(true);
            return member.invoke(annotation);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No member " + name + " in " + propertySet.getName(), e);
        }
    }

    /** The default of this member. */
    public Object getDefaultValue() {
        try {
            return propertySet.getMethod(name).getDefaultValue();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No member " + name + " in " + propertySet.getName(), e);
        }
    }

    public boolean equals(Object o) {
        return o instanceof PropertyKey && ((PropertyKey) o).propertySet == propertySet && ((PropertyKey) o).name.equals(name);
    }

    public int hashCode() { return propertySet.hashCode() * 31 + name.hashCode(); }

    public String toString() { return propertySet.getName() + "." + name; }

    private static final long serialVersionUID = 1L;
}
