/*
 * Stand-in for the application server's client generator (not in any registry): the source model of a service
 * that ClientGenUtil builds from a WSDL; called members only.
 */
package weblogic.wsee.tools.source;

import javax.xml.namespace.QName;

public class JsMethod {
    private final String name;
    private final QName operationName;
    private final JsParameterType[] arguments;
    private final JsReturnType returnType;
    private final JsFault[] faults;
    private final boolean wrapped;

    public JsMethod(String name, QName operationName, JsParameterType[] arguments, JsReturnType returnType,
                    JsFault[] faults, boolean wrapped) {
        this.name = name;
        this.operationName = operationName;
        this.arguments = arguments;
        this.returnType = returnType;
        this.faults = faults;
        this.wrapped = wrapped;
    }

    public String getMethodName() {
        return name;
    }

    public QName getOperationName() {
        return operationName;
    }

    public JsParameterType[] getArguments() {
        return arguments;
    }

    public JsReturnType getReturnType() {
        return returnType;
    }

    public JsFault[] getFaults() {
        return faults;
    }

    /** Document/literal with one part whose element is named after the operation and holds the parameters. */
    public boolean isWrapped() {
        return wrapped;
    }
}
