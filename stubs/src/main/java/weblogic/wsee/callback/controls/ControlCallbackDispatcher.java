/*
 * Stand-in for the application server's control callback runtime (not in any registry): the callback
 * service of a control hands each callback to dispatch(), which raises the event on the Callback target
 * registered for the control class.
 */
package weblogic.wsee.callback.controls;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ControlCallbackDispatcher {
    private static final Map<String, Object> TARGETS = new ConcurrentHashMap<String, Object>();

    /** The object that receives the Callback events of the control class. */
    public static void register(String controlClassName, Object callbackTarget) {
        TARGETS.put(controlClassName, callbackTarget);
    }

    /**
     * Raises an event; the descriptor is "control$Callback.method(parameter descriptors)return descriptor".
     */
    public static Object dispatch(String eventDescriptor, Object[] args) throws Throwable {
        String control = eventDescriptor.substring(0, eventDescriptor.indexOf("$Callback."));
        String name = eventDescriptor.substring(eventDescriptor.indexOf("$Callback.") + 10, eventDescriptor.indexOf('('));
        Object target = TARGETS.get(control);
        if (target == null)
            throw new IllegalStateException("No callback target for " + control);
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        throw new IllegalStateException("No event " + eventDescriptor);
    }
}
