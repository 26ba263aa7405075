package com.bea.control.servicecontrol.util;

import com.bea.control.servicecontrol.util.memento.v1.ServiceClassV1;
import com.bea.control.servicecontrol.util.memento.v1.ServiceMethodV1;
import weblogic.wsee.tools.source.JsFault;
import weblogic.wsee.tools.source.JsMethod;
import weblogic.wsee.tools.source.JsParameterType;

/**
 * Makes the current versions of ServiceClass and ServiceMethod.
 */
public class ServiceClassFactory
{
    public static ServiceClass createServiceClass()
    {
        return new ServiceClassV1();
    }

    /**
     * A method of the client generator's model. On the service-control interface the method takes the
     * endpoint's name with a lower-case first letter, followed by a number where the interface already
     * uses that name (ServiceControl's own methods, or another operation's).
     */
    public static ServiceMethod createServiceMethod(JsMethod method, ServiceClass svcClass)
        throws ServiceClassCreationException
    {
        String name = method.getMethodName();
        // Only the first character is lower-cased, so GetQuote becomes getQuote. An empty method
        // name throws StringIndexOutOfBoundsException.
        String base = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        String interfaceName = base;
        // Tries getQuote, then getQuote1, getQuote2 and so on, until svcClass reports the name
        // unused.
        for (int i = 1; svcClass.isAUsedMethodName(interfaceName); i++)
            interfaceName = base + i;
        // Reserves the chosen name so the next operation with the same base name gets a number.
        svcClass.useMethodName(interfaceName);

        JsParameterType[] args = method.getArguments();
        String[] names = new String[args.length];
        String[] types = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            names[i] = args[i].getParamName();
            types[i] = args[i].getType();
        }
        JsFault[] faults = method.getFaults();
        String[] exceptions = new String[faults.length];
        for (int i = 0; i < faults.length; i++)
            exceptions[i] = faults[i].getJsr109MappingFileExceptionClass();
        // The SEI name stays as the endpoint gives it; only the interface name can differ.
        return new ServiceMethodV1(name, interfaceName, method.getOperationName(), method.getReturnType().getType(),
            names, types, exceptions, method.isWrapped());
    }
}
