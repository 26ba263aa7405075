package com.bea.control.servicecontrol.util.memento;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.bea.control.servicecontrol.util.ServiceClass;

/**
 * Stores a ServiceClass as a memento file beside the classes of its control, and loads it again from the
 * file or from the class path.
 */
public class ServiceClassMementoUtil
{
    /**
     * Appended straight after the class name, e.g. a.b.QuoteControl gives
     * a/b/QuoteControlServiceClass.ser.
     */
    private static final String SUFFIX = "ServiceClass.ser";

    /**
     * The memento's resource name for a control interface: its class name as a path, with SUFFIX.
     */
    public static String createResourceFileName(Class ctrlInterface)
    {
        // Uses '/' rather than the platform separator, as class-path resource names need.
        return ctrlInterface.getName().replace('.', '/') + SUFFIX;
    }

    /**
     * The same name for the ServiceClass of that control.
     */
    public static String createResourceFileName(ServiceClass svcClass)
    {
        return svcClass.getQualifiedClassName().replace('.', '/') + SUFFIX;
    }

    public static void storeServiceClass(ServiceClass svcClass, String fileName) throws ServiceClassMementoException
    {
        File file = new File(fileName);
        // Creates the parent directories first. An existing memento file is overwritten.
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(svcClass);
        } catch (IOException e) {
            throw new ServiceClassMementoException("Unable to store the ServiceClass in " + fileName, e);
        }
    }

    /**
     * The memento on the context class path, or null when there is none.
     */
    public static ServiceClass loadServiceClass(String resourceName) throws ServiceClassMementoException
    {
        // Looked up with the thread's context class loader, not the loader of this class.
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
        return in == null ? null : read(in, resourceName);
    }

    /**
     * The memento in the file, or null when there is none.
     */
    public static ServiceClass loadServiceClassFromFile(File file) throws ServiceClassMementoException
    {
        try {
            // A missing file gives null, while a file that cannot be read throws.
            return file.exists() ? read(new FileInputStream(file), file.getPath()) : null;
        } catch (IOException e) {
            throw new ServiceClassMementoException("Unable to read the ServiceClass memento " + file, e);
        }
    }

    private static ServiceClass read(InputStream in, String name) throws ServiceClassMementoException
    {
        // Closing the object stream also closes the stream passed in.
        try (ObjectInputStream objects = new ObjectInputStream(in)) {
            return (ServiceClass) objects.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new ServiceClassMementoException("Unable to read the ServiceClass memento " + name, e);
        }
    }
}
