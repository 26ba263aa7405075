/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

public class WsdlImport {
    private final String location;

    WsdlImport(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
