/*
 * Stand-in for the application server's binding-file types (not in any registry): called members only.
 */
package com.bea.staxb.buildtime.internal.bts;

/** Finds the binding of a Java type, or of a schema type to a plain Java class. */
public interface BindingLoader {
    BindingTypeName lookupTypeFor(JavaTypeName javaName);

    BindingTypeName lookupPojoFor(XmlTypeName xmlName);
}
