package org.apache.beehive.controls.system.jms;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.properties.BaseProperties;
import org.apache.beehive.controls.api.properties.PropertyKey;
import org.apache.beehive.controls.api.properties.PropertyMap;

/**
 * Bean wrapper for a JMSControl: each interface method runs the implementation from
 * ensureControl() between preInvoke and postInvoke, and the typed accessors read and write
 * annotation-backed properties through PropertyKey entries.
 */
public class JMSControlBean extends org.apache.beehive.controls.runtime.bean.ControlBean
    implements JMSControl {

    static final Method    getDestinationMethod;
    static final Method    setPropertyMethod;
    static final Method    setHeaderMethod;
    static final Method    setPropertiesMethod;
    static final Method    getSessionMethod;
    static final Method    getConnectionMethod;
    static final Method    setHeadersMethod;

    /**
     * Gives the declared parameter names for each wrapped method, because reflection on the
     * interface does not expose them. A method added to the interface without an entry here falls
     * back to super.getParameterNames.
     */
    static HashMap<Method, String[]> methodParamMap = new HashMap();

    static {
        // Each Method must be looked up before its map entry is added. If any name or signature
        // stops matching JMSControl, class initialization fails as a whole instead of leaving a
        // null Method field.
        try {
            getDestinationMethod = JMSControl.class.getMethod("getDestination");
            methodParamMap.put(getDestinationMethod, new String[]{});
            setPropertyMethod = JMSControl.class.getMethod("setProperty", new Class[]{String.class, Object.class});
            methodParamMap.put(setPropertyMethod, new String[]{"name", "value"});
            setHeaderMethod = JMSControl.class.getMethod("setHeader", new Class[]{JMSControl.HeaderType.class, Object.class});
            methodParamMap.put(setHeaderMethod, new String[]{"type", "value"});
            setPropertiesMethod = JMSControl.class.getMethod("setProperties", new Class[]{Map.class});
            methodParamMap.put(setPropertiesMethod, new String[]{"properties"});
            getSessionMethod = JMSControl.class.getMethod("getSession");
            methodParamMap.put(getSessionMethod, new String[]{});
            getConnectionMethod = JMSControl.class.getMethod("getConnection");
            methodParamMap.put(getConnectionMethod, new String[]{});
            setHeadersMethod = JMSControl.class.getMethod("setHeaders", new Class[]{Map.class});
            methodParamMap.put(setHeadersMethod, new String[]{"headers"});
        } catch (NoSuchMethodException e) {
            // Wrapping in ExceptionInInitializerError makes a signature mismatch surface when the
            // class first loads, not at the first call.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * PropertyKey for field controlImplementation
     */
    public static final PropertyKey ControlImplementationKey = new PropertyKey(BaseProperties.class, "controlImplementation");

    /**
     * PropertyKey for field value
     */
    public static final PropertyKey MessageValueKey = new PropertyKey(Message.class, "value");

    /**
     * PropertyKey for field name
     */
    public static final PropertyKey PropertyNameKey = new PropertyKey(PropertyValue.class, "name");

    /**
     * PropertyKey for field value
     */
    public static final PropertyKey PropertyValueKey = new PropertyKey(PropertyValue.class, "value");

    /**
     * PropertyKey for field type
     */
    public static final PropertyKey PropertyTypeKey = new PropertyKey(PropertyValue.class, "type");

    /**
     * PropertyKey for field value
     */
    public static final PropertyKey PriorityValueKey = new PropertyKey(Priority.class, "value");

    /**
     * PropertyKey for field value
     */
    public static final PropertyKey TypeValueKey = new PropertyKey(Type.class, "value");

    /**
     * PropertyKey for field value
     */
    public static final PropertyKey CorrelationIdValueKey = new PropertyKey(CorrelationId.class, "value");

    /**
     * PropertyKey for field value
     */
    public static final PropertyKey ExpirationValueKey = new PropertyKey(Expiration.class, "value");

    /**
     * PropertyKey for field value
     */
    public static final PropertyKey DeliveryValueKey = new PropertyKey(Delivery.class, "value");

    /**
     * PropertyKey for field value
     */
    public static final PropertyKey PropertiesValueKey = new PropertyKey(Properties.class, "value");

    /**
     * PropertyKey for field sendJndiName
     */
    public static final PropertyKey SendJndiNameKey = new PropertyKey(Destination.class, "sendJndiName");

    /**
     * PropertyKey for field sendCorrelationProperty
     */
    public static final PropertyKey SendCorrelationPropertyKey = new PropertyKey(Destination.class, "sendCorrelationProperty");

    /**
     * PropertyKey for field jndiConnectionFactory
     */
    public static final PropertyKey JndiConnectionFactoryKey = new PropertyKey(Destination.class, "jndiConnectionFactory");

    /**
     * PropertyKey for field sendType
     */
    public static final PropertyKey SendTypeKey = new PropertyKey(Destination.class, "sendType");

    /**
     * PropertyKey for field transacted
     */
    public static final PropertyKey TransactedKey = new PropertyKey(Destination.class, "transacted");

    /**
     * PropertyKey for field acknowledgeMode
     */
    public static final PropertyKey AcknowledgeModeKey = new PropertyKey(Destination.class, "acknowledgeMode");

    /**
     * PropertyKey for field jndiContextFactory
     */
    public static final PropertyKey JndiContextFactoryKey = new PropertyKey(Destination.class, "jndiContextFactory");

    /**
     * PropertyKey for field jndiProviderURL
     */
    public static final PropertyKey JndiProviderURLKey = new PropertyKey(Destination.class, "jndiProviderURL");

    /**
     * PropertyKey for field jndiUsername
     */
    public static final PropertyKey JndiUsernameKey = new PropertyKey(Destination.class, "jndiUsername");

    /**
     * PropertyKey for field jndiPassword
     */
    public static final PropertyKey JndiPasswordKey = new PropertyKey(Destination.class, "jndiPassword");

    /**
     * Shared by every instance through getPropertyMapCache, so the cached property maps are per
     * class, not per bean.
     */
    private static HashMap annotCache = new HashMap( );

    private static final long serialVersionUID = 1L;
    /**
     * Creates a new instance
     *
     */
    public JMSControlBean(ControlBeanContext beanCtx, String controlPath, PropertyMap propMap) {
        // Passing JMSControl.class ties the runtime's view of the control interface to this bean.
        // Subclasses use the protected constructor to supply their own interface.
        this(beanCtx,  controlPath,  propMap, JMSControl.class);
    }

    /**
     * Creates a new instance without context, control path or property map.
     *
     */
    public JMSControlBean() {
        // All three arguments are null, so any context, path or properties must be supplied later
        // by the runtime.
        this(null, null, null);
    }

    /**
     * Constructor for use by sub-classes
     * @param beanCtx bean context
     * @param controlPath control path
     * @param propMap property map
     * @param controlIntf class of control interface implemented by this bean
     */
    protected JMSControlBean(ControlBeanContext beanCtx, String controlPath, PropertyMap propMap, Class controlIntf) {
        super(beanCtx, controlPath, propMap, controlIntf);
    }

    /**
     * Looks names up by the exact Method object. Only the Method instances from the static block,
     * taken from JMSControl.class, match. The same method reached through another class falls
     * through to the superclass.
     */
    @Override
    protected String[] getParameterNames(Method m) {
        if (methodParamMap.containsKey(m)) {
            return methodParamMap.get(m);
        } else {
            return super.getParameterNames(m);
        }
    }

    /**
     * Delegates to the control implementation between preInvoke and postInvoke.
     *
     * @return the destination
     */
    public javax.jms.Destination getDestination()
            throws org.apache.beehive.controls.api.ControlException {
        // argArray is shared by preInvoke and postInvoke so both hooks see the same arguments. For
        // no-arg methods it is empty, never null.
        Object[] argArray = new Object [] {};

        Throwable thrown = null;
        // ensureControl() runs before the try block, so a failure to get the implementation skips
        // both preInvoke and postInvoke.
        JMSControl target = (JMSControl) this.ensureControl();
        javax.jms.Destination retval = null;
        try {
            preInvoke(getDestinationMethod, argArray);
            retval = target.getDestination();
        } catch (Throwable t) {
            thrown = t;
            // Error, RuntimeException and the declared ControlException are rethrown unchanged.
            // Any other checked throwable is wrapped in UndeclaredThrowableException, because this
            // method cannot declare it.
            if (t instanceof java.lang.Error) throw (java.lang.Error) t;
            else if (t instanceof java.lang.RuntimeException) throw (java.lang.RuntimeException) t;
            else if (t instanceof org.apache.beehive.controls.api.ControlException) throw (org.apache.beehive.controls.api.ControlException) t;
            else throw new java.lang.reflect.UndeclaredThrowableException(t);
        } finally {
            // On failure retval is still null, so postInvoke gets a null result together with the
            // non-null throwable. A return value and an exception are never both reported.
            java.lang.Object rv = (java.lang.Object)retval;
            postInvoke(getDestinationMethod,argArray, rv, thrown);
        }
        return retval;
    }

    /**
     * Delegates to the control implementation between preInvoke and postInvoke.
     *
     * @param name
     * @param value
     */
    public void setProperty(String name, Object value) {
        // Parameter order here must match the names registered for setPropertyMethod ("name",
        // "value"), since hooks pair them by position.
        Object[] argArray = new Object [] {name, value};

        Throwable thrown = null;
        JMSControl target = (JMSControl) this.ensureControl();
        try {
            preInvoke(setPropertyMethod, argArray);
            target.setProperty(name, value);
        } catch (Throwable t) {
            thrown = t;
            // ControlException is not in this method's throws clause, so if it is a checked
            // exception it is wrapped like any other checked throwable instead of being rethrown.
            if (t instanceof java.lang.Error) throw (java.lang.Error) t;
            else if (t instanceof java.lang.RuntimeException) throw (java.lang.RuntimeException) t;
            else throw new java.lang.reflect.UndeclaredThrowableException(t);
        } finally {
            // Void method: postInvoke always receives a null result.
            java.lang.Object rv = null;
            postInvoke(setPropertyMethod,argArray, rv, thrown);
        }
    }

    /**
     * Delegates to the control implementation between preInvoke and postInvoke.
     *
     * @param type
     * @param value
     */
    public void setHeader(JMSControl.HeaderType type, Object value) {
        // Order must match the names registered for setHeaderMethod ("type", "value").
        Object[] argArray = new Object [] {type, value};

        Throwable thrown = null;
        JMSControl target = (JMSControl) this.ensureControl();
        try {
            preInvoke(setHeaderMethod, argArray);
            target.setHeader(type, value);
        } catch (Throwable t) {
            thrown = t;
            // Same unwrapping as setProperty: only Error and RuntimeException pass through
            // unchanged.
            if (t instanceof java.lang.Error) throw (java.lang.Error) t;
            else if (t instanceof java.lang.RuntimeException) throw (java.lang.RuntimeException) t;
            else throw new java.lang.reflect.UndeclaredThrowableException(t);
        } finally {
            java.lang.Object rv = null;
            postInvoke(setHeaderMethod,argArray, rv, thrown);
        }
    }

    /**
     * Delegates to the control implementation between preInvoke and postInvoke.
     *
     * @param properties
     */
    public void setProperties(Map properties) {
        // The single element must line up with the one registered name "properties".
        Object[] argArray = new Object [] {properties};

        Throwable thrown = null;
        JMSControl target = (JMSControl) this.ensureControl();
        try {
            preInvoke(setPropertiesMethod, argArray);
            // The map is handed on as given. Null or empty handling is left to the implementation.
            target.setProperties(properties);
        } catch (Throwable t) {
            thrown = t;
            if (t instanceof java.lang.Error) throw (java.lang.Error) t;
            else if (t instanceof java.lang.RuntimeException) throw (java.lang.RuntimeException) t;
            else throw new java.lang.reflect.UndeclaredThrowableException(t);
        } finally {
            java.lang.Object rv = null;
            postInvoke(setPropertiesMethod,argArray, rv, thrown);
        }
    }

    /**
     * Delegates to the control implementation between preInvoke and postInvoke.
     *
     * @return the session
     */
    public javax.jms.Session getSession()
            throws org.apache.beehive.controls.api.ControlException {
        // Same call pattern as getDestination, keyed on getSessionMethod so hooks can tell the
        // calls apart.
        Object[] argArray = new Object [] {};

        Throwable thrown = null;
        JMSControl target = (JMSControl) this.ensureControl();
        javax.jms.Session retval = null;
        try {
            preInvoke(getSessionMethod, argArray);
            retval = target.getSession();
        } catch (Throwable t) {
            thrown = t;
            if (t instanceof java.lang.Error) throw (java.lang.Error) t;
            else if (t instanceof java.lang.RuntimeException) throw (java.lang.RuntimeException) t;
            else if (t instanceof org.apache.beehive.controls.api.ControlException) throw (org.apache.beehive.controls.api.ControlException) t;
            else throw new java.lang.reflect.UndeclaredThrowableException(t);
        } finally {
            // postInvoke runs in finally, so it sees the session or the failure on every path,
            // including when preInvoke itself throws.
            java.lang.Object rv = (java.lang.Object)retval;
            postInvoke(getSessionMethod,argArray, rv, thrown);
        }
        return retval;
    }

    /**
     * Delegates to the control implementation between preInvoke and postInvoke.
     *
     * @return the connection
     */
    public javax.jms.Connection getConnection()
            throws org.apache.beehive.controls.api.ControlException {
        // Same call pattern as getDestination, keyed on getConnectionMethod.
        Object[] argArray = new Object [] {};

        Throwable thrown = null;
        JMSControl target = (JMSControl) this.ensureControl();
        javax.jms.Connection retval = null;
        try {
            preInvoke(getConnectionMethod, argArray);
            retval = target.getConnection();
        } catch (Throwable t) {
            thrown = t;
            if (t instanceof java.lang.Error) throw (java.lang.Error) t;
            else if (t instanceof java.lang.RuntimeException) throw (java.lang.RuntimeException) t;
            else if (t instanceof org.apache.beehive.controls.api.ControlException) throw (org.apache.beehive.controls.api.ControlException) t;
            else throw new java.lang.reflect.UndeclaredThrowableException(t);
        } finally {
            // A null retval here means either the implementation returned null or the call threw.
            // The thrown argument is what tells the two apart.
            java.lang.Object rv = (java.lang.Object)retval;
            postInvoke(getConnectionMethod,argArray, rv, thrown);
        }
        return retval;
    }

    /**
     * Delegates to the control implementation between preInvoke and postInvoke.
     *
     * @param headers
     */
    public void setHeaders(Map headers) {
        // The single element must line up with the one registered name "headers".
        Object[] argArray = new Object [] {headers};

        Throwable thrown = null;
        JMSControl target = (JMSControl) this.ensureControl();
        try {
            preInvoke(setHeadersMethod, argArray);
            // The map is passed on without copying or checks. Its contents are interpreted by the
            // implementation.
            target.setHeaders(headers);
        } catch (Throwable t) {
            thrown = t;
            if (t instanceof java.lang.Error) throw (java.lang.Error) t;
            else if (t instanceof java.lang.RuntimeException) throw (java.lang.RuntimeException) t;
            else throw new java.lang.reflect.UndeclaredThrowableException(t);
        } finally {
            java.lang.Object rv = null;
            postInvoke(setHeadersMethod,argArray, rv, thrown);
        }
    }

        /**
         * Set the value of controlImplementation.
         *
         * @param value the new value
         */
        public synchronized void setControlImplementation(String value) {
            // The property setters are synchronized but the getters are not. Any visibility
            // guarantee for readers rests on the property map, not on this class.
            this.setControlProperty(ControlImplementationKey, value);
        }

        /**
         * Get the value of controlImplementation.
         *
         * @return the value
         */
        public String getControlImplementation() {
            return (String)this.getControlProperty(ControlImplementationKey);
        }

        /**
         * Set the value of value.
         *
         * @param value the new value
         */
        public synchronized void setMessageValue(JMSControl.MessageType value) {
            this.setControlProperty(MessageValueKey, value);
        }

        /**
         * Get the value of value.
         *
         * @return the value
         */
        public JMSControl.MessageType getMessageValue() {
            return (JMSControl.MessageType)this.getControlProperty(MessageValueKey);
        }

        /**
         * Set the value of name.
         *
         * @param value the new value
         */
        public synchronized void setPropertyName(String value) {
            this.setControlProperty(PropertyNameKey, value);
        }

        /**
         * Get the value of name.
         *
         * @return the value
         */
        public String getPropertyName() {
            return (String)this.getControlProperty(PropertyNameKey);
        }

        /**
         * Set the value of value.
         *
         * @param value the new value
         */
        public synchronized void setPropertyValue(String value) {
            this.setControlProperty(PropertyValueKey, value);
        }

        /**
         * Get the value of value.
         *
         * @return the value
         */
        public String getPropertyValue() {
            return (String)this.getControlProperty(PropertyValueKey);
        }

        /**
         * Set the value of type.
         *
         * @param value the new value
         */
        public synchronized void setPropertyType(Class value) {
            this.setControlProperty(PropertyTypeKey, value);
        }

        /**
         * Get the value of type.
         *
         * @return the value
         */
        public Class getPropertyType() {
            return (Class)this.getControlProperty(PropertyTypeKey);
        }

        /**
         * Set the value of value.
         *
         * @param value the new value
         */
        public synchronized void setPriorityValue(int value) {
            // The primitive is boxed because the property map stores objects. getPriorityValue
            // unboxes it again.
            this.setControlProperty(PriorityValueKey, Integer.valueOf(value));
        }

        /**
         * Get the value of value.
         *
         * @return the value
         */
        public int getPriorityValue() {
            // Unboxing throws NullPointerException if no priority has been set or resolved, since
            // the map then holds no Integer.
            return ((Integer)this.getControlProperty(PriorityValueKey)).intValue();
        }

        /**
         * Set the value of value.
         *
         * @param value the new value
         */
        public synchronized void setTypeValue(String value) {
            this.setControlProperty(TypeValueKey, value);
        }

        /**
         * Get the value of value.
         *
         * @return the value
         */
        public String getTypeValue() {
            return (String)this.getControlProperty(TypeValueKey);
        }

        /**
         * Set the value of value.
         *
         * @param value the new value
         */
        public synchronized void setCorrelationIdValue(String value) {
            this.setControlProperty(CorrelationIdValueKey, value);
        }

        /**
         * Get the value of value.
         *
         * @return the value
         */
        public String getCorrelationIdValue() {
            return (String)this.getControlProperty(CorrelationIdValueKey);
        }

        /**
         * Set the value of value.
         *
         * @param value the new value
         */
        public synchronized void setExpirationValue(long value) {
            // Boxed to Long. getExpirationValue requires a Long under this key, and an Integer
            // would fail the cast.
            this.setControlProperty(ExpirationValueKey, Long.valueOf(value));
        }

        /**
         * Get the value of value.
         *
         * @return the value
         */
        public long getExpirationValue() {
            // Throws NullPointerException when the property resolves to null, just like
            // getPriorityValue.
            return ((Long)this.getControlProperty(ExpirationValueKey)).longValue();
        }

        /**
         * Set the value of value.
         *
         * @param value the new value
         */
        public synchronized void setDeliveryValue(DeliveryMode value) {
            this.setControlProperty(DeliveryValueKey, value);
        }

        /**
         * Get the value of value.
         *
         * @return the value
         */
        public DeliveryMode getDeliveryValue() {
            return (DeliveryMode)this.getControlProperty(DeliveryValueKey);
        }

        /**
         * Set the value of value.
         *
         * @param value the new value
         */
        public synchronized void setPropertiesValue(JMSControl.PropertyValue[] value) {
            // The array reference itself is stored, so later changes to its elements are seen
            // through getPropertiesValue.
            this.setControlProperty(PropertiesValueKey, value);
        }

        /**
         * Get the value of value.
         *
         * @return the value
         */
        public JMSControl.PropertyValue[] getPropertiesValue() {
            // A value of another type under this key throws ClassCastException.
            return (JMSControl.PropertyValue[])this.getControlProperty(PropertiesValueKey);
        }

        /**
         * Set the value of sendJndiName.
         *
         * @param value the new value
         */
        public synchronized void setSendJndiName(String value) {
            this.setControlProperty(SendJndiNameKey, value);
        }

        /**
         * Get the value of sendJndiName.
         *
         * @return the value
         */
        public String getSendJndiName() {
            return (String)this.getControlProperty(SendJndiNameKey);
        }

        /**
         * Set the value of sendCorrelationProperty.
         *
         * @param value the new value
         */
        public synchronized void setSendCorrelationProperty(String value) {
            this.setControlProperty(SendCorrelationPropertyKey, value);
        }

        /**
         * Get the value of sendCorrelationProperty.
         *
         * @return the value
         */
        public String getSendCorrelationProperty() {
            return (String)this.getControlProperty(SendCorrelationPropertyKey);
        }

        /**
         * Set the value of jndiConnectionFactory.
         *
         * @param value the new value
         */
        public synchronized void setJndiConnectionFactory(String value) {
            this.setControlProperty(JndiConnectionFactoryKey, value);
        }

        /**
         * Get the value of jndiConnectionFactory.
         *
         * @return the value
         */
        public String getJndiConnectionFactory() {
            return (String)this.getControlProperty(JndiConnectionFactoryKey);
        }

        /**
         * Set the value of sendType.
         *
         * @param value the new value
         */
        public synchronized void setSendType(DestinationType value) {
            this.setControlProperty(SendTypeKey, value);
        }

        /**
         * Get the value of sendType.
         *
         * @return the value
         */
        public DestinationType getSendType() {
            return (DestinationType)this.getControlProperty(SendTypeKey);
        }

        /**
         * Set the value of transacted.
         *
         * @param value the new value
         */
        public synchronized void setTransacted(boolean value) {
            // Stored as Boolean so isTransacted can unbox it.
            this.setControlProperty(TransactedKey, Boolean.valueOf(value));
        }

        /**
         * Get the value of transacted.
         *
         * @return the value
         */
        public boolean isTransacted() {
            // Throws NullPointerException if transacted resolves to null.
            return ((Boolean)this.getControlProperty(TransactedKey)).booleanValue();
        }

        /**
         * Set the value of acknowledgeMode.
         *
         * @param value the new value
         */
        public synchronized void setAcknowledgeMode(AcknowledgeMode value) {
            this.setControlProperty(AcknowledgeModeKey, value);
        }

        /**
         * Get the value of acknowledgeMode.
         *
         * @return the value
         */
        public AcknowledgeMode getAcknowledgeMode() {
            return (AcknowledgeMode)this.getControlProperty(AcknowledgeModeKey);
        }

        /**
         * Set the value of jndiContextFactory.
         *
         * @param value the new value
         */
        public synchronized void setJndiContextFactory(String value) {
            this.setControlProperty(JndiContextFactoryKey, value);
        }

        /**
         * Get the value of jndiContextFactory.
         *
         * @return the value
         */
        public String getJndiContextFactory() {
            return (String)this.getControlProperty(JndiContextFactoryKey);
        }

        /**
         * Set the value of jndiProviderURL.
         *
         * @param value the new value
         */
        public synchronized void setJndiProviderURL(String value) {
            this.setControlProperty(JndiProviderURLKey, value);
        }

        /**
         * Get the value of jndiProviderURL.
         *
         * @return the value
         */
        public String getJndiProviderURL() {
            return (String)this.getControlProperty(JndiProviderURLKey);
        }

        /**
         * Set the value of jndiUsername.
         *
         * @param value the new value
         */
        public synchronized void setJndiUsername(String value) {
            this.setControlProperty(JndiUsernameKey, value);
        }

        /**
         * Get the value of jndiUsername.
         *
         * @return the value
         */
        public String getJndiUsername() {
            return (String)this.getControlProperty(JndiUsernameKey);
        }

        /**
         * Set the value of jndiPassword.
         *
         * @param value the new value
         */
        public synchronized void setJndiPassword(String value) {
            // The password is kept as a plain String property, readable by anything that can reach
            // this bean's property map.
            this.setControlProperty(JndiPasswordKey, value);
        }

        /**
         * Get the value of jndiPassword.
         *
         * @return the value
         */
        public String getJndiPassword() {
            return (String)this.getControlProperty(JndiPasswordKey);
        }

    /**
     * Returning the static annotCache makes all instances of this bean class share one
     * property-map cache.
     */
    @Override
    protected Map getPropertyMapCache() {
         return annotCache;
    }
}
