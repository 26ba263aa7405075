package com.bea.control.servicecontrol.build.codegen.callback;

import com.bea.control.servicecontrol.util.ServiceClass;
import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.clientgen.ProcessInfo;

/**
 * Writes the callback web service of a service control whose WSDL has a callback service.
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
        throw new WsBuildException("The callback service generator is not joined yet");
    }
}
