/*
 * Stand-in for the application server's binding-file types (not in any registry): called members only.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The bindings a types jar holds, serialized into it. */
public class BindingFile implements BindingLoader, Serializable {
    private final List<BindingTypeName> bindings = new ArrayList<BindingTypeName>();

    public void addBinding(BindingTypeName binding) {
        bindings.add(binding);
    }

    public BindingTypeName lookupTypeFor(JavaTypeName javaName) {
        for (BindingTypeName b : bindings)
            if (b.getJavaName().equals(javaName))
                return b;
        return null;
    }

    public BindingTypeName lookupPojoFor(XmlTypeName xmlName) {
        for (BindingTypeName b : bindings)
            if (b.getXmlName().equals(xmlName))
                return b;
        return null;
    }

    private static final long serialVersionUID = 1L;
}
