/*
 * Stand-in for the application server's binding-file types (not in any registry): called members only.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.io.Serializable;

/** A Java type bound to a schema type. */
public final class BindingTypeName implements Serializable {
    private final JavaTypeName javaName;
    private final XmlTypeName xmlName;

    public BindingTypeName(JavaTypeName javaName, XmlTypeName xmlName) {
        this.javaName = javaName;
        this.xmlName = xmlName;
    }

    public JavaTypeName getJavaName() {
        return javaName;
    }

    public XmlTypeName getXmlName() {
        return xmlName;
    }
}
