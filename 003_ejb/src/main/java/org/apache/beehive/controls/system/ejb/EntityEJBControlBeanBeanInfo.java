/*
 * Provides the java.beans descriptors for EntityEJBControlBean: the bean descriptor, one added
 * method, two added properties and no added events. Each init method writes its own entries at
 * index next, advances next, and hands the same array to the superclass, which fills the slots
 * that follow. The public getters allocate arrays whose fixed sizes must equal this class's
 * entries plus the superclass's, because slots are filled by position. IntrospectionException
 * raised while building descriptors is rethrown as ControlException. The method lookup and
 * parameter-name map mirror those in EntityEJBControlBean.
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

public class EntityEJBControlBeanBeanInfo extends EJBControlBeanBeanInfo
{
    static final Method nextBeanInstanceMethod;
    /**
     * Holds an empty name array for getEJBNextBeanInstance, which initMethodDescriptors turns into
     * zero ParameterDescriptors.
     */
    static HashMap<Method, String[]> methodParamMap = new HashMap<Method, String[]>();

    static {
        try {
            nextBeanInstanceMethod = EntityEJBControl.class.getMethod("getEJBNextBeanInstance");
            methodParamMap.put(nextBeanInstanceMethod, new String[]{});
            
        } catch (NoSuchMethodException e) {
            // A failed lookup stops class loading rather than leaving nextBeanInstanceMethod
            // unset.
            throw new ExceptionInInitializerError(e);
        }
    }


    //------------------------------------------------------
    // core constructors
    //------------------------------------------------------
    public EntityEJBControlBeanBeanInfo() {
        // The default constructor describes EntityEJBControlBean; the protected form lets
        // subclasses pass another bean class.
        this(EntityEJBControlBean.class);
    }
    
    protected EntityEJBControlBeanBeanInfo(Class beanClass) {
        super(beanClass);
    }
    

    //------------------------------------------------------
    // bean custom values
    //------------------------------------------------------
    public BeanDescriptor getBeanDescriptor() {
        // Builds a new descriptor on each call and attaches a BeanPersistenceDelegate under the
        // "persistenceDelegate" key.
        BeanDescriptor bd = new BeanDescriptor(EntityEJBControlBean.class);
        bd.setName("EntityEJBControlBean");
        bd.setDisplayName("EntityEJBControlBean");
        bd.setValue("persistenceDelegate", new BeanPersistenceDelegate());
        return bd;        
    }
    
    //------------------------------------------------------
    // method descriptors
    //------------------------------------------------------    
    protected void initMethodDescriptors ( MethodDescriptor [] methodDescriptors, int next ) 
        throws IntrospectionException
    {
         //
        //  method getEJBNextBeanInstance  
        //
        String[] paramNames = methodParamMap.get(nextBeanInstanceMethod);
        // The name array is empty, so this array has length 0 and the loop body never runs.
        ParameterDescriptor[] paramDescriptors = new ParameterDescriptor[paramNames.length];
        for(int j=0; j<paramNames.length; j++) {
            paramDescriptors[j]=new ParameterDescriptor();
            paramDescriptors[j].setName(paramNames[j]);
            paramDescriptors[j].setDisplayName(paramNames[j]);
        }
        MethodDescriptor md = new MethodDescriptor(nextBeanInstanceMethod,paramDescriptors);  
        // Writes at the current index and then advances it; starting from 0, this entry lands in
        // slot 0 and the superclass continues from slot 1.
        methodDescriptors[next++] = md;
    
        // The superclass writes after this class's entry, so the order of descriptors is subclass
        // first.
        super.initMethodDescriptors ( methodDescriptors, next );
    }

    public MethodDescriptor[] getMethodDescriptors ( ) {
        // Five slots: one written here and four left for the superclass; if the superclass wrote
        // more, the array store would throw ArrayIndexOutOfBoundsException.
        MethodDescriptor [] methodDescriptors = new MethodDescriptor[5];
        try {
            initMethodDescriptors ( methodDescriptors, 0 );
        }
        catch ( IntrospectionException e ) {
            // Turns the checked IntrospectionException into a ControlException so this getter
            // declares no exceptions.
            throw new ControlException("Unable to create MethodDescriptor", e);
        }
        return methodDescriptors;
    }


    //------------------------------------------------------
    // property descriptors
    //------------------------------------------------------
    protected void initPropertyDescriptors ( PropertyDescriptor [] propDescriptors, int next ) 
        throws IntrospectionException
    {
        //
        //  property ControlImplementation 
        //
        PropertyDescriptor pd = new PropertyDescriptor( "controlImplementation", EntityEJBControlBean.class, "getControlImplementation", "setControlImplementation");

        // The descriptor constructor throws IntrospectionException if the named getter or setter
        // cannot be found on EntityEJBControlBean.
        propDescriptors[next++] = pd;
        
        //
        //  property EJBNextBeanInstance 
        //
        pd = new PropertyDescriptor( "eJBNextBeanInstance", EntityEJBControlBean.class, "getEJBNextBeanInstance", null);

        // Passing null as the write method makes eJBNextBeanInstance a read-only property.
        propDescriptors[next++] = pd;
        
        // Starting from 0, the two entries above occupy slots 0 and 1, so the superclass fills
        // from slot 2.
        super.initPropertyDescriptors ( propDescriptors, next );
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
	    // Twelve slots: two written here and ten left for the superclass.
	    PropertyDescriptor[] propDescriptors = new PropertyDescriptor[12];
	    try {
	        initPropertyDescriptors( propDescriptors, 0 );
	    }
	    catch ( IntrospectionException e ) {
	        throw new ControlException("Unable to create PropertyDescriptor", e);
	    }
	    return propDescriptors;
	}

	//-----------------------------------------------------------
	// Event descriptors
	//-----------------------------------------------------------

	protected void initEventSetDescriptors ( EventSetDescriptor [] eventSetDescriptors, int next )  
		throws IntrospectionException {
		// Adds no event sets of its own; the index passes through unchanged.
		super.initEventSetDescriptors ( eventSetDescriptors, next );
	}
        
    public EventSetDescriptor[] getEventSetDescriptors() {
	    // A zero-length array leaves no slot, so the superclass chain must write no event sets.
	    EventSetDescriptor[] eventSetDescriptors = new EventSetDescriptor[0];
	    try {
	        initEventSetDescriptors ( eventSetDescriptors, 0 );
	    }
	    catch ( IntrospectionException e ) {
	        throw new ControlException("Unable to create EventSetDescriptor", e);
	    }
	    return eventSetDescriptors;
	}
}
