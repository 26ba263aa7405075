/*
 * Describes EJBControlBean to JavaBeans introspection with a bean descriptor carrying a
 * persistence delegate, four method descriptors, ten property descriptors and no event sets. It
 * resolves the same four EJBControl methods as the bean in its own static block and builds
 * ParameterDescriptor arrays from their empty name lists. Each public get*Descriptors method
 * allocates an array of fixed size and fills it through a protected init* method that writes from
 * a given index, so each array size must equal the number of entries written. Introspection
 * failures are rethrown as ControlException.
 */
package org.apache.beehive.controls.system.ejb;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.runtime.bean.BeanPersistenceDelegate;

/**
 * BeanInfo for the
 * {@link org.apache.beehive.controls.system.ejb.EJBControlBean} ControlBean.
 */
public class EJBControlBeanBeanInfo extends org.apache.beehive.controls.runtime.bean.ControlBeanInfo
{

    
    /**
     * This class keeps its own method-to-parameter-names map; initMethodDescriptors reads it, so
     * every method it describes must be entered here.
     */
    static HashMap<Method, String[]> _methodParamMap = new HashMap<Method, String[]>();
    static final java.lang.reflect.Method _getEJBBeanInstanceMethod;
    static final java.lang.reflect.Method _getEJBHomeInstanceMethod;
    static final java.lang.reflect.Method _getEJBExceptionMethod;
    static final java.lang.reflect.Method _hasEJBBeanInstanceMethod;
    
    
    
    static {
        // Each lookup needs a public no-argument method on EJBControl; a failed lookup makes this
        // class fail to initialize.
        try {
            
            _getEJBBeanInstanceMethod = org.apache.beehive.controls.system.ejb.EJBControl.class.getMethod("getEJBBeanInstance");
            _methodParamMap.put(_getEJBBeanInstanceMethod, new String[]{}); 
                
            
            _getEJBHomeInstanceMethod = org.apache.beehive.controls.system.ejb.EJBControl.class.getMethod("getEJBHomeInstance");
            _methodParamMap.put(_getEJBHomeInstanceMethod, new String[]{}); 
                
            
            _getEJBExceptionMethod = org.apache.beehive.controls.system.ejb.EJBControl.class.getMethod("getEJBException");
            _methodParamMap.put(_getEJBExceptionMethod, new String[]{}); 
                
            
            _hasEJBBeanInstanceMethod = org.apache.beehive.controls.system.ejb.EJBControl.class.getMethod("hasEJBBeanInstance");
            _methodParamMap.put(_hasEJBBeanInstanceMethod, new String[]{}); 
                
            
        } catch (NoSuchMethodException nsme) {
            throw new ExceptionInInitializerError(nsme);
        }
    }


    
    /**
     * Describes EJBControlBean itself; the protected constructor lets a subclass's BeanInfo pass
     * its own bean class to the base.
     */
    public EJBControlBeanBeanInfo()
    {
        super(org.apache.beehive.controls.system.ejb.EJBControlBean.class);
    }
    
    protected EJBControlBeanBeanInfo(Class beanClass)
    {
        super(beanClass);
    }

    
    public BeanDescriptor getBeanDescriptor()
    {
        // A new descriptor is built on each call, with the name and the display name both set to
        // the same fixed string.
        BeanDescriptor bd = new BeanDescriptor(org.apache.beehive.controls.system.ejb.EJBControlBean.class);
                
        String name = "EJBControlBean";
        bd.setName(name);

        name = "EJBControlBean";
        bd.setDisplayName(name);

        
        // Stores a BeanPersistenceDelegate under the "persistenceDelegate" attribute, the key
        // java.beans.Encoder consults when choosing how to write this bean.
        bd.setValue("persistenceDelegate", new BeanPersistenceDelegate() );
        
        return bd;
    }
    

    
    /**
     * Writes four descriptors starting at index and advances index once per method, so the
     * caller's array needs index + 4 free slots or an ArrayIndexOutOfBoundsException results; the
     * order is bean instance, home instance, exception, has-bean-instance.
     */
    protected void initMethodDescriptors(MethodDescriptor[] methodDescriptors, int index)
        throws IntrospectionException
    {
        MethodDescriptor md = null;
        String[] paramNames = null;
        ParameterDescriptor[] paramDescriptors = null;        
        
            paramNames = _methodParamMap.get(_getEJBBeanInstanceMethod);
            // Every name list here is empty, so the loop never runs and each MethodDescriptor gets
            // a zero-length ParameterDescriptor array; a method missing from the map would cause a
            // NullPointerException on this line instead.
            paramDescriptors = new ParameterDescriptor[paramNames.length];
            for (int i = 0; i < paramNames.length; i++) {
                paramDescriptors[i] = new ParameterDescriptor();
                paramDescriptors[i].setName(paramNames[i]);
                paramDescriptors[i].setDisplayName(paramNames[i]);
            }
            md = new MethodDescriptor(_getEJBBeanInstanceMethod, paramDescriptors);
            
            methodDescriptors[index++] = md;
            
        
            paramNames = _methodParamMap.get(_getEJBHomeInstanceMethod);
            paramDescriptors = new ParameterDescriptor[paramNames.length];
            for (int i = 0; i < paramNames.length; i++) {
                paramDescriptors[i] = new ParameterDescriptor();
                paramDescriptors[i].setName(paramNames[i]);
                paramDescriptors[i].setDisplayName(paramNames[i]);
            }
            md = new MethodDescriptor(_getEJBHomeInstanceMethod, paramDescriptors);
            
            methodDescriptors[index++] = md;
            
        
            paramNames = _methodParamMap.get(_getEJBExceptionMethod);
            paramDescriptors = new ParameterDescriptor[paramNames.length];
            for (int i = 0; i < paramNames.length; i++) {
                paramDescriptors[i] = new ParameterDescriptor();
                paramDescriptors[i].setName(paramNames[i]);
                paramDescriptors[i].setDisplayName(paramNames[i]);
            }
            md = new MethodDescriptor(_getEJBExceptionMethod, paramDescriptors);
            
            methodDescriptors[index++] = md;
            
        
            paramNames = _methodParamMap.get(_hasEJBBeanInstanceMethod);
            paramDescriptors = new ParameterDescriptor[paramNames.length];
            for (int i = 0; i < paramNames.length; i++) {
                paramDescriptors[i] = new ParameterDescriptor();
                paramDescriptors[i].setName(paramNames[i]);
                paramDescriptors[i].setDisplayName(paramNames[i]);
            }
            md = new MethodDescriptor(_hasEJBBeanInstanceMethod, paramDescriptors);
            
            methodDescriptors[index++] = md;
            

    }
    
