package com.bea.control.servicecontrol.callback;

import java.io.Serializable;

import org.apache.beehive.controls.api.context.ControlHandle;

/**
 * What a callback carries back to find the control instance it is meant for: the control's handle.
 */
public class ControlHandleCallbackReferenceData implements Serializable
{
    /**
     * Serializing this object writes the handle too, so the handle's class needs to be
     * serializable.
     */
    private final ControlHandle handle;

    public ControlHandleCallbackReferenceData(ControlHandle handle)
    {
        this.handle = handle;
    }

    public ControlHandle getControlHandle()
    {
        return handle;
    }

    private static final long serialVersionUID = 1L;
}
