package org.apache.beehive.controls.system.jms;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.runtime.bean.BeanPersistenceDelegate;
import org.apache.beehive.controls.runtime.bean.ControlBeanInfo;

/**
 * This class describes JMSControlBean for java.beans introspection. It lists seven control
 * methods, 26 properties and no event sets, and each getter builds new descriptor arrays on every
 * call.
 */
public class JMSControlBeanBeanInfo extends ControlBeanInfo
{
    // Cached Method objects for each control method
    static final Method _getDestinationMethod;
    /**
     * These fields are assigned only in the static initializer, so each holds one shared
     * reflective handle for the life of the class.
     */
    static final Method _setPropertyMethod;
    static final Method _setHeaderMethod;
    static final Method _setPropertiesMethod;
    static final Method _getSessionMethod;
    static final Method _getConnectionMethod;
    static final Method _setHeadersMethod;

    // Cached parameter names for each control method
    static HashMap<Method,String[]> _methodParamMap = new HashMap<Method,String[]>();
    static
    {
        try
        {
            _getDestinationMethod = JMSControl.class.getMethod("getDestination");
            // No-argument methods map to an empty name array, so their descriptors get a
            // zero-length parameter list and the loop below never runs.
            _methodParamMap.put(_getDestinationMethod,new String[]{});

            // The parameter types must match the declared signature exactly, because getMethod
            // does no widening or boxing; a mismatch ends in the error below.
            _setPropertyMethod = JMSControl.class.getMethod("setProperty",(Class<?>[]) new Class[]{String.class,Object.class});
            // Names are listed in the same order as the parameter types in the lookup above; the
            // descriptor pairs each name with the parameter at that position.
            _methodParamMap.put(_setPropertyMethod,new String[]{"name","value"});

            _setHeaderMethod = JMSControl.class.getMethod("setHeader",(Class<?>[]) new Class[]{JMSControl.HeaderType.class,Object.class});
            _methodParamMap.put(_setHeaderMethod,new String[]{"type","value"});

            _setPropertiesMethod = JMSControl.class.getMethod("setProperties",(Class<?>[]) new Class[]{Map.class});
            _methodParamMap.put(_setPropertiesMethod,new String[]{"properties"});

            _getSessionMethod = JMSControl.class.getMethod("getSession");
            _methodParamMap.put(_getSessionMethod,new String[]{});

            _getConnectionMethod = JMSControl.class.getMethod("getConnection");
            _methodParamMap.put(_getConnectionMethod,new String[]{});

            _setHeadersMethod = JMSControl.class.getMethod("setHeaders",(Class<?>[]) new Class[]{Map.class});
            _methodParamMap.put(_setHeadersMethod,new String[]{"headers"});

        }
        catch (NoSuchMethodException ex)
        {
            // A missing JMSControl method surfaces here as a class-load failure, so the JMSControl
            // signatures and this lookup list must change together.
            throw new ExceptionInInitializerError(ex);
        }
    }

    public JMSControlBeanBeanInfo()
    {
        super(JMSControlBean.class);
    }

    /**
     * This constructor lets subclasses describe another bean class while reusing these descriptor
     * builders.
     */
    protected JMSControlBeanBeanInfo(Class beanClass)
    {
        super(beanClass);
    }

    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        // The descriptor always names JMSControlBean, even when this BeanInfo is built through the
        // protected constructor with another bean class.
        BeanDescriptor bd = new BeanDescriptor(JMSControlBean.class);
        bd.setName("JMSControlBean");
        bd.setDisplayName("JMSControlBean");

