package org.apache.beehive.controls.system.ejb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.beehive.controls.api.properties.PropertySet;

/**
 * A control that reaches an EJB through its home. An extension interface declares the home methods
 * (create, find...) and the bean's methods; a home method's result becomes the bean instance the others
 * are called on.
 */
public interface EJBControl
{
    /**
     * Where the EJB's home is found: its JNDI name, or else its EJB link.
     */
    @PropertySet(prefix = "EJBHome")
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.FIELD})
    public @interface EJBHome
    {
        // jndiName is used when it is non-empty, otherwise ejbLink. When both are empty, acquire
        // fails.
        String jndiName() default "";
        String ejbLink() default "";
    }

    /**
     * The JNDI context the home is looked up in; empty members leave the defaults.
     */
    @PropertySet(prefix = "JNDIContextEnv")
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.FIELD})
    public @interface JNDIContextEnv
    {
        // Each non-empty member goes into the InitialContext environment under the matching
        // Context key.
        String contextFactory() default "";
        String providerURL() default "";
        String principal() default "";
        String credentials() default "";
    }

    /**
     * This is null before a home method has run and after release.
     */
    public Object getEJBBeanInstance();

    public Object getEJBHomeInstance();

    /**
     * The last failure of a call through the control, or null.
     */
    public Throwable getEJBException();

    public boolean hasEJBBeanInstance();
}
