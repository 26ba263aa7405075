package com.bea.control.servicecontrol.internal.validation;

/**
 * A failure of the bindings check; its key names the kind of failure.
 */
public class BindingsCheckException extends Exception
{
    /**
     * Names the kind of failure separately from the message text.
     */
    private final String key;

    public BindingsCheckException(String key, String message)
    {
        super(message);
        this.key = key;
    }

    public BindingsCheckException(String key, String message, Throwable cause)
    {
        super(message, cause);
        this.key = key;
    }

    /**
     * Several failures together: the first is the cause, the others are suppressed by it.
     */
    public BindingsCheckException(String key, String message, Throwable[] causes)
    {
        // An empty array gives no cause and a null array throws NullPointerException.
        this(key, message, causes.length > 0 ? causes[0] : null);
        for (int i = 1; i < causes.length; i++)
            addSuppressed(causes[i]);
    }

    public String getKey()
    {
        return key;
    }

    private static final long serialVersionUID = 1L;
}
