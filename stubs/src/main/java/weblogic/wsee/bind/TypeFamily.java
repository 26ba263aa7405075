/*
 * Stand-in for the application server's web-service binding tools (not in any registry): called members only.
 */
package weblogic.wsee.bind;

/** How the complex types of a service are bound to Java. */
public enum TypeFamily {
    XMLBEANS("xmlbeans"), XMLBEANS_APACHE("xmlbeans_apache"), TYLAR("tylar"), NO_COMPLEX_TYPES("none");

    private final String id;

    TypeFamily(String id) { this.id = id; }

    public String getId() { return id; }

    /** The part of a types jar's name that names the family. */
    public String getJarName() { return id; }

    public static TypeFamily getTypeFamilyForKey(String key) {
        for (TypeFamily t : values())
            if (t.id.equalsIgnoreCase(key) || t.name().equalsIgnoreCase(key))
                return t;
        return null;
    }
}
