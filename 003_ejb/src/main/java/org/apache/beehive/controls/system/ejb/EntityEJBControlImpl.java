/*
 * Extends the EJB control for finders that return many beans. setBeanInstance turns an Enumeration
 * into a list and keeps an iterator over any Collection, and getEJBNextBeanInstance moves the bean
 * instance one step along it. A single result is kept as it is.
 */
package org.apache.beehive.controls.system.ejb;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.beehive.controls.api.bean.ControlImplementation;

/**
 * The EJB control for an entity bean: a finder's several results are walked with getEJBNextBeanInstance,
 * the first being the bean instance.
 */
@ControlImplementation
public class EntityEJBControlImpl extends EJBControlImpl implements EntityEJBControl
{
    private transient Iterator<?> found;

    protected void setBeanInstance(Object result)
    {
        if (result instanceof Enumeration)
            result = Collections.list((Enumeration<?>) result);
        // For a two-item result, the iterator is set, the base instance cleared, and the call
        // below makes the first item current. The next getEJBNextBeanInstance gives the second
        // item, and the one after gives null.
        found = result instanceof Collection ? ((Collection<?>) result).iterator() : null;
        super.setBeanInstance(found == null ? result : null);
        getEJBNextBeanInstance();
    }

    public Object getEJBNextBeanInstance()
    {
        // With no iterator, the current instance is returned unchanged.
        if (found != null)
            beanInstance = found.hasNext() ? found.next() : null;
        return beanInstance;
    }

    public void onRelease()
    {
        super.onRelease();
        found = null;
    }

    private static final long serialVersionUID = 1L;
}
