/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.xml.namespace.QName;

public class WsdlOperation {
    private final WsdlDefinitions defs;
    private final javax.wsdl.Operation op;
    private final WsdlMessage input;
    private final WsdlMessage output;

    WsdlOperation(WsdlDefinitions defs, javax.wsdl.Operation op) {
        this.defs = defs;
        this.op = op;
        input = op.getInput() == null || op.getInput().getMessage() == null ? null : new WsdlMessage(op.getInput().getMessage());
        output = op.getOutput() == null || op.getOutput().getMessage() == null ? null : new WsdlMessage(op.getOutput().getMessage());
    }

    public QName getName() {
        return new QName(defs.getTargetNamespace(), op.getName());
    }

    public WsdlMessage getInput() {
        return input;
    }

    public WsdlMessage getOutput() {
        return output;
    }

    public String getParameterOrder() {
        List<?> order = op.getParameterOrdering();
        return order == null || order.isEmpty() ? null : String.join(" ", (List<String>) order);
    }

    /**
     * The operation as a method: the input parts are its parameters (an output part of the same name and
     * definition joins its input part), the one other output part is its result, and further output parts
     * are out-only parameters.
     */
    public WsdlMethod getWsdlMethod() {
        WsdlMethod method = new WsdlMethod();
        Set<WsdlPart> used = new HashSet<WsdlPart>();
        if (input != null) {
            for (Iterator i = input.getParts(); i.hasNext();) {
                WsdlPart in = (WsdlPart) i.next();
                WsdlPart out = output == null ? null : output.getPart(in.getName());
                if (out != null && out.equals(in))
                    used.add(out);
                else
                    out = null;
                method.addWsdlParameter(new WsdlParameter(in, out));
            }
        }
        if (output != null) {
            for (Iterator i = output.getParts(); i.hasNext();) {
                WsdlPart out = (WsdlPart) i.next();
                if (used.contains(out))
                    continue;
                if (method.getResultPart() == null)
                    method.setResultPart(out);
                else
                    method.addWsdlParameter(new WsdlParameter(null, out));
            }
        }
        return method;
    }
}
