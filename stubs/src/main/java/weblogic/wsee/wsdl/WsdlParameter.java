/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

public class WsdlParameter {
    private final WsdlPart in;
    private final WsdlPart out;

    public WsdlParameter(WsdlPart in, WsdlPart out) {
        this.in = in;
        this.out = out;
    }

    public WsdlPart getPrimaryPart() {
        return in != null ? in : out;
    }
}
