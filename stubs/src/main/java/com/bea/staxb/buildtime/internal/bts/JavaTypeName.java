/*
 * Stand-in for the application server's binding-file types (not in any registry): called members only.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.io.Serializable;

/** A Java type's name, arrays written as "T[]". */
public final class JavaTypeName implements Serializable {
    private final String name;

    private JavaTypeName(String name) {
        this.name = name;
    }

    /** From a source name or a Class.getName() ("[B" is "byte[]"). */
    public static JavaTypeName forClassName(String className) {
        String name = className;
        int dims = 0;
        while (name.startsWith("[")) {
            name = name.substring(1);
            dims++;
        }
        if (dims > 0) {
            String[] codes = {"B", "byte", "C", "char", "D", "double", "F", "float", "I", "int", "J", "long", "S", "short", "Z", "boolean"};
            String base = name.startsWith("L") ? name.substring(1, name.length() - 1) : null;
            for (int i = 0; base == null; i += 2)
                if (codes[i].equals(name))
                    base = codes[i + 1];
            name = base + "[]".repeat(dims);
        }
        return new JavaTypeName(name);
    }

    public String getPackage() {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    public String getShortClassName() {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof JavaTypeName && ((JavaTypeName) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