    public MethodDescriptor[] getMethodDescriptors()
    {
        // Sized 4 to match exactly the descriptors initMethodDescriptors writes from index 0;
        // adding a method means changing both places.
        MethodDescriptor[] methodDescriptors = new MethodDescriptor[4];
        try {
            initMethodDescriptors(methodDescriptors, 0);
            return methodDescriptors;
        } catch (IntrospectionException ie) {
            // The checked IntrospectionException cannot pass through getMethodDescriptors, which
            // declares none, so it is wrapped in ControlException.
            throw new ControlException("Unable to create MethodDescriptor", ie);
        } 
    }
    

    
    /**
     * Adds seven read-write properties backed by the bean's getter and setter pairs, then three
     * read-only ones for the EJB accessors, ten in all starting at index.
     */
    protected void initPropertyDescriptors(PropertyDescriptor[] propDescriptors, int index)
        throws IntrospectionException
    {
        PropertyDescriptor pd = null;
           
        
            // This PropertyDescriptor constructor finds the named getter and setter on
            // EJBControlBean by reflection and throws IntrospectionException if either is missing
            // or their types disagree.
            pd = new PropertyDescriptor("controlImplementation", EJBControlBean.class, "getControlImplementation", 
            "setControlImplementation");
            
            
            propDescriptors[index++] = pd;
            
    
        
            pd = new PropertyDescriptor("jndiName", EJBControlBean.class, "getJndiName", 
            "setJndiName");
            
            
            propDescriptors[index++] = pd;
            
    
        
            pd = new PropertyDescriptor("ejbLink", EJBControlBean.class, "getEjbLink", 
            "setEjbLink");
            
            
            propDescriptors[index++] = pd;
            
    
        
            pd = new PropertyDescriptor("contextFactory", EJBControlBean.class, "getContextFactory", 
            "setContextFactory");
            
            
            propDescriptors[index++] = pd;
            
    
        
            pd = new PropertyDescriptor("providerURL", EJBControlBean.class, "getProviderURL", 
            "setProviderURL");
            
            
            propDescriptors[index++] = pd;
            
    
        
            pd = new PropertyDescriptor("principal", EJBControlBean.class, "getPrincipal", 
            "setPrincipal");
            
            
            propDescriptors[index++] = pd;
            
    
        
            pd = new PropertyDescriptor("credentials", EJBControlBean.class, "getCredentials", 
            "setCredentials");
            
            
            propDescriptors[index++] = pd;
            
    
        
            // A null write-method name makes the property read-only; hasEJBBeanInstance is not
            // described as a property.
            pd = new PropertyDescriptor("eJBBeanInstance", EJBControlBean.class, "getEJBBeanInstance", null);
            
            
            propDescriptors[index++] = pd;
            
    
        
            pd = new PropertyDescriptor("eJBException", EJBControlBean.class, "getEJBException", null);
            
            
            propDescriptors[index++] = pd;
            
    
        
            pd = new PropertyDescriptor("eJBHomeInstance", EJBControlBean.class, "getEJBHomeInstance", null);
            
            
            propDescriptors[index++] = pd;
            
    
    }
    
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Ten slots, seven read-write plus three read-only, match what initPropertyDescriptors
        // writes from index 0.
        PropertyDescriptor[] propDescriptors = new PropertyDescriptor[10];
        try {
            initPropertyDescriptors(propDescriptors, 0);
            return propDescriptors;
        } catch (IntrospectionException ie) {
            throw new ControlException("Unable to create PropertyDescriptor", ie);
        }
    }
    
    
    /**
     * Writes nothing, which fits the zero-length array getEventSetDescriptors passes in.
     */
    protected void initEventSetDescriptors(EventSetDescriptor[] eventSetDescriptors, int index)
        throws IntrospectionException
    {        
    }
    
    /**
     * Returns an empty array, so introspection reports no events for this bean; the init call and
     * catch mirror the other descriptor methods.
     */
    public EventSetDescriptor[] getEventSetDescriptors()
    {
        EventSetDescriptor[] eventSetDescriptors;
        eventSetDescriptors = new EventSetDescriptor[0];
        try {
            initEventSetDescriptors(eventSetDescriptors, 0);
            return eventSetDescriptors;
        } catch (IntrospectionException ie) {
            throw new ControlException("Unable to create EventSetDescriptor", ie);
        }    
    }
}
