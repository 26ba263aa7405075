package com.bea.control.servicecontrol.util.memento;

/**
 * A ServiceClass memento that cannot be stored or read.
 */
public class ServiceClassMementoException extends Exception
{
    /**
     * Only this constructor exists, so every memento failure carries a cause.
     */
    public ServiceClassMementoException(String message, Throwable cause)
    {
        super(message, cause);
    }

    private static final long serialVersionUID = 1L;
}
