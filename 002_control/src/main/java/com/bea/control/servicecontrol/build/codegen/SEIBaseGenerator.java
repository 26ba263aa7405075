package com.bea.control.servicecontrol.build.codegen;

import com.bea.control.servicecontrol.util.ServiceClass;
import weblogic.wsee.tools.clientgen.stubgen.JavaFileGenBase;

/**
 * Writes the service endpoint interface (SEI) of a service control: the JAX-RPC interface that the
 * control calls the service through.
 */
public abstract class SEIBaseGenerator extends JavaFileGenBase
{
    /**
     * Set through setServiceClass before generate runs; subclasses read the service methods from
     * it.
     */
    protected ServiceClass _svcClass;

    public void setServiceClass(ServiceClass svcClass)
    {
        _svcClass = svcClass;
    }
}
