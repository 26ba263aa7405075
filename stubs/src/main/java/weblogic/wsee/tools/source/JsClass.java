/*
 * Stand-in for the application server's client generator (not in any registry): the source model of a service
 * that ClientGenUtil builds from a WSDL; called members only.
 */
package weblogic.wsee.tools.source;

public class JsClass {
    private final JsMethod[] methods;

    public JsClass(JsMethod[] methods) {
        this.methods = methods;
    }

    public JsMethod[] getMethods() {
        return methods;
    }
}
