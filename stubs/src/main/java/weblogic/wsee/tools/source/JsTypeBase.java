/*
 * Stand-in for the application server's client generator (not in any registry): the source model of a service
 * that ClientGenUtil builds from a WSDL; called members only.
 */
package weblogic.wsee.tools.source;

public class JsTypeBase {
    private final String type;

    public JsTypeBase(String type) {
        this.type = type;
    }

    /** The Java type, as source: "java.lang.String", "int", "byte[]", "void"... */
    public String getType() {
        return type;
    }
}
