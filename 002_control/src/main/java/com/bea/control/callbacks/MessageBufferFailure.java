package com.bea.control.callbacks;

/**
 * The callback events of a control whose messages are buffered.
 */
public interface MessageBufferFailure
{
}
