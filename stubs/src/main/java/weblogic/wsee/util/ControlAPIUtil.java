/*
 * Stand-in for the application server's control helper (not in any registry): called members only. Headers
 * travel as stub (or message context) properties, which the container's stub turns into SOAP headers.
 */
package weblogic.wsee.util;

import javax.xml.rpc.Stub;
import javax.xml.rpc.handler.MessageContext;
import org.w3c.dom.Element;

public class ControlAPIUtil {
    public static final String OUTPUT_HEADERS = "weblogic.wsee.addressing.OutputHeaders";
    public static final String INPUT_HEADERS = "weblogic.wsee.addressing.InputHeaders";

    /** Headers for the next call through the stub. */
    public static void setOutputHeaders(Stub stub, Element[] headers) {
        stub._setProperty(OUTPUT_HEADERS, headers);
    }

    public static void setOutputHeaders(MessageContext context, Element[] headers) {
        context.setProperty(OUTPUT_HEADERS, headers);
    }

    /** The headers of the last answer through the stub. */
    public static Element[] getInputHeaders(Stub stub) {
        return (Element[]) stub._getProperty(INPUT_HEADERS);
    }
}