        // The "persistenceDelegate" attribute is the key java.beans encoders such as XMLEncoder
        // look up to find how to write out instances of the bean.
        bd.setValue("persistenceDelegate", new BeanPersistenceDelegate());
        return bd;
    }

    /**
     * Initialize the array of MethodDescriptor objects for this bean.
     * @param methodDescriptors - The array to store the resulting MethodDescriptor objects
     * @param idx - the starting index to store method descriptors
     */
    protected void initMethodDescriptors(MethodDescriptor methodDescriptors[], int idx)
            throws IntrospectionException
    {
        // init MethodDescriptor object for public method getDestination

        String[] paramNames = _methodParamMap.get(_getDestinationMethod);
        // Each method gets fresh ParameterDescriptor objects on every call, so callers may change
        // the returned descriptors without affecting later calls.
        ParameterDescriptor[] paramDescriptors = new ParameterDescriptor[paramNames.length];
        for (int z = 0; z < paramNames.length; z++)
        {
            paramDescriptors[z] = new ParameterDescriptor();
            paramDescriptors[z].setName(paramNames[z]);
            paramDescriptors[z].setDisplayName(paramNames[z]);
        }
        MethodDescriptor md = new MethodDescriptor(_getDestinationMethod, paramDescriptors);

        // The order of the stores fixes the order of the returned array: getDestination first,
        // setHeaders last.
        methodDescriptors[idx++] = md;

        // init MethodDescriptor object for public method setProperty

        paramNames = _methodParamMap.get(_setPropertyMethod);
        paramDescriptors = new ParameterDescriptor[paramNames.length];
        for (int z = 0; z < paramNames.length; z++)
        {
            paramDescriptors[z] = new ParameterDescriptor();
            paramDescriptors[z].setName(paramNames[z]);
            paramDescriptors[z].setDisplayName(paramNames[z]);
        }
        md = new MethodDescriptor(_setPropertyMethod, paramDescriptors);

        methodDescriptors[idx++] = md;

        // init MethodDescriptor object for public method setHeader

        paramNames = _methodParamMap.get(_setHeaderMethod);
        paramDescriptors = new ParameterDescriptor[paramNames.length];
        for (int z = 0; z < paramNames.length; z++)
        {
            paramDescriptors[z] = new ParameterDescriptor();
            paramDescriptors[z].setName(paramNames[z]);
            paramDescriptors[z].setDisplayName(paramNames[z]);
        }
        md = new MethodDescriptor(_setHeaderMethod, paramDescriptors);

        methodDescriptors[idx++] = md;

        // init MethodDescriptor object for public method setProperties

        paramNames = _methodParamMap.get(_setPropertiesMethod);
        paramDescriptors = new ParameterDescriptor[paramNames.length];
        for (int z = 0; z < paramNames.length; z++)
        {
            paramDescriptors[z] = new ParameterDescriptor();
            paramDescriptors[z].setName(paramNames[z]);
            paramDescriptors[z].setDisplayName(paramNames[z]);
        }
        md = new MethodDescriptor(_setPropertiesMethod, paramDescriptors);

        methodDescriptors[idx++] = md;

        // init MethodDescriptor object for public method getSession

        paramNames = _methodParamMap.get(_getSessionMethod);
        paramDescriptors = new ParameterDescriptor[paramNames.length];
        for (int z = 0; z < paramNames.length; z++)
        {
            paramDescriptors[z] = new ParameterDescriptor();
            paramDescriptors[z].setName(paramNames[z]);
            paramDescriptors[z].setDisplayName(paramNames[z]);
        }
        md = new MethodDescriptor(_getSessionMethod, paramDescriptors);

        methodDescriptors[idx++] = md;

        // init MethodDescriptor object for public method getConnection

        paramNames = _methodParamMap.get(_getConnectionMethod);
        paramDescriptors = new ParameterDescriptor[paramNames.length];
        for (int z = 0; z < paramNames.length; z++)
        {
            paramDescriptors[z] = new ParameterDescriptor();
            paramDescriptors[z].setName(paramNames[z]);
            paramDescriptors[z].setDisplayName(paramNames[z]);
        }
        md = new MethodDescriptor(_getConnectionMethod, paramDescriptors);

        methodDescriptors[idx++] = md;

        // init MethodDescriptor object for public method setHeaders

        paramNames = _methodParamMap.get(_setHeadersMethod);
        paramDescriptors = new ParameterDescriptor[paramNames.length];
        for (int z = 0; z < paramNames.length; z++)
        {
            paramDescriptors[z] = new ParameterDescriptor();
            paramDescriptors[z].setName(paramNames[z]);
            paramDescriptors[z].setDisplayName(paramNames[z]);
        }
        md = new MethodDescriptor(_setHeadersMethod, paramDescriptors);

        methodDescriptors[idx++] = md;

    }

    /**
     * Returns the MethodDescriptors associated with this class.
     * @return MethodDescriptor[] - An array of MethodDescriptors for each control accessor.
     */
    @Override
    public MethodDescriptor[] getMethodDescriptors()
    {
        // The array holds exactly seven slots, one per method stored by initMethodDescriptors.
        // Adding a method there without raising this count overflows the array; removing one
        // leaves a null slot.
        MethodDescriptor[] methodDescriptors = new MethodDescriptor[7];
        try
        {
            // The index starts at 0 here; a subclass that calls the init method with a later index
            // needs its own larger array.
            initMethodDescriptors(methodDescriptors, 0);
            return methodDescriptors;
        }
        catch (java.beans.IntrospectionException ex)
        {
            // An IntrospectionException is rethrown unchecked because the overridden BeanInfo
            // method cannot declare it.
            throw new ControlException("Unable to create MethodDescriptor", ex);
        }
    }

    /**
     * Initialize the array of PropertyDescriptor objects for this bean.
     * @param propDescriptors - The array to store the resulting PropertyDescriptor objects
     * @param idx - the starting index to store property descriptors
     */
    protected void initPropertyDescriptors(PropertyDescriptor propDescriptors[], int idx)
            throws IntrospectionException
    {
        PropertyDescriptor pd;
        // init PropertyDescriptor object for property controlImplementation

        pd = new PropertyDescriptor("controlImplementation", JMSControlBean.class, "getControlImplementation", "setControlImplementation");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property messageValue

        pd = new PropertyDescriptor("value", JMSControlBean.class, "getMessageValue", "setMessageValue");
        // These setters repeat the name given to the constructor and only add display and feature
        // flags.
        pd.setName("value");
        pd.setDisplayName("value");
        pd.setShortDescription("The message type");
        pd.setExpert(false);
        pd.setHidden(false);

        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property name

        pd = new PropertyDescriptor("name", JMSControlBean.class, "getPropertyName", "setPropertyName");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property value

        pd = new PropertyDescriptor("value", JMSControlBean.class, "getPropertyValue", "setPropertyValue");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property type

        pd = new PropertyDescriptor("type", JMSControlBean.class, "getPropertyType", "setPropertyType");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property priorityValue

        pd = new PropertyDescriptor("value", JMSControlBean.class, "getPriorityValue", "setPriorityValue");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property typeValue

        pd = new PropertyDescriptor("value", JMSControlBean.class, "getTypeValue", "setTypeValue");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property correlationIdValue

        pd = new PropertyDescriptor("value", JMSControlBean.class, "getCorrelationIdValue", "setCorrelationIdValue");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property expirationValue

        pd = new PropertyDescriptor("value", JMSControlBean.class, "getExpirationValue", "setExpirationValue");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property deliveryValue

        pd = new PropertyDescriptor("value", JMSControlBean.class, "getDeliveryValue", "setDeliveryValue");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property propertiesValue

        pd = new PropertyDescriptor("value", JMSControlBean.class, "getPropertiesValue", "setPropertiesValue");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property sendJndiName

        pd = new PropertyDescriptor("sendJndiName", JMSControlBean.class, "getSendJndiName", "setSendJndiName");
        pd.setName("sendJndiName");
        pd.setDisplayName("sendJndiName");
        pd.setShortDescription("JNDI name of the queue or topic");

        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property sendCorrelationProperty

        pd = new PropertyDescriptor("sendCorrelationProperty", JMSControlBean.class, "getSendCorrelationProperty", "setSendCorrelationProperty");
        pd.setName("sendCorrelationProperty");
        pd.setDisplayName("sendCorrelationProperty");
        pd.setShortDescription("Correlation-Id for messages");

        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property jndiConnectionFactory

        pd = new PropertyDescriptor("jndiConnectionFactory", JMSControlBean.class, "getJndiConnectionFactory", "setJndiConnectionFactory");
        pd.setName("jndiConnectionFactory");
        pd.setDisplayName("jndiConnectionFactory");
        pd.setShortDescription("JNDI name of queue connection factory");

        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property sendType

        pd = new PropertyDescriptor("sendType", JMSControlBean.class, "getSendType", "setSendType");
        pd.setName("sendType");
        pd.setDisplayName("sendType");
        pd.setShortDescription("The destination type (DestinationType). The default is to use the type of the destination object named by the JNDI name");

        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property transacted

        pd = new PropertyDescriptor("transacted", JMSControlBean.class, "isTransacted", "setTransacted");
        pd.setName("transacted");
        pd.setDisplayName("transacted");
        pd.setShortDescription("True if send is transacted. The default is transacted");

        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property acknowledgeMode

        pd = new PropertyDescriptor("acknowledgeMode", JMSControlBean.class, "getAcknowledgeMode", "setAcknowledgeMode");
        pd.setName("acknowledgeMode");
        pd.setDisplayName("acknowledgeMode");
        pd.setShortDescription("The acknowledge mode. The default is to use auto-acknowledge");

        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property jndiContextFactory

        pd = new PropertyDescriptor("jndiContextFactory", JMSControlBean.class, "getJndiContextFactory", "setJndiContextFactory");
        pd.setName("jndiContextFactory");
        pd.setDisplayName("jndiContextFactory");
        pd.setShortDescription("JNDI context factory");

        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property jndiProviderURL

        pd = new PropertyDescriptor("jndiProviderURL", JMSControlBean.class, "getJndiProviderURL", "setJndiProviderURL");
        pd.setName("jndiProviderURL");
        pd.setDisplayName("jndiProviderURL");
        pd.setShortDescription("JNDI provider URL");

        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property jndiUsername

        pd = new PropertyDescriptor("jndiUsername", JMSControlBean.class, "getJndiUsername", "setJndiUsername");
        pd.setName("jndiUsername");
        pd.setDisplayName("jndiUsername");
        pd.setShortDescription("JNDI security principal");

        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property jndiPassword

        pd = new PropertyDescriptor("jndiPassword", JMSControlBean.class, "getJndiPassword", "setJndiPassword");
        pd.setName("jndiPassword");
        pd.setDisplayName("jndiPassword");
        pd.setShortDescription("JNDI security credentials");

        pd.setExpert(false);
        pd.setHidden(false);
        pd.setPreferred(false);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property destination

        pd = new PropertyDescriptor("destination", JMSControlBean.class, "getDestination", null);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property headers

        pd = new PropertyDescriptor("headers", JMSControlBean.class, null, "setHeaders");
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property connection

        pd = new PropertyDescriptor("connection", JMSControlBean.class, "getConnection", null);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property session

        pd = new PropertyDescriptor("session", JMSControlBean.class, "getSession", null);
        propDescriptors[idx++] = pd;

        // init PropertyDescriptor object for property properties

        pd = new PropertyDescriptor("properties", JMSControlBean.class, null, "setProperties");
        propDescriptors[idx++] = pd;
    }

    /**
     * Returns the PropertyDescriptors associated with this class.
     * @return PropertyDescriptor[] - An array of PropertyDescriptors for each property.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // The size is 26, one slot per descriptor stored by initPropertyDescriptors. The count
        // must be kept in step with the number of idx++ stores there.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[26];
        try
        {
            initPropertyDescriptors(propertyDescriptors, 0);
            return propertyDescriptors;
        }
        catch (java.beans.IntrospectionException ex)
        {
            throw new ControlException("Unable to create PropertyDescriptor", ex);
        }

    }

    /**
     * Initialize the array of EventSetDescriptor objects for this bean.
     * @param eventSetDescriptors - The array to store the resulting EventSetDescriptor objects
     * @param idx - the starting index to store event descriptors
     */
    protected void initEventSetDescriptors(EventSetDescriptor eventSetDescriptors[], int idx)
            throws java.beans.IntrospectionException
    {
    }

    /**
     * Returns the EventSetDescriptors associated with this class.
     * @return EventSetDescriptor[] - An array of EventSetDescriptors for each event source.
     */
    @Override
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        // The array has zero length, which matches the empty initEventSetDescriptors. An override
        // that stores events must also supply a larger array, or it throws
        // ArrayIndexOutOfBoundsException.
        EventSetDescriptor[] eventSetDescriptors = new EventSetDescriptor[0];
        try
        {
            initEventSetDescriptors(eventSetDescriptors, 0);
            return eventSetDescriptors;
        }
        catch (java.beans.IntrospectionException ex)
        {
            throw new ControlException("Unable to create EventSetDescriptor", ex);
        }
    }
}
