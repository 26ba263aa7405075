/*
 * Writes a service-control interface to out, in order: the package line, the ServiceControl
 * import, the class annotations, then the interface with each service method preceded by its
 * annotations. When the service class has a callback service class, a nested Callback interface
 * follows, built the same way from the callback's methods with the callback annotations. Methods
 * are named by getMethodName rather than the endpoint name, and parameter names that are not legal
 * Java names are prefixed with an underscore.
 */
package com.bea.control.servicecontrol.build.codegen;

import java.util.Iterator;
import java.util.List;

import javax.lang.model.SourceVersion;

import com.bea.control.servicecontrol.util.ServiceClass;
import com.bea.control.servicecontrol.util.ServiceMethod;

/**
 * The source of a service-control interface: its package, the class annotations init() collected,
 * {@code public interface <name> extends ServiceControl} with one method per service method (under its
 * interface name, with its annotations and Java types), and the nested Callback interface when the
 * service has a callback service.
 */
public class ServiceControlInterfaceScript extends ServiceControlBaseGenerator
{
    public void generate()
    {
        if (packageName != null && packageName.length() > 0) {
            out.println("package " + packageName + ";");
            out.println();
        }
        out.println("import com.bea.control.ServiceControl;");
        out.println();
        // Class annotations go at column zero, directly above the interface declaration.
        writeAnnotations(getClassAnnotations(), "");
        out.println("public interface " + className + " extends ServiceControl");
        out.println("{");
        for (Iterator i = _svcClass.getServiceMethods().iterator(); i.hasNext();) {
            ServiceMethod method = (ServiceMethod) i.next();
            writeAnnotations(getMethodAnnotations(method), "    ");
            writeMethod(method, "    ");
        }
        ServiceClass callback = _svcClass.getCallbackServiceClass();
        // With no callback service class, no nested Callback interface is written.
        if (callback != null) {
            writeAnnotations(getCallbackClassAnnotations(), "    ");
            out.println("    public interface Callback extends ServiceControl.Callback");
            out.println("    {");
            for (Iterator i = callback.getServiceMethods().iterator(); i.hasNext();) {
                ServiceMethod method = (ServiceMethod) i.next();
                writeAnnotations(getCallbackMethodAnnotations(method), "        ");
                writeMethod(method, "        ");
            }
            out.println("    }");
        }
        out.println("}");
    }

    /**
     * Prints each list element through its toString on its own line, after the indent. An empty
     * list prints nothing.
     */
    private void writeAnnotations(List annotations, String indent)
    {
        for (Object a : annotations)
            out.println(indent + a);
    }

    private void writeMethod(ServiceMethod method, String indent)
    {
        StringBuilder params = new StringBuilder();
        String[] types = method.getParameterTypes();
        String[] names = method.getParameterNames();
        for (int p = 0; p < types.length; p++) {
            // SourceVersion.isName rejects keywords as well as malformed identifiers, so a
            // parameter named "class" is written as "_class".
            String name = SourceVersion.isName(names[p]) ? names[p] : "_" + names[p];
            params.append(p > 0 ? ", " : "").append(types[p]).append(' ').append(name);
        }
        String[] exceptions = method.getThrownExceptions();
        // The throws clause is left out entirely when there are no fault exceptions. This differs
        // from the SEI, where RemoteException is always declared.
        out.println(indent + "public " + method.getReturnType() + " " + getMethodName(method) + "(" + params + ")"
            + (exceptions.length > 0 ? " throws " + String.join(", ", exceptions) : "") + ";");
        // A blank line follows each method, nested callback methods included.
        out.println();
    }
}
