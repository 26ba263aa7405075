/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.properties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Property values given to a bean, by key. */
public class PropertyMap implements Serializable {
    private final Map<PropertyKey, Object> values = new HashMap<PropertyKey, Object>();

    public void setProperty(PropertyKey key, Object value) { values.put(key, value); }

    public Object getProperty(PropertyKey key) { return values.get(key); }

    public boolean containsKey(PropertyKey key) { return values.containsKey(key); }

    /** True when a value of the given property set is held. */
    public boolean containsPropertySet(Class<?> propertySet) {
        for (PropertyKey key : values.keySet())
            if (key.getPropertySet() == propertySet)
                return true;
        return false;
    }

    private static final long serialVersionUID = 1L;
}
