/*
 * Writes the SEI source to out from the service class's list of methods, in list order. The output
 * is an optional package line, then an interface extending java.rmi.Remote with one method per
 * service method, named by getName, the endpoint name.
 */
package com.bea.control.servicecontrol.build.codegen;

import java.util.Iterator;

import com.bea.control.servicecontrol.util.ServiceMethod;

/**
 * The SEI source: {@code public interface <Control>SEI extends java.rmi.Remote}, one method per service
 * method with its Java types, each throwing java.rmi.RemoteException.
 */
public class SEIScript extends SEIBaseGenerator
{
    public void generate()
    {
        // A null or empty package name leaves the interface in the default package, with no
        // package line.
        if (packageName != null && packageName.length() > 0) {
            out.println("package " + packageName + ";");
            out.println();
        }
        out.println("public interface " + className + " extends java.rmi.Remote {");
        for (Iterator i = _svcClass.getServiceMethods().iterator(); i.hasNext();) {
            ServiceMethod m = (ServiceMethod) i.next();
            StringBuilder params = new StringBuilder();
            // Parameter types and names are paired by index, so both arrays must be the same
            // length. For example, types {int, String} and names {a, b} give "int a, String b".
            for (int p = 0; p < m.getParameterTypes().length; p++)
                params.append(p > 0 ? ", " : "").append(m.getParameterTypes()[p]).append(' ').append(m.getParameterNames()[p]);
            // RemoteException is always listed first and fault exceptions follow it, so a method
            // with no faults still declares RemoteException.
            StringBuilder exceptions = new StringBuilder("java.rmi.RemoteException");
            for (String e : m.getThrownExceptions())
                exceptions.append(", ").append(e);
            out.println("    public " + m.getReturnType() + " " + m.getName() + "(" + params + ") throws " + exceptions + ";");
        }
        out.println("}");
    }
}
