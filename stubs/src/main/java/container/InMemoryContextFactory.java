/*
 * Stand-in for the application server's naming service (the container is a host, not rebuilt here): one
 * in-memory name space, shared by every InitialContext of the JVM, where the container binds what it hosts.
 */
package container;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class InMemoryContextFactory implements InitialContextFactory {
    private static final Map<String, Object> NAMES = new ConcurrentHashMap<String, Object>();

    public Context getInitialContext(Hashtable<?, ?> environment) {
        Hashtable<?, ?> env = environment != null ? environment : new Hashtable<Object, Object>();
        InvocationHandler names = (proxy, m, args) -> {
            String name = args != null && args.length > 0 ? String.valueOf(args[0]) : null;
            switch (m.getName()) {
                case "lookup":
                    Object value = NAMES.get(name);
                    if (value == null)
                        throw new NameNotFoundException(name);
                    return value;
                // bind here overwrites an existing name just as rebind does, whereas Context.bind
                // throws NameAlreadyBoundException when the name is already bound.
                case "bind":
                case "rebind":
                    NAMES.put(name, args[1]);
                    return null;
                case "unbind":
                    NAMES.remove(name);
                    return null;
                case "getEnvironment":
                    return env;
                case "close":
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "in-memory naming";
                default:
                    throw new OperationNotSupportedException(m.getName());
            }
        };
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, names);
    }
}
