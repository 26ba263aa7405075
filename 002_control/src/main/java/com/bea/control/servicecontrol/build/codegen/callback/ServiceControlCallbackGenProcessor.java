/*
 * Configures a ServiceControlCallbackScript from the service class, the ProcessInfo and the module
 * name, then writes the script's output as <Control>Ccb.java under the destination directory's
 * package path. The script must receive its output stream and run init before generate writes to
 * the file. Write failures and script failures both surface as a WsBuildException.
 */
package com.bea.control.servicecontrol.build.codegen.callback;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import com.bea.control.servicecontrol.util.ServiceClass;
import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.clientgen.ProcessInfo;
import weblogic.wsee.tools.source.JsPort;
import weblogic.wsee.util.jspgen.ScriptException;

/**
 * Writes the callback web service of a service control, {@code <Control>Ccb}, into the ProcessInfo's
 * destination dir, for the callback service of its WSDL (or its 8.1 callback methods); the module's name
 * is its context path.
 */
public class ServiceControlCallbackGenProcessor
{
    private final ServiceClass svcClass;
    private final String moduleName;

    public ServiceControlCallbackGenProcessor(ServiceClass svcClass, String moduleName)
    {
        this.svcClass = svcClass;
        this.moduleName = moduleName;
    }

    public void process(ProcessInfo pi) throws WsBuildException
    {
        ServiceControlCallbackScript script = new ServiceControlCallbackScript();
        script.setClassName(svcClass.getClassName() + "Ccb");
        script.setPackageName(pi.getPackageName());
        script.setServiceClass(svcClass);
        script.setProcessInfo(pi);
        script.setQualifiedServiceControlClassName(svcClass.getQualifiedClassName());
        script.setEightOneCallbackMethods(svcClass.getEightOneCallbackMethods());
        script.setContextPath(moduleName);
        // Without a callback service in the ProcessInfo, the endpoint and port type are left unset
        // on the script.
        if (pi.getJsCallbackService() != null) {
            // Only the first port of the callback service is read. Its endpoint and the local name
            // of its port type are passed on.
            JsPort port = (JsPort) pi.getJsCallbackService().getPorts().next();
            script.setEndpoint(port.getEndpoint());
            script.setPortTypeName(port.getWsdlPort().getPortType().getName().getLocalPart());
        }
        String pkg = pi.getPackageName();
        // The package name becomes a subdirectory path: "a.b.c" maps to destDir/a/b/c. A null or
        // empty package writes straight into destDir.
        File dir = pkg == null || pkg.length() == 0 ? pi.getDestDir() : new File(pi.getDestDir(), pkg.replace('.', File.separatorChar));
        // The result of mkdirs is not checked. If the directory cannot be made, opening the file
        // below throws an IOException, which is reported as a WsBuildException.
        dir.mkdirs();
        File file = new File(dir, svcClass.getClassName() + "Ccb.java");
        // try-with-resources closes the file even when init or generate throws.
        try (PrintStream out = new PrintStream(file, "UTF-8")) {
            script.setOutput(out);
            script.init();
            script.generate();
        } catch (IOException | ScriptException e) {
            throw new WsBuildException("Unable to write the callback service " + file + ": " + e.getMessage(), e);
        }
    }
}
