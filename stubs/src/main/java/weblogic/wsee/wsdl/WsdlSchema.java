/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

public class WsdlSchema {
    private final String locationUrl;

    WsdlSchema(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public String getLocationUrl() {
        return locationUrl;
    }
}
