/*
 * Provides the java.beans descriptors for SessionEJBControlBean: a bean descriptor, one added
 * property and no added methods or events. Each init method writes its own entries at index next
 * and passes the same array to the superclass, which fills the following slots. The array sizes in
 * the public getters are fixed and must equal this class's entries plus the superclass's.
 * IntrospectionException raised while building descriptors is rethrown as ControlException.
 */
package org.apache.beehive.controls.system.ejb;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.runtime.bean.BeanPersistenceDelegate;

public class SessionEJBControlBeanBeanInfo extends EJBControlBeanBeanInfo
{

    //------------------------------------------------------
    // core constructors
    //------------------------------------------------------
    public SessionEJBControlBeanBeanInfo() {
        // The default constructor describes SessionEJBControlBean; the protected form lets
        // subclasses pass another bean class.
        this(SessionEJBControlBean.class);
    }
    
    protected SessionEJBControlBeanBeanInfo(Class beanClass) {
        super(beanClass);
    }
    

    //------------------------------------------------------
    // bean custom values
    //------------------------------------------------------
    public BeanDescriptor getBeanDescriptor() {
        // Builds a new descriptor on each call and attaches a BeanPersistenceDelegate under the
        // "persistenceDelegate" key.
        BeanDescriptor bd = new BeanDescriptor(SessionEJBControlBean.class);
        bd.setName("SessionEJBControlBean");
        bd.setDisplayName("SessionEJBControlBean");
        bd.setValue("persistenceDelegate", new BeanPersistenceDelegate());
        return bd;        
    }
    
    //------------------------------------------------------
    // method descriptors
    //------------------------------------------------------    
    protected void initMethodDescriptors ( MethodDescriptor [] methodDescriptors, int next ) 
        throws IntrospectionException
    {
        // Adds no methods, so the superclass starts writing at the index it is given, slot 0 when
        // called from getMethodDescriptors.
        super.initMethodDescriptors ( methodDescriptors, next );
    }

    public MethodDescriptor[] getMethodDescriptors ( ) {
        // Four slots, all filled by the superclass; this is one fewer than the entity variant,
        // which adds getEJBNextBeanInstance.
        MethodDescriptor [] methodDescriptors = new MethodDescriptor[4];
        try {
            initMethodDescriptors ( methodDescriptors, 0 );
        }
        catch ( IntrospectionException e ) {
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
        PropertyDescriptor pd = new PropertyDescriptor( "controlImplementation", SessionEJBControlBean.class, "getControlImplementation", "setControlImplementation");

        // Starting from 0, this property takes slot 0 and the superclass fills from slot 1.
        propDescriptors[next++] = pd;

        super.initPropertyDescriptors ( propDescriptors, next );
	}
	
	public PropertyDescriptor[] getPropertyDescriptors() {
	    // Eleven slots: one written here and ten for the superclass, matching the entity variant's
	    // twelve minus its extra read-only property.
	    PropertyDescriptor[] propDescriptors = new PropertyDescriptor[11];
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
