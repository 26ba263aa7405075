/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WsdlMethod {
    private final List<WsdlParameter> parameters = new ArrayList<WsdlParameter>();
    private WsdlPart resultPart;

    public WsdlPart getResultPart() {
        return resultPart;
    }

    public void setResultPart(WsdlPart part) {
        resultPart = part;
    }

    public void addWsdlParameter(WsdlParameter parameter) {
        parameters.add(parameter);
    }

    public Iterator getParameters() {
        return parameters.iterator();
    }
}
