package com.bea.control;

import weblogic.wsee.jws.wlw.SoapFaultException;

/**
 * The unchecked failure of a service control: a call that could not be made, or a SOAP fault the service
 * answered with.
 */
public class ServiceControlException extends RuntimeException
{
    public ServiceControlException(String message)
    {
        super(message);
    }

    public ServiceControlException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Takes the fault's message as its own and keeps the fault as the cause.
     */
    public ServiceControlException(SoapFaultException fault)
    {
        super(fault.getMessage(), fault);
    }

    private static final long serialVersionUID = 1L;
}
