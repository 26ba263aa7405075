package com.bea.control;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.beehive.controls.api.properties.PropertySet;

/**
 * A control that an outside service can call back.
 */
public interface ExternalCallbackTarget
{
    /**
     * Where the callback service of the control is reached: its web module's context path and its service
     * URI.
     */
    @PropertySet(prefix = "CallbackEndpointAddress", hasSetters = false, optional = true, externalConfig = false)
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CallbackEndpointAddress
    {
        /**
         * Both parts default to empty. The property set is optional, has no setters and is not
         * read from external config.
         */
        String contextPath() default "";
        String serviceURI() default "";
    }

    /**
     * Marks a method of the callback interface as an event that an outside service raises.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ExternalCallbackEvent
    {
    }
}
