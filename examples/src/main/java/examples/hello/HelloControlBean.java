/*
 * Implements HelloControl as a generated control bean would: hello gets the control implementation
 * from ensureControl, calls Extensible.invoke between preInvoke and postInvoke, and casts the
 * result to byte[].
 */
package examples.hello;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Map;

import com.bea.control.ServiceControlBean;
import org.apache.beehive.controls.api.bean.Extensible;

/** The extension bean, as the framework's generator writes it: each method goes to Extensible.invoke. */
public class HelloControlBean extends ServiceControlBean implements HelloControl {
    static final Method helloMethod;
    static {
        try {
            helloMethod = HelloControl.class.getMethod("hello", String.class);
        } catch (NoSuchMethodException e) {
            // If hello is missing, class initialization fails, so the bean cannot be loaded at
            // all.
            throw new ExceptionInInitializerError(e);
        }
    }
    /**
     * One map for all instances, returned by getPropertyMapCache.
     */
    private static final HashMap annotCache = new HashMap();

    public HelloControlBean() {
        super(null, null, null, HelloControl.class);
    }

    public byte[] hello(String arg0) {
        Object[] args = {arg0};
        Extensible target = (Extensible) ensureControl();
        Object rv = null;
        Throwable thrown = null;
        try {
            preInvoke(helloMethod, args);
            return (byte[]) (rv = target.invoke(helloMethod, args));
        } catch (RuntimeException | Error e) {
            thrown = e;
            throw e;
        } catch (Throwable t) {
            thrown = t;
            // Checked throwables are wrapped because hello declares none; postInvoke below still
            // runs with the throwable.
            throw new UndeclaredThrowableException(t);
        } finally {
            postInvoke(helloMethod, args, rv, thrown);
        }
    }

    protected Map getPropertyMapCache() {
        return annotCache;
    }
}
