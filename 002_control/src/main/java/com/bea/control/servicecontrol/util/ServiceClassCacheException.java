package com.bea.control.servicecontrol.util;

/**
 * A ServiceClass that can be neither restored nor made.
 */
public class ServiceClassCacheException extends Exception
{
    public ServiceClassCacheException(String message)
    {
        super(message);
    }

    /**
     * Keeps the failure behind the restore or creation as the cause.
     */
    public ServiceClassCacheException(String message, Throwable cause)
    {
        super(message, cause);
    }

    private static final long serialVersionUID = 1L;
}
