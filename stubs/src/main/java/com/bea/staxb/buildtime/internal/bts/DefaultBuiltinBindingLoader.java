/*
 * Stand-in for the application server's binding-file types (not in any registry): called members only.
 */
package com.bea.staxb.buildtime.internal.bts;

import javax.xml.namespace.QName;

/** The JAX-RPC built-in bindings of the XML Schema simple types; the first Java type of a schema type is its plain Java class. */
public final class DefaultBuiltinBindingLoader {
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private static final String[][] BUILTINS = {
        {"java.lang.String", "string"}, {"int", "int"}, {"java.lang.Integer", "int"}, {"long", "long"},
        {"java.lang.Long", "long"}, {"short", "short"}, {"java.lang.Short", "short"}, {"byte", "byte"},
        {"java.lang.Byte", "byte"}, {"boolean", "boolean"}, {"java.lang.Boolean", "boolean"}, {"float", "float"},
        {"java.lang.Float", "float"}, {"double", "double"}, {"java.lang.Double", "double"}, {"byte[]", "base64Binary"},
        {"byte[]", "hexBinary"}, {"java.math.BigDecimal", "decimal"}, {"java.math.BigInteger", "integer"},
        {"java.util.Calendar", "dateTime"}, {"java.util.Calendar", "date"}, {"java.util.Calendar", "time"},
        {"java.util.Date", "dateTime"}, {"javax.xml.namespace.QName", "QName"}, {"java.net.URI", "anyURI"}
    };
    private static final BindingFile INSTANCE = new BindingFile();

    static {
        for (String[] b : BUILTINS)
            INSTANCE.addBinding(new BindingTypeName(JavaTypeName.forClassName(b[0]), XmlTypeName.forTypeNamed(new QName(XSD, b[1]))));
    }

    public static BindingLoader getInstance() {
        return INSTANCE;
    }
}
