/*
 * Writes the JWS source of the callback service: an optional package line, the WebService,
 * SOAP-binding, transport and 8.1 binding-type annotations, then the class. Each method comes from
 * the 8.1 callback list or from the endpoint's methods. Each generated web method passes its
 * arguments to ControlCallbackDispatcher under the method's event descriptor and returns the
 * result through returnStatement.
 */
package com.bea.control.servicecontrol.build.codegen.callback;

import weblogic.wsee.tools.source.JsMethod;
import weblogic.wsee.util.jspgen.ScriptException;

/**
 * The callback web service of a service control: a JWS class with the web-service, SOAP-binding and
 * transport annotations the base gives, and one web method per callback operation that hands the call to
 * the control's Callback event.
 */
public class ServiceControlCallbackScript extends ServiceControlCallbackFileGenBase
{
    public void generate() throws ScriptException
    {
        if (packageName() != null && packageName().length() > 0) {
            out.println("package " + packageName() + ";");
            out.println();
        }
        // getWsdlLocationInfo is appended inside the parentheses after targetNamespace, so it must
        // be empty or begin with its own comma.
        out.println("@javax.jws.WebService(name = \"" + getWebServiceName() + "\", serviceName = \""
            + getWebServiceServiceName() + "\", targetNamespace = \"" + getTargetNamespace() + "\"" + getWsdlLocationInfo() + ")");
        out.println(getClassSoapBindingsAnnotation());
        // These two values are printed without a line end, so each must supply its own newline or
        // be empty.
        out.print(getTransportAnnotation());
        out.print(getUse81BindingTypesAnnotation());
        out.println("public class " + className);
        out.println("{");
        Object[] methods = useEightOneCallbackMethods() ? getEightOneCallbackMethods() : endpoint.getMethods();
        for (Object method : methods) {
            out.println("    @javax.jws.WebMethod");
            // Only JsMethod instances get a method-level SOAP-binding annotation; any other method
            // object gets none.
            String soapBinding = method instanceof JsMethod ? getMethodSoapBindingsAnnotation(method) : "";
            if (soapBinding.length() > 0)
                out.println("    " + soapBinding.trim().replace("\n", "\n    "));
            out.print(getWebResultAnnotation(method));
            out.println("    public " + getReturnType(method) + " " + methodName(method) + "(" + arguments(method) + ") "
                + getThrowsClause(method));
            out.println("    {");
            out.println("        Object _retVal;");
            out.println("        try {");
            out.println("            _retVal = weblogic.wsee.callback.controls.ControlCallbackDispatcher.dispatch(\""
                + computeEventDescriptor(method) + "\", new Object[] {" + parameterObjectList(method) + "});");
            // Runtime exceptions pass through unchanged. Any other throwable first meets the
            // method's exception checks, then is wrapped in a RuntimeException.
            out.println("        } catch (RuntimeException _e) {");
            out.println("            throw _e;");
            out.println("        } catch (Throwable _t) {");
            // The snippet's if lines are re-indented from four to twelve spaces so they sit inside
            // the catch block.
            out.print(getCheckForExceptionsSnippet(method, "_t").replace("    if", "            if"));
            out.println("            throw new RuntimeException(_t);");
            out.println("        }");
            String ret = returnStatement(method);
            // An empty return statement writes nothing, so the method simply ends after the try.
            if (ret.length() > 0)
                out.println("        " + ret);
            out.println("    }");
            out.println();
        }
        out.println("}");
    }
}
