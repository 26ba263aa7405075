/*
 * Stand-in for the application server's client generator (not in any registry): the source model of a service
 * that ClientGenUtil builds from a WSDL; called members only.
 */
package weblogic.wsee.tools.source;

public class JsParameterType extends JsTypeBase {
    private final String name;

    public JsParameterType(String name, String type) {
        super(type);
        this.name = name;
    }

    public String getParamName() {
        return name;
    }
}
