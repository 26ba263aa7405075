/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.io.IOException;
import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLReader;
import org.xml.sax.InputSource;

public class WsdlFactory {
    private static final WsdlFactory INSTANCE = new WsdlFactory();

    public static WsdlFactory getInstance() {
        return INSTANCE;
    }

    public WsdlDefinitions parse(InputSource source) throws IOException {
        return parse(null, source);
    }

    /** Reads the WSDL at the URL, its imports and schemas resolved against it. */
    public WsdlDefinitions parse(String url) throws IOException {
        return parse(url, null);
    }

    private static WsdlDefinitions parse(String url, InputSource source) throws IOException {
        try {
            WSDLReader reader = javax.wsdl.factory.WSDLFactory.newInstance().newWSDLReader();
            reader.setFeature("javax.wsdl.verbose", false);
            return new WsdlDefinitions(source == null ? reader.readWSDL(url) : reader.readWSDL(url, source));
        } catch (WSDLException e) {
            throw new IOException("Unable to read the WSDL " + (url != null ? url : "") + ": " + e.getMessage(), e);
        }
    }
}
