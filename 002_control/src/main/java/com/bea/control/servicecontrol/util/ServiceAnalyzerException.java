package com.bea.control.servicecontrol.util;

/**
 * A WSDL or a path that the ServiceAnalyzer cannot make a ServiceClass from.
 */
public class ServiceAnalyzerException extends Exception
{
    public ServiceAnalyzerException(String message)
    {
        super(message);
    }

    /**
     * Keeps the failure behind the analysis as the cause.
     */
    public ServiceAnalyzerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    private static final long serialVersionUID = 1L;
}
