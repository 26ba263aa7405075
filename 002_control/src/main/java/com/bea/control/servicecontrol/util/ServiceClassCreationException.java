package com.bea.control.servicecontrol.util;

/**
 * A part of a ServiceClass that cannot be made from the client generator's model.
 */
public class ServiceClassCreationException extends Exception
{
    public ServiceClassCreationException(String message)
    {
        // Message only: no constructor here takes a cause.
        super(message);
    }

    private static final long serialVersionUID = 1L;
}
