/*
 * Assembles a service control at build time: assemble() picks an application, EJB or web-app path
 * by the context's type, and each path turns the control's @WSDL and related annotations into a
 * ServiceClass and a client-gen ProcessInfo through getServiceClassAndProcessInfo. The EJB and
 * web-app paths then write a JAX-RPC mapping file, an SEI source file and a saved ServiceClass
 * memento, copy the WSDL and its imports into the module, and rewrite the service-ref entries of
 * ejb-jar.xml or web.xml. The application and web-app paths first compare the control's current
 * public-API signature with the one stored in the memento and skip regeneration when they match.
 * Several steps reset the shared ProcessInfo's destination directory and package just before
 * running their own processor, so each generator sets these itself. generateCallbackJWS writes a
 * callback JWS source only when the ProcessInfo has a JS callback service or 8.1-style callback
 * methods were found.
 */
package com.bea.control.servicecontrol.impl;

import com.bea.control.ServiceControl;
import com.bea.control.ServiceControlException;
import com.bea.control.servicecontrol.build.codegen.SEIBaseGenerator;
import com.bea.control.servicecontrol.build.codegen.callback.ServiceControlCallbackGenProcessor;
import com.bea.control.servicecontrol.util.ServiceAnalyzer;
import com.bea.control.servicecontrol.util.ServiceAnalyzerException;
import com.bea.control.servicecontrol.util.ServiceClass;
import com.bea.control.servicecontrol.util.ServiceControlUtils;
import com.bea.control.servicecontrol.util.memento.ServiceClassMementoException;
import com.bea.control.servicecontrol.util.memento.ServiceClassMementoUtil;
import com.bea.util.jam.JClass;
import com.bea.wlw.util.internal.ControlResources;
import com.bea.wlw.util.internal.WlwLogger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import com.sun.java.xml.ns.j2Ee.EjbJarDocument;
import com.sun.java.xml.ns.j2Ee.EjbJarType;
import com.sun.java.xml.ns.j2Ee.EnterpriseBeansType;
import com.sun.java.xml.ns.j2Ee.EntityBeanType;
import com.sun.java.xml.ns.j2Ee.FullyQualifiedClassType;
import com.sun.java.xml.ns.j2Ee.JndiNameType;
import com.sun.java.xml.ns.j2Ee.PathType;
import com.sun.java.xml.ns.j2Ee.PortComponentHandlerType;
import com.sun.java.xml.ns.j2Ee.ServiceRefHandlerType;
import com.sun.java.xml.ns.j2Ee.ServiceRefType;
import com.sun.java.xml.ns.j2Ee.SessionBeanType;
import com.sun.java.xml.ns.j2Ee.WebAppDocument;
import com.sun.java.xml.ns.j2Ee.WebAppType;
import com.sun.java.xml.ns.j2Ee.XsdAnyURIType;
import com.sun.java.xml.ns.j2Ee.XsdQNameType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.rpc.handler.Handler;

import org.apache.beehive.controls.api.assembly.ControlAssembler;
import org.apache.beehive.controls.api.assembly.ControlAssemblyContext;
import org.apache.beehive.controls.api.assembly.ControlAssemblyException;
import org.apache.beehive.controls.runtime.assembly.AppAssemblyContext;
import org.apache.beehive.controls.runtime.assembly.EJBAssemblyContext;
import org.apache.beehive.controls.runtime.assembly.WebAppAssemblyContext;
import org.xml.sax.InputSource;

import weblogic.jws.wlw.UseWLW81BindingTypes;
import weblogic.wsee.bind.TypeFamily;
import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.clientgen.ClientGenUtil;
import weblogic.wsee.tools.clientgen.ClientGenUtilForWLW81Types;
import weblogic.wsee.tools.clientgen.ProcessInfo;
import weblogic.wsee.tools.clientgen.mapping.JaxrpcMappingProcessor;
import weblogic.wsee.tools.wseegen.schemas.HandlerChainType;
import weblogic.wsee.tools.wseegen.schemas.HandlerConfig;
import weblogic.wsee.util.JamUtil;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlFactory;

/**
 * Holds no instance fields, only static constants and the logger, so one instance can assemble any
 * number of controls; every per-control value travels in the ServiceClass and ProcessInfo passed
 * from method to method.
 */
public class ServiceControlAssembler implements ControlAssembler
{

    /**
     * One logger shared by all instances; message text comes from ControlResources keys, and the
     * costlier messages are built only after the level check.
     */
    private static final WlwLogger logger = WlwLogger.getInstance(ServiceControlAssembler.class);

    /**
     * Resource name of the application descriptor; getAppURL finds it through the context class
     * loader and cuts exactly appXmlPathLen (24) characters off the found URL, so the two
     * constants must stay in step.
     */
    public static final String appXmlPath    = "META-INF/application.xml";
    public static final int    appXmlPathLen = appXmlPath.length();

    /**
     * Prefix under which a WSDL is also looked up when its plain resource path is not on the class
     * loader; validateAndGetResourceWsdlPath repeats the same literal, so both must change
     * together.
     */
    public static final String CR273232_SCHEMAS_RESOURCE_BASE = "schemaorg_apache_xmlbeans/src/schemas/";

    /**
     * Pairs the ServiceClass built by getServiceClassAndProcessInfo with the ProcessInfo that
     * client-gen filled, so callers can hand both to the generators; as a non-static inner class
     * it can only be created from an assembler instance.
     */
    protected class Utility
    {

        private ServiceClass _serviceClass;
        private ProcessInfo  _processInfo;

        public Utility(ServiceClass svcClass, ProcessInfo pi)
        {
            this._serviceClass = svcClass;
            this._processInfo = pi;
        }

        public ServiceClass getServiceClass()
        {
            return this._serviceClass;
        }

        public ProcessInfo getProcessInfo()
        {
            return this._processInfo;
        }
    }

    /**
     * Entry point called by the controls assembly framework; the application check comes first, so
     * a context implementing more than one of these types takes the application path. Any other
     * context type is logged as a warning and rejected with ControlAssemblyException.
     */
    public void assemble(ControlAssemblyContext ccc) throws ControlAssemblyException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(ControlResources.getString("assembly_svc_entry"));
        }
        if (ccc instanceof AppAssemblyContext)
        {
            AppAssemblyContext appCcc = (AppAssemblyContext) ccc;
            doAppManipulation(appCcc);
        }
        else if (ccc instanceof EJBAssemblyContext)
        {
            EJBAssemblyContext eCcc = (EJBAssemblyContext) ccc;
            doEjbManipulation(eCcc);
        }
        else if (ccc instanceof WebAppAssemblyContext)
        {
            WebAppAssemblyContext webAppCcc = (WebAppAssemblyContext) ccc;
            doWebAppManipulation(webAppCcc);
        }
        else
        {
            String message = ControlResources.getString("assembly_svc_invalid_context", new Object[]
                    { ccc.getClass().getName(), AppAssemblyContext.class.getName(),
                      EJBAssemblyContext.class.getName() });
            logger.warn(message);
            throw new ControlAssemblyException(message);
        }
    }

    /**
     * Perform app assembly
     * 
     * @param appCcc
     * @throws ControlAssemblyException
     */
    private void doAppManipulation(AppAssemblyContext appCcc) throws ControlAssemblyException
    {
        // Clients are read only to build the debug message; for example, two clients a and b give
        // the text "[a, b]" together with the count 2.
        Set<String> clients = appCcc.getClients();
        String[] clientArray = clients.toArray(new String[0]);
        if (logger.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < clientArray.length; i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }

                sb.append(clientArray[i]);
            }
            sb.append("]");

            String message = ControlResources.getString("assembly_svc_do_app_manipulation", new Object[]
                    { appCcc.getControlType().getName(), Integer.valueOf(clientArray.length), sb.toString() });
            logger.debug(message);
        }

        ControlAssemblyContext ccc = appCcc;

        // first see if a service class already exists and verify that the SCI has not changed
        ServiceClass svcClass = loadServiceClassIfExists(ccc, true);

        // A non-null result means a memento was found whose stored signature equals the control's
        // current one, so earlier output is reused and the application path ends here. The memento
        // is looked up under the module's WEB-INF/classes because isWeb is passed as true.
        if (svcClass != null)
        {
            if (logger.isInfoEnabled())
            {
                String message = ControlResources.getString("assembly_svc_inf_not_changed", new Object[]
                        { ccc.getControlType().getName() });
                logger.info(message);
            }
            return; // nothing more to do
        }
        else
        {
            if (logger.isInfoEnabled())
            {
                String message = ControlResources.getString("assembly_svc_inf_changed", new Object[]
                        { ccc.getControlType().getName() });
                logger.info(message);
            }
        }

        // build the service class
        Utility utility = null;
        try
        {
            // Analyzer failures are wrapped as ControlAssemblyException naming the exception class
            // and control type; a ControlAssemblyException thrown by the same call passes through
            // unchanged.
            utility = getServiceClassAndProcessInfo(ccc);
        }
        catch (ServiceAnalyzerException e)
        {
            String message = ControlResources.getString("assembly_svc_create_svcclass_failure", new Object[]
                    { e.getClass().getName(), ccc.getControlType() });
            logger.error(message, e);

            throw new ControlAssemblyException(message, e);
        }

        svcClass = utility.getServiceClass();

        // generate the callback JWS if specified in the ServiceConrol annotation
        String callbackEndpointAddress = svcClass.getCallbackEndpointContextPath();
        // The application path generates the callback JWS only when a callback endpoint context
        // path is set, and it writes no mapping file, SEI, memento, WSDL copy or descriptor
        // update.
        if (callbackEndpointAddress != null && callbackEndpointAddress.trim().length() > 0)
        {
            ProcessInfo pi = utility.getProcessInfo();
            // The 8.1 callback methods must be on the ServiceClass before generateCallbackJWS,
            // which reads hasEightOneCallbackMethods to decide whether anything is generated.
            setEightOneCallbackMethods(ccc, svcClass, pi);
            generateCallbackJWS(ccc, svcClass, pi);
        }
    }

    /**
     * Perform ejb assembly
     * 
     * @param eCcc
     * @throws ControlAssemblyException
     */
    private void doEjbManipulation(EJBAssemblyContext eCcc) throws ControlAssemblyException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug(ControlResources.getString("assembly_svc_do_ejb_manipulation"));
        }

        ControlAssemblyContext ccc = eCcc;

        // The EJB path never looks for a stored memento, so every EJB assembly rebuilds the
        // service class and regenerates all its files.
        Utility utility = null;
        try
        {
            utility = getServiceClassAndProcessInfo(ccc);
        }
        catch (ServiceAnalyzerException e)
        {
            String message = ControlResources.getString("assembly_svc_create_svcclass_failure", new Object[]
                    { e.getClass().getName(), ccc.getControlType() });
            logger.error(message);

            throw new ControlAssemblyException(message, e);
        }
        ServiceClass svcClass = utility.getServiceClass();
        ProcessInfo pi = utility.getProcessInfo();

        // Runs before the generators that read the ServiceClass and before generateCallbackJWS;
        // generateFiles also points the ProcessInfo at the module directory, which
        // generateCallbackJWS later replaces with the source output directory.
        setEightOneCallbackMethods(ccc, svcClass, pi);
        // false stores the memento directly under the module directory rather than under
        // WEB-INF/classes.
        generateFiles(ccc, svcClass, pi, false);
        // Passing the ProcessInfo lets copyWsdlToDir reuse any WSDL definitions it already holds
        // instead of reading the WSDL from the class path again.
        copyWsdl(eCcc, svcClass, pi);
        // Rewrites ejb-jar.xml in place, giving every session and entity bean a fresh service-ref
        // for this control.
        updateEJBServiceRefs(eCcc, svcClass);

        // generate the callback JWS if specified in the ServiceConrol annotation
        String callbackEndpointAddress = svcClass.getCallbackEndpointContextPath();
        if (callbackEndpointAddress == null || callbackEndpointAddress.trim().length() < 1)
        {
            // it was not specified; a callback JWS is still generated for a JMS callback
            // or for 8.1 style callback methods set by setEightOneCallbackMethods above.
            generateCallbackJWS(ccc, svcClass, pi);
        }
    }

    /**
     * Perform webapp assembly
     * 
     * @param webAppCcc
     * @throws ControlAssemblyException
     */
    private void doWebAppManipulation(WebAppAssemblyContext webAppCcc) throws ControlAssemblyException
    {
        Set<String> clients = webAppCcc.getClients();
        String[] clientArray = clients.toArray(new String[0]);
        // Same debug listing of clients as the application path; the clients play no other part in
        // web-app assembly.
        if (logger.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < clientArray.length; i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }

                sb.append(clientArray[i]);
            }
            sb.append("]");

            String message = ControlResources.getString("assembly_svc_do_webapp_manipulation", new Object[]
                    { webAppCcc.getControlType().getName(), Integer.valueOf(clientArray.length), sb.toString() });
            logger.debug(message);
        }

        ControlAssemblyContext ccc = webAppCcc;

        // first see if a service class already exists and verify that the SCI has not changed
        ServiceClass svcClass = loadServiceClassIfExists(webAppCcc, true);

        // When the stored signature matches, the mapping file, SEI, memento and WSDL copies from
        // the earlier run are reused, and only the service-ref in web.xml is replaced before
        // returning.
        if (svcClass != null)
        {
            if (logger.isInfoEnabled())
            {
                String message = ControlResources.getString("assembly_svc_inf_not_changed", new Object[]
                        { ccc.getControlType().getName() });
                logger.info(message);
            }
            updateWebAppServiceRefs(webAppCcc, svcClass); // just update the service references

            if (logger.isInfoEnabled())
            {
                String message = ControlResources.getString("assembly_svc_update_webinf");
                logger.info(message);
            }
            return; // nothing more to do
        }
        else
        {
            if (logger.isInfoEnabled())
            {
                String message = ControlResources.getString("assembly_svc_inf_changed", new Object[]
                        { ccc.getControlType().getName() });
                logger.info(message);
            }
        }

        // build the service class

        Utility utility = null;
        try
        {
            utility = getServiceClassAndProcessInfo(ccc);
        }
        catch (ServiceAnalyzerException e)
        {
            String message = ControlResources.getString("assembly_svc_create_svcclass_failure", new Object[]
                    { e.getClass().getName(), ccc.getControlType() });
            logger.error(message, e);

            throw new ControlAssemblyException(message, e);
        }
        svcClass = utility.getServiceClass();
        ProcessInfo pi = utility.getProcessInfo();

        setEightOneCallbackMethods(ccc, svcClass, pi);
        // true places the memento under WEB-INF/classes, the same place loadServiceClassIfExists
        // looks on the next run, which is what lets that run skip regeneration.
        generateFiles(ccc, svcClass, pi, true);
        copyWsdl(webAppCcc, svcClass, pi);
        updateWebAppServiceRefs(webAppCcc, svcClass);

        // generate the callback JWS if specified in the ServiceConrol annotation
        String callbackEndpointAddress = svcClass.getCallbackEndpointContextPath();
        if (callbackEndpointAddress == null || callbackEndpointAddress.trim().length() < 1)
        {
            // it was not specified; a callback JWS is still generated for a JMS callback
            // or for 8.1 style callback methods set by setEightOneCallbackMethods above.
            generateCallbackJWS(ccc, svcClass, pi);
        }
    }

    /*
     * Sets the methods of the Control's 8.1 style "Callback" inner class on the ServiceClass object, excluding
     * those with the same signature as the methods of ServiceControl.Callback. This is only done when there is no
     * callback service and either the ServiceClass uses WLW 8.1 binding types or the Control is annotated with
     * UseWLW81BindingTypes. Otherwise the ServiceClass eight one callback methods are set to null.
     * 
     * @param ccc ControlAssemblyContext
     * @param svcClass ServiceClass
     * @param pi ProcessInfo
     * @throws ControlAssemblyException
     */
    private void setEightOneCallbackMethods(final ControlAssemblyContext ccc, final ServiceClass svcClass,
            final ProcessInfo pi) throws ControlAssemblyException
    {
        final ArrayList<Method> eightOneCallbackMethods = new ArrayList<Method>();
        // Cleared first so no value from an earlier call survives; when the ProcessInfo has a JS
        // callback service the method ends with the field still null.
        svcClass.setEightOneCallbackMethods(null);

        // only process the inner class methods when there is no callback service
        if (pi.getJsCallbackService() == null)
        {
            logger.debug(ControlResources.getString("assembly_svc_checking_81"));
            final Class serviceControl = ccc.getControlType();
            // The 8.1 path is taken when either the analyzed ServiceClass or the control interface
            // itself carries UseWLW81BindingTypes.
            if (svcClass.getUseWLW81BindingTypes()
                    || (serviceControl.isAnnotationPresent(weblogic.jws.wlw.UseWLW81BindingTypes.class)))
            {
                logger.debug(ControlResources.getString("assembly_svc_checking_81_inner"));
                final Class[] dc = serviceControl.getDeclaredClasses();
                if (dc != null)
                {
                    HashSet<String> innerMethods = null;
                    for (final Class x : dc)
                    {
                        logger.debug(ControlResources.getString("assembly_svc_checking_81_checking", new Object[]
                                { x.getSimpleName() }));
                        // Only a member class whose simple name is exactly Callback is scanned,
                        // and only its declared methods, not inherited ones, are candidates.
                        if ("Callback".equals(x.getSimpleName()))
                        {
                            final Method[] meths = x.getDeclaredMethods();
                            for (final Method m : meths)
                            {
                                // must exclude methods with the same signature as those in ServiceControl.Callback
                                final int io = m.toGenericString().indexOf(m.getName());
                                // The key runs from the method name to the end of toGenericString,
                                // dropping modifiers, return type and declaring class; for example
                                // "public abstract void
                                // com.acme.Ctrl$Callback.onDone(java.lang.String)" becomes
                                // "onDone(java.lang.String)", which then matches a
                                // ServiceControl.Callback method with the same name, parameters
                                // and throws clause.
                                final String msig = m.toGenericString().substring(io);
                                // The set of ServiceControl.Callback keys is built once, on the
                                // first method examined, and reused for every remaining method.
                                if (innerMethods == null)
                                {
                                    innerMethods = new HashSet<String>();
                                    final Method[] ims = ServiceControl.Callback.class.getMethods();
                                    for (final Method im : ims)
                                    {
                                        final int indexOf = im.toGenericString().indexOf(im.getName());
                                        innerMethods.add(im.toGenericString().substring(indexOf));
                                    }
                                }
                                if (!innerMethods.contains(msig))
                                {
                                    eightOneCallbackMethods.add(m);
                                }
                            }
                        }
                    }
                }
            }

            // An empty result, whether no Callback class existed or all its methods matched
            // ServiceControl.Callback, leaves the field null rather than an empty array.
            if (eightOneCallbackMethods.size() == 0)
            {
                if (logger.isInfoEnabled())
                {
                    logger.info(ControlResources.getString("assembly_svc_no_81_callback"));
                }
                svcClass.setEightOneCallbackMethods(null);
                return;
            }
            else
            {
                svcClass.setEightOneCallbackMethods(eightOneCallbackMethods
                        .toArray(new Method[eightOneCallbackMethods.size()]));
                if (logger.isInfoEnabled())
                {
                    logger.info(ControlResources.getString("assembly_svc_using_81_callback",
                            new Object[]
                            { eightOneCallbackMethods }));
                }
            }
        }
    }

    protected void generateCallbackJWS(ControlAssemblyContext ccc, ServiceClass svcClass, ProcessInfo pi)
            throws ControlAssemblyException
    {
        logger.debug(ControlResources.getString("assembly_svc_generating_callback_jws"));

        // A callback JWS is needed only for a JS callback service from client-gen or for 8.1
        // callback methods; with neither, the method logs and returns before touching any
        // directory.
        final boolean useEightOne = svcClass.hasEightOneCallbackMethods();
        if (pi.getJsCallbackService() == null && !useEightOne)
        {
            logger.info(ControlResources.getString("assembly_svc_no_callback"));
            return; // no callback required
        }

        svcClass.getEightOneCallbackMethods();
        // The callback source goes into the context's source output directory, which must already
        // exist and be a directory; it is not created here.
        final File callbackDestDir = ccc.getSrcOutputDir();
        if (!callbackDestDir.exists())
        {
            String message = ControlResources.getString("assembly_svc_callback_destdir_nonexist", new Object[]
                    { callbackDestDir.getAbsolutePath() });
            logger.debug(message);
            throw new ControlAssemblyException(message);
        }
        if (!callbackDestDir.isDirectory())
        {
            String message = ControlResources.getString("assembly_svc_callback_dest_notdir", new Object[]
                    { callbackDestDir.getAbsolutePath() });
            logger.debug(message);
            throw new ControlAssemblyException(message);
        }
        // These settings overwrite whatever destination and package earlier steps left on the
        // shared ProcessInfo, so the callback processor writes under the source output tree in the
        // service class's package.
        pi.setDestDir(callbackDestDir);
        pi.setPackageName(svcClass.getPackageName());
        logger.info(ControlResources.getString("assembly_svc_callback_destdir", new Object[]
                { callbackDestDir.getAbsolutePath() }));

        // Generate the Java source file
        ServiceControlCallbackGenProcessor cbProcessor =
                new ServiceControlCallbackGenProcessor(svcClass, ccc.getModuleName());
        try
        {
            // A build failure is reported with the exception class and target directory; the cause
            // goes only to the debug log, not into the thrown ControlAssemblyException.
            cbProcessor.process(pi);
        }
        catch (WsBuildException e)
        {
            String message = ControlResources.getString("assembly_svc_callback_gen_failure", new Object[]
                    { e.getClass().getName(), callbackDestDir.getAbsolutePath() });
            logger.debug(message, e);
            throw new ControlAssemblyException(message);
        }

        // copy over the WSDL
        copyWsdlToDir(callbackDestDir, svcClass, pi);
    }

    /**
     * Fixed order: the mapping file first, since it points the shared ProcessInfo at the module
     * directory and package, then the SEI source, then the memento that records the control's
     * signature for the next run's comparison.
     */
    protected void generateFiles(ControlAssemblyContext ccc, ServiceClass svcClass, ProcessInfo pi, boolean isWeb)
            throws ControlAssemblyException
    {
        generateJaxRpcMappingFile(ccc, svcClass, pi);
        generateSEI(ccc, svcClass);
        generateServiceClassMemento(ccc, svcClass, isWeb);
    }

    protected void generateServiceClassMemento(ControlAssemblyContext ccc, ServiceClass svcClass, boolean isWeb)
            throws ControlAssemblyException
    {
        // The memento sits at the module root for EJBs and under WEB-INF/classes for web apps;
        // loadServiceClassIfExists computes the same path, and a mismatch would make every later
        // run regenerate.
        File destDir = ccc.getModuleDir();
        if (isWeb)
        {
            destDir = new File(destDir, "/WEB-INF/classes");
        }
        // With ExplicitWrapping no memento is written here, so a later loadServiceClassIfExists
        // cannot find one produced by this run.
        if (ccc.getControlAnnotation(ServiceControl.ExplicitWrapping.class) != null)
        {
            return; // do not need to save the ServiceClass for explicit wrapped style
        }
        final Class serviceControlClass = ccc.getControlType();
        // The signature is put on the ServiceClass before saving so the memento carries it;
        // loadServiceClassIfExists later compares it with a freshly computed one.
        final String svcClassSignature = getSignatureOfServiceControlInterface(serviceControlClass);
        svcClass.setSignatureOfTheServiceControl(svcClassSignature);
        String relativeResourceFileName = ServiceClassMementoUtil.createResourceFileName(svcClass);
        // The resource name uses '/' separators, which become platform separators for the file
        // path; the log message shows it with '/' again.
        String destServiceClassMementoResourceFile = new File(destDir.getAbsolutePath() + File.separator
                + relativeResourceFileName.replace('/', File.separatorChar)).getAbsolutePath();
        logger.info(ControlResources.getString("assembly_svc_gen_memento", new Object[]
                { relativeResourceFileName.replace('\\', '/') }));
        try
        {
            ServiceClassMementoUtil.storeServiceClass(svcClass, destServiceClassMementoResourceFile);
        }
        catch (Throwable e)
        {
            // Any Throwable from storing, runtime errors included, is wrapped so callers see a
            // single exception type naming the class and target file.
            String message = ControlResources.getString("assembly_svc_gen_memento_failure", new Object[]
                    { e.getClass().getName(), svcClass.getClassName(), destServiceClassMementoResourceFile });
            logger.error(message, e);
            throw new ControlAssemblyException(message, e);
        }
    }

    protected void generateJaxRpcMappingFile(ControlAssemblyContext ccc, ServiceClass svcClass, ProcessInfo pi)
            throws ControlAssemblyException
    {
        // The mapping processor reads the destination, package and mapping-file URI from the
        // ProcessInfo, so all three are set before process is called.
        File destDir = ccc.getModuleDir();
        pi.setDestDir(destDir);

        pi.setPackageName(svcClass.getPackageName());
        String mappingFilePath = svcClass.getJaxRpcMappingFilePath();
        pi.setMappingFileUri(mappingFilePath);

        logger.info(ControlResources.getString("assembly_svc_gen_jaxrpc_mapping", new Object[]
                { mappingFilePath }));

        JaxrpcMappingProcessor jaxRpcMappingProc = new JaxrpcMappingProcessor();
        try
        {
            jaxRpcMappingProc.process(pi);
        }
        catch (WsBuildException e)
        {
            String message = ControlResources.getString("assembly_svc_gen_jaxrpc_mapping_failure", new Object[]
                    { e.getClass().getName(), svcClass.getJaxRpcMappingFilePath(), destDir.getAbsolutePath() });

            logger.error(message, e);
            throw new ControlAssemblyException(message, e);
        }
    }

    protected void generateSEI(ControlAssemblyContext ccc, ServiceClass svcClass) throws ControlAssemblyException
    {
        // determine the SEI output parameters
        String seiClassName = svcClass.getSEIClassName();
        String seiPackageName = svcClass.getPackageName();

        if (logger.isInfoEnabled())
        {
            // For logging only: with a null package the logged name is just the class name.
            String className = (seiPackageName == null) ? seiClassName : seiPackageName + "." + seiClassName;
            logger.info(ControlResources.getString("assembly_svc_gen_SEI", new Object[]
                    { className }));
        }

        File parentDir = null;
        // A null or empty package writes the SEI straight into the source output directory;
        // otherwise the dotted name becomes nested directories, e.g. com.acme.svc gives
        // com/acme/svc, created as needed.
        if (seiPackageName == null || "".equals(seiPackageName))
        {
            parentDir = ccc.getSrcOutputDir();
        }
        else
        {
            // Create the directory this file will reside in
            parentDir = new File(ccc.getSrcOutputDir(), seiPackageName.replace('.', File.separatorChar));
            parentDir.mkdirs();
        }
        File seiFile = new File(parentDir, seiClassName + ".java");

        PrintStream outputStream = null;
        try
        {
            outputStream = new PrintStream(new FileOutputStream(seiFile));

            // The generator is loaded by name at run time and cast to SEIBaseGenerator; a missing
            // class or failed instantiation lands in the catch block below like any generation
            // error.
            SEIBaseGenerator sei =
                    (SEIBaseGenerator) Class.forName("com.bea.control.servicecontrol.build.codegen.SEIScript")
                            .newInstance();
            sei.setClassName(seiClassName);
            sei.setPackageName(svcClass.getPackageName());
            sei.setOutput(outputStream);
            sei.setServiceClass(svcClass);

            // init is called after all four setters, then generate writes the Java source to the
            // print stream.
            sei.init();
            sei.generate();
        }
        catch (Exception e)
        {
            String message = ControlResources.getString("assembly_svc_gen_SEI_failure", new Object[]
                    { e.getClass().getName(), e.getMessage() });
            logger.error(message, e);
            throw new ControlAssemblyException(message, e);
        }
        finally
        {
            if (outputStream != null)
            {
                outputStream.close();
            }
        }
    }

    protected void updateEJBServiceRefs(EJBAssemblyContext eCcc, ServiceClass svcClass) throws ControlAssemblyException
    {

        logger.info(ControlResources.getString("assembly_svc_update_ejb_svcref"));

        // ejb-jar.xml must already exist; a missing file is reported with its absolute path.
        File ejbJarFile = eCcc.getEjbJarXml();
        FileInputStream ejbJarStream = null;
        XmlCursor ejbJarXmlCursor = null;
        try
        {
            ejbJarStream = new FileInputStream(ejbJarFile);
        }
        catch (FileNotFoundException fnfe)
        {
            String message = ControlResources.getString("assembly_svc_update_ejb_svcref_failure", new Object[]
                    { ejbJarFile.getAbsolutePath() });
            logger.error(message, fnfe);

            throw new ControlAssemblyException(message, fnfe);
        }
        try
        {
            String insertedSvcRefName = svcClass.getServiceRefName();
            EjbJarDocument ejbDoc = EjbJarDocument.Factory.parse(ejbJarStream);
            // The parsed document is copied, and the copy is what gets edited and saved back over
            // the original file.
            ejbDoc = (EjbJarDocument) ejbDoc.copy();
            EjbJarType ejbJarType = ejbDoc.getEjbJar();
            EnterpriseBeansType entBeansType = ejbJarType.getEnterpriseBeans();

            // process the session EJBs
            SessionBeanType[] sessionArray = entBeansType.getSessionArray();
            // Every session bean receives the reference, whether or not that bean uses the
            // control.
            for (int i = 0; i < sessionArray.length; i++)
            {
                SessionBeanType sessionBean = sessionArray[i];
                ServiceRefType[] serviceRefArray = sessionBean.getServiceRefArray();
                // Scanning from the end removes at most one service-ref, the last one carrying the
                // control's service-ref name, before the new one is added.
                for (int j = serviceRefArray.length - 1; j >= 0; j--)
                {
                    ServiceRefType serviceRef = serviceRefArray[j];
                    // Each cursor is disposed before the next is made; the last in the finally block.
                    if (ejbJarXmlCursor != null)
                    {
                        ejbJarXmlCursor.dispose();
                    }
                    ejbJarXmlCursor = serviceRef.newCursor();
                    String serviceRefName = serviceRef.getServiceRefName().getStringValue();
                    // remove the last existing reference with the same name
                    if (insertedSvcRefName.equals(serviceRefName))
                    {
                        sessionBean.removeServiceRef(j);
                        break;
                    }
                }
                // The new reference is always inserted as the bean's first service-ref, whether or
                // not an old one was removed.
                ServiceRefType insertedSvcRef = sessionBean.insertNewServiceRef(0);
                insertServiceRef(insertedSvcRef, svcClass);
            }

            // process the entity EJBs
            EntityBeanType[] entityArray = entBeansType.getEntityArray();
            // Entity beans get the same treatment as session beans; other kinds of bean in the
            // descriptor are left untouched.
            for (int i = 0; i < entityArray.length; i++)
            {
                EntityBeanType entityBean = entityArray[i];
                ServiceRefType[] serviceRefArray = entityBean.getServiceRefArray();
                for (int j = serviceRefArray.length - 1; j >= 0; j--)
                {
                    ServiceRefType serviceRef = serviceRefArray[j];
                    if (ejbJarXmlCursor != null)
                    {
                        ejbJarXmlCursor.dispose();
                    }
                    ejbJarXmlCursor = serviceRef.newCursor();
                    String serviceRefName = serviceRef.getServiceRefName().getStringValue();
                    // remove the last existing reference with the same name
                    if (insertedSvcRefName.equals(serviceRefName))
                    {
                        entityBean.removeServiceRef(j);
                        break;
                    }
                }
                ServiceRefType insertedSvcRef = entityBean.insertNewServiceRef(0);
                insertServiceRef(insertedSvcRef, svcClass);
            }

            // write out the updated EJBJar.xml
            XmlOptions xmlOpts = new XmlOptions();
            // Saved pretty-printed over the same ejb-jar.xml; an IOException from saving or an
            // XmlException from parsing is wrapped with the file path or parser message.
            xmlOpts.setSavePrettyPrint();
            ejbDoc.save(ejbJarFile, xmlOpts);
        }
        catch (IOException ioe)
        {
            String message = ControlResources.getString("assembly_svc_update_ejb_svcref_write_failure", new Object[]
                    { ejbJarFile.getAbsolutePath(), ioe.getMessage() });
            logger.error(message, ioe);
            throw new ControlAssemblyException(message, ioe);
        }
        catch (XmlException xe)
        {
            String message = ControlResources.getString("assembly_svc_update_ejb_svcref_xmlerror", new Object[]
                    { xe.getMessage() });
            logger.error(message, xe);
            throw new ControlAssemblyException(message, xe);
        }
        finally
        {
            // Disposes the last cursor and closes the input stream; a failure to close is
            // swallowed so it cannot replace an exception already in flight.
            if (ejbJarXmlCursor != null)
            {
                ejbJarXmlCursor.dispose();
            }
            try
            {
                if (ejbJarStream != null)
                {
                    ejbJarStream.close();
                }
            }
            catch (IOException ignoreMe)
            {
            }
        }
    }

    protected void updateWebAppServiceRefs(WebAppAssemblyContext webAppCcc, ServiceClass svcClass)
            throws ControlAssemblyException
    {

        logger.info(ControlResources.getString("assembly_svc_update_webapp_svcref"));

        File webXmlFile = webAppCcc.getWebXml();
        FileInputStream webXmlStream = null;
        XmlCursor webXmlCursor = null;
        try
        {
            webXmlStream = new FileInputStream(webXmlFile);
        }
        catch (FileNotFoundException fnfe)
        {
            String message = ControlResources.getString("assembly_svc_update_webapp_svcref_failure", new Object[]
                    { webXmlFile.getAbsolutePath() });
            logger.error(message, fnfe);

            throw new ControlAssemblyException(message, fnfe);
        }

        try
        {
            String insertedSvcRefName = svcClass.getServiceRefName();
            WebAppDocument webAppDoc = WebAppDocument.Factory.parse(webXmlStream);
            webAppDoc = (WebAppDocument) webAppDoc.copy();
            WebAppType webAppType = webAppDoc.getWebApp();

            // Same replacement rule as for EJBs, applied once to the web app's top-level
            // service-refs: the last ref with the control's name is removed and the new one goes
            // first.
            ServiceRefType[] serviceRefArray = webAppType.getServiceRefArray();
            for (int j = serviceRefArray.length - 1; j >= 0; j--)
            {
                ServiceRefType serviceRef = serviceRefArray[j];
                if (webXmlCursor != null)
                {
                    webXmlCursor.dispose();
                }
                webXmlCursor = serviceRef.newCursor();
                String serviceRefName = serviceRef.getServiceRefName().getStringValue();
                // remove the last existing reference with the same name
                if (insertedSvcRefName.equals(serviceRefName))
                {
                    webAppType.removeServiceRef(j);
                    break;
                }
            }

            // insertServiceRef fills the empty element, including any handler entries, before the
            // document is saved.
            ServiceRefType insertedSvcRef = webAppType.insertNewServiceRef(0);
            insertServiceRef(insertedSvcRef, svcClass);

            // write out the updated web.xml
            XmlOptions xmlOpts = new XmlOptions();
            xmlOpts.setSavePrettyPrint();
            webAppDoc.save(webXmlFile, xmlOpts);
        }
        catch (IOException ioe)
        {
            String message =
                    ControlResources.getString("assembly_svc_update_webapp_svcref_write_failure", new Object[]
                        { webXmlFile.getAbsolutePath(), ioe.getMessage() });
            logger.error(message, ioe);
            throw new ControlAssemblyException(message, ioe);
        }
        catch (XmlException xe)
        {
            String message = ControlResources.getString("assembly_svc_update_webapp_svcref_xmlerror", new Object[]
                    { xe.getMessage() });
            logger.error(message, xe);
            throw new ControlAssemblyException(message, xe);
        }
        finally
        {
            if (webXmlCursor != null)
            {
                webXmlCursor.dispose();
            }
            try
            {
                if (webXmlStream != null)
                {
                    webXmlStream.close();
                }
            }
            catch (IOException ignoreMe)
            {
            }
        }
    }

    /**
     * Both overloads copy the WSDL and its imports into the module's root directory.
     */
    protected void copyWsdl(WebAppAssemblyContext webAppCcc, ServiceClass svcClass, ProcessInfo pi)
            throws ControlAssemblyException
    {
        copyWsdlToDir(webAppCcc.getModuleDir(), svcClass, pi);
    }

    protected void copyWsdl(EJBAssemblyContext eCcc, ServiceClass svcClass, ProcessInfo pi)
            throws ControlAssemblyException
    {
        copyWsdlToDir(eCcc.getModuleDir(), svcClass, pi);
    }

    private void copyWsdlToDir(File dir, ServiceClass svcClass, ProcessInfo pi) throws ControlAssemblyException
    {
        // The project-relative WSDL path is normalized to '/' separators because it serves both as
        // a class-loader resource name and as the source of its directory part.
        String wsdlResourcePath = null;
        try
        {
            wsdlResourcePath = svcClass.getWsdlPathRelativeToProj();
            if (wsdlResourcePath != null)
            {
                wsdlResourcePath = wsdlResourcePath.replace('\\', '/');
            }
        }
        catch (ServiceAnalyzerException e)
        {
            String message = ControlResources.getString("assembly_svc_get_wsdlpath_error");
            logger.error(message, e);

            throw new ControlAssemblyException(message, e);
        }
        copyWsdlToDir(dir, wsdlResourcePath, pi);
    }

    private void copyWsdlToDir(File dir, String wsdlResourcePath, ProcessInfo pi) throws ControlAssemblyException
    {
        String relDirInProj = "";
        // Takes the WSDL's directory part, e.g. com/acme/wsdl for com/acme/wsdl/Svc.wsdl; a path
        // with no '/' or with one only at index 0 leaves it empty.
        int xind = wsdlResourcePath.lastIndexOf('/');
        if (xind > 0)
        {
            relDirInProj = wsdlResourcePath.substring(0, xind); // get path (minus file) of the wsdl resource relative
            // to proj
        }

        File outputDir = dir;
        ArrayList<String> wsdlSourceLocations = null;

        WsdlDefinitions wdefs = null;
        if (pi != null)
        {
            wdefs = pi.getWsdlDefs();
        }

        InputStream is = null;
        // Without WSDL definitions in the ProcessInfo, or with no ProcessInfo, the WSDL is read
        // from the context class loader and parsed here; any failure, including a missing
        // resource, becomes ControlAssemblyException.
        if (wdefs == null)
        {
            try
            {
                is =
                        Thread.currentThread().getContextClassLoader().getResourceAsStream(wsdlResourcePath);
                wdefs =
                        WsdlFactory.getInstance().parse(new InputSource(is));
            }
            catch (Exception e)
            {
                String message = ControlResources.getString("assembly_svc_load_wsdl_error", new Object[]
                    { wsdlResourcePath });
                logger.error(message, e);

                throw new ControlAssemblyException(message, e);
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (Exception ignoreMe)
                    {
                    }
                }
            }
        }

        // get the locations of the wsdl files that potentially need to be copied
        wsdlSourceLocations = ServiceControlUtils.getWsdlSourceLocations(wdefs);

        // check to see if there is a path common to the source main wsdl and its dependent wsdls
        int idx = 0;
        // minPath is taken from the first location only and then stripped as a prefix from every
        // location to form the resource name that is copied.
        String minPath = ""; // the minimum path suffix to prune from the source path
        for (String wsdlSourceLocation : wsdlSourceLocations)
        {
            if (idx == 0)
            {
                // find the base path suffix relative to the wsdl root path of its imported wsdls
                if (relDirInProj != null && relDirInProj.trim().length() > 0)
                {
                    // With relDirInProj com/acme/wsdl and a first location
                    // file:/proj/src/com/acme/wsdl/Svc.wsdl, the last "/com/acme/wsdl/" begins
                    // right after file:/proj/src, which becomes minPath; if the pattern is absent
                    // minPath stays empty.
                    int lind = wsdlSourceLocation.lastIndexOf('/' + relDirInProj + '/');
                    if (lind >= 0)
                    {
                        minPath = wsdlSourceLocation.substring(0, lind); // get everything up to the specified location
                    }
                }
                else
                {
                    // With no directory part the prefix is everything before the first location's
                    // last '/', e.g. file:/proj/src for file:/proj/src/Svc.wsdl.
                    int lind = wsdlSourceLocation.lastIndexOf('/');
                    if (lind >= 0)
                    {
                        minPath = wsdlSourceLocation.substring(0, lind); // get everything up to the specified location
                    }
                    else
                    {
                        minPath = ""; // there is no '/'
                    }
                }
            }

            // Locations that do not start with minPath are not copied. The text after minPath and
            // its '/' is both the resource to load and the path under the output directory, e.g.
            // file:/proj/src/com/acme/wsdl/types/T.xsd becomes com/acme/wsdl/types/T.xsd.
            if (wsdlSourceLocation.startsWith(minPath))
            {
                String resourceWSDL = null;
                if (minPath.length() > 0)
                {
                    resourceWSDL = wsdlSourceLocation.substring(minPath.length() + 1);
                }
                else
                {
                    // minPath would be zero length string when there is no '/' in the dir path
                    resourceWSDL = wsdlSourceLocation;
                }

                File outputFile = new File(outputDir, resourceWSDL);
                copyResourceLoadedFile(resourceWSDL, outputFile);
            }
            idx++;
        }
    }

    protected void copyResourceLoadedFile(String relativeFilePath, File outputFile) throws ControlAssemblyException
    {
        // Parent directories are created first; the source comes from the context class loader, so
        // the relative path must be a resource name, and a missing resource fails before any
        // output file is opened.
        File parentDir = outputFile.getParentFile();
        parentDir.mkdirs();

        InputStream is =
                Thread.currentThread().getContextClassLoader().getResourceAsStream(relativeFilePath);
        if (is == null)
        {
            throw new ControlAssemblyException(ControlResources.getString("assembly_svc_invalid_resource_path",
                    new Object[]
                            { relativeFilePath }));
        }
        try
        {
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(outputFile);
                // Copies in BYTE_BUF_LEN (2048) byte chunks until read returns -1; an output file
                // that cannot be opened and any other IO error get distinct messages.
                byte[] buffer = new byte[BYTE_BUF_LEN];
                int nRead = 0;
                while ((nRead = is.read(buffer, 0, BYTE_BUF_LEN)) != -1)
                {
                    fos.write(buffer, 0, nRead);
                }
            }
            catch (FileNotFoundException e)
            {
                String message = ControlResources.getString("assembly_svc_write_fail", new Object[]
                    { outputFile.getAbsolutePath() });
                logger.error(message, e);

                throw new ControlAssemblyException(message, e);
            }
            catch (IOException e)
            {
                String message = ControlResources.getString("assembly_svc_copy_fail", new Object[]
                    { outputFile.getAbsolutePath() });
                logger.error(message, e);

                throw new ControlAssemblyException(message, e);
            }
            finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (Exception ignoreMe)
                    {
                    }
                }
            }
        }
        finally
        {
            // The outer finally closes the resource stream even when opening or writing the output
            // fails; errors from closing are ignored.
            try
            {
                is.close();
            }
            catch (Exception ignoreMe)
            {
            }
        }
    }

    protected void insertServiceRef(ServiceRefType insertedSvcRef, ServiceClass svcClass) throws ControlAssemblyException
    {
        // Fills the new service-ref from the ServiceClass in this order: name, service interface,
        // project-relative WSDL file, JAX-RPC mapping file and service QName, then the handler
        // entries.
        JndiNameType svcRefName = JndiNameType.Factory.newInstance();
        svcRefName.setStringValue(svcClass.getServiceRefName());
        insertedSvcRef.setServiceRefName(svcRefName);

        FullyQualifiedClassType svcRefIntfc = FullyQualifiedClassType.Factory.newInstance();
        svcRefIntfc.setStringValue(svcClass.getServiceRefServiceInterfaceName());
        insertedSvcRef.setServiceInterface(svcRefIntfc);

        XsdAnyURIType wsdlUri = XsdAnyURIType.Factory.newInstance();
        try
        {
            // Reading the WSDL path can fail inside the analyzer; that error is wrapped with the
            // same message as the other WSDL path lookups in this class.
            wsdlUri.setStringValue(svcClass.getWsdlPathRelativeToProj());
        }
        catch (ServiceAnalyzerException e)
        {
            String message = ControlResources.getString("assembly_svc_get_wsdlpath_error");
            logger.error(message, e);

            throw new ControlAssemblyException(message, e);
        }
        insertedSvcRef.setWsdlFile(wsdlUri);

        PathType jaxRpcPath = PathType.Factory.newInstance();
        jaxRpcPath.setStringValue(svcClass.getJaxRpcMappingFilePath());
        insertedSvcRef.setJaxrpcMappingFile(jaxRpcPath);

        XsdQNameType svcRefQName = XsdQNameType.Factory.newInstance();
        svcRefQName.setQNameValue(svcClass.getWsdlServiceName());
        insertedSvcRef.setServiceQname(svcRefQName);

        // add handler configuration based
        // on @Handler annotation
        insertServiceRefHandlers(insertedSvcRef, svcClass);
    }

    private void insertServiceRefHandlers(ServiceRefType svcRef, ServiceClass svcClass)
            throws ControlAssemblyException
    {
        // No handlers to add, so we're done
        if (svcClass.getHandlerConfigFile() == null && svcClass.getHandlers() == null)
        {
            return;
        }

        // Try to load a handler config file for this Control
        HandlerChainType[] handlerChains = loadHandlerConfig(svcClass.getHandlerConfigFile());

        // If there is no config file, then we have a list of handler
        // classes to add directly to the service reference.
        if (handlerChains == null)
        {
            String[] handlerClasses = svcClass.getHandlers();
            // Reaching here means no config file URL was set, so by the first check the handler
            // list is non-null; each class is validated and named after the control's qualified
            // class name, e.g. com.acme.SvcCtrl/com.acme.LogHandler.
            for (int i = 0; i < handlerClasses.length; i++)
            {
                String handlerClass = handlerClasses[i];
                ServiceRefHandlerType handler = svcRef.addNewHandler();

                // check that the class exists and conforms to the Handler spec
                validateHandler(handlerClass);

                handler.addNewHandlerClass().setStringValue(handlerClass);
                handler.addNewHandlerName().setStringValue(svcClass.getQualifiedClassName() + "/" + handlerClass);
            }
            return;
        }

        // With a list of handler names only one name is allowed;
        // without it the config file must contain exactly one handler chain.
        if (svcClass.getHandlers() != null)
        {
            // For example, operation {"a","b"} together with a config file is rejected, as is a
            // config file holding two chains when no names are listed.
            if (svcClass.getHandlers().length != 1)
            {
                throw new ControlAssemblyException(
                        ControlResources.getString("assembly_svc_handler_one_config"));
            }
        }
        else
        {
            if (handlerChains.length != 1)
            {
                throw new ControlAssemblyException(
                        ControlResources.getString("assembly_svc_handler_one_handler_msg"));
            }
        }

        // if a list of handler names was provided on the @Handler annotation,
        // every name must map to a handler chain of the config file.
        Map<String, HandlerChainType> map = null;
        // With names, chains are indexed by name, a later chain with a repeated name replacing the
        // earlier one; without names, the single chain is copied straight onto the service-ref.
        if (svcClass.getHandlers() != null)
        {
            map = new HashMap<String, HandlerChainType>();
        }
        for (int i = 0; i < handlerChains.length; i++)
        {
            HandlerChainType handlerChain = handlerChains[i];
            if (map != null)
            {
                map.put(handlerChain.getHandlerChainName().getStringValue(), handlerChain);
            }
            else
            {
                // copy handler doc onto calling service's svcRef
                copyHandlerInfo(handlerChain, svcRef);
            }
        }
        if (map != null)
        {
            String[] handlerNames = svcClass.getHandlers();
            for (int i = 0; i < handlerNames.length; i++)
            {
                String handlerName = handlerNames[i];
                HandlerChainType handlerChain = map.get(handlerName);
                // A listed name with no matching chain stops assembly with an error naming both
                // the handler and the config file.
                if (handlerChain == null)
                {
                    String message = ControlResources.getString("assembly_svc_handler_chain_missing", new Object[]
                            { handlerName, svcClass.getHandlerConfigFile().getFile() });
                    logger.error(message);
                    throw new ControlAssemblyException(message);
                }
                // copy handler doc onto calling service's svcRef
                copyHandlerInfo(handlerChain, svcRef);
            }
        }
    }

    // Copies the handlers of the given handler chain onto the
    // svcRef which defines the calling service.
    private void copyHandlerInfo(HandlerChainType handlerChain, ServiceRefType svcRef)
    {
        // Each port-component handler of the chain becomes a new handler element on the
        // service-ref, in chain order.
        PortComponentHandlerType[] handlers = handlerChain.getHandlerArray();
        for (int i = 0; i < handlers.length; i++)
        {
            copyHandlerInfo(handlers[i], svcRef.addNewHandler());
        }
    }

    private void copyHandlerInfo(PortComponentHandlerType from, ServiceRefHandlerType to)
    {
        // Copies every handler field across: descriptions, display names, SOAP roles and headers,
        // init params, handler class and handler name.
        to.setDescriptionArray(from.getDescriptionArray());
        to.setDisplayNameArray(from.getDisplayNameArray());
        to.setSoapRoleArray(from.getSoapRoleArray());
        to.setSoapHeaderArray(from.getSoapHeaderArray());
        to.setInitParamArray(from.getInitParamArray());
        to.setHandlerClass(from.getHandlerClass());
        to.setHandlerName(from.getHandlerName());
    }

    private void validateHandler(String handlerClass) throws ControlAssemblyException
    {
        // A handler must load through the context class loader, implement
        // javax.xml.rpc.handler.Handler and have a public no-argument constructor; each failure
        // has its own message.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Class clz = null;
        try
        {
            clz = cl.loadClass(handlerClass);
        }
        catch (Exception e)
        {
            throw new ControlAssemblyException(ControlResources.getString(
                    "assembly_svc_handler_cannot_load", new Object[]
                        { handlerClass }), e);
        }
        if (!Handler.class.isAssignableFrom(clz))
        {
            throw new ControlAssemblyException(ControlResources.getString(
                    "assembly_svc_handler_wrong_class", new Object[]
                        { handlerClass }));
        }
        try
        {
            Constructor c = clz.getConstructor((Class[]) null);
            if (!Modifier.isPublic(c.getModifiers()))
            {
                throw new ControlAssemblyException(ControlResources.getString(
                        "assembly_svc_handler_contructor_not_public", new Object[]
                            { handlerClass }));
            }
        }
        catch (NoSuchMethodException nsme)
        {
            throw new ControlAssemblyException(ControlResources.getString(
                    "assembly_svc_handler_no_default_constructor", new Object[]
                        { handlerClass }));
        }
    }

    private HandlerChainType[] loadHandlerConfig(URL configUrl) throws ControlAssemblyException
    {
        // A null URL means no config file, which insertServiceRefHandlers reads as the cue to use
        // the handler class list instead.
        if (configUrl == null)
        {
            return null;
        }

        // The URL's path is decoded for the existence check; a resource in a jar has no file of
        // its own to check.
        File file = new File(URI.create(configUrl.toExternalForm()).getSchemeSpecificPart());
        // For example file:/a/my%20dir/h.xml is checked as /a/my dir/h.xml; URLs with other
        // protocols skip the check and go straight to parsing.
        if ("file".equals(configUrl.getProtocol()) && !file.exists())
        {
            throw new ControlAssemblyException(ControlResources.getString(
                    "assembly_svc_handler_config_nonexist", new Object[]
                        { file.getAbsolutePath() }));
        }
        try
        {
            // Any parsing or access error is wrapped with the file path derived above.
            HandlerConfig config = HandlerConfig.Factory.parse(configUrl);
            return config.getHandlerConfig().getHandlerChainArray();
        }
        catch (Exception e)
        {
            String message = ControlResources.getString("assembly_svc_handler_config_load_error", new Object[]
                { file.getAbsolutePath() });
            logger.error(message, e);

            throw new ControlAssemblyException(message, e);
        }

    }

    protected Utility getServiceClassAndProcessInfo(ControlAssemblyContext ccc) throws ServiceAnalyzerException,
            ControlAssemblyException
    {
        // get WSDL annotation
        ServiceControl.WSDL wsdlAnn = ccc.getControlAnnotation(ServiceControl.WSDL.class);

        // get relevant WSDL annotation information
        // if no WSDL, abort
        if (wsdlAnn == null)
        {
            String message = ControlResources.getString("assembly_svc_no_wsdl_anno", new Object[]
                    { ServiceControl.WSDL.class.getName(), ccc.getControlType().getName() });
            logger.error(message);

            throw new ControlAssemblyException(message);
        }

        // path() takes precedence; resourcePath() is used only when path is null or blank, and
        // only a non-blank resourcePath switches to resource loading, so with both blank the
        // package-relative branch below runs on the blank value.
        String wsdlPathFromAnn = wsdlAnn.path();
        boolean resourceLoadWsdl = false;
        if (wsdlPathFromAnn == null || wsdlPathFromAnn.trim().length() < 1)
        {
            // fall back to the @WSDL.resourcePath property
            wsdlPathFromAnn = wsdlAnn.resourcePath();
            if (wsdlPathFromAnn != null && wsdlPathFromAnn.trim().length() > 0)
            {
                resourceLoadWsdl = true; // this is a resource based wsdl instruction
            }
        }
        String wsdlService = wsdlAnn.service();
        if ("".equals(wsdlService))
        {
            wsdlService = null; // use whatever client-gen gives us
        }

        ServiceControl.TypesJarName typesJarNameAnn =
                ccc.getControlAnnotation(ServiceControl.TypesJarName.class);
        // typesJarName stays null without the annotation; it feeds the explicit-wrapping types JAR
        // and is handed on to the ServiceClass.
        String typesJarName = null;
        if (typesJarNameAnn != null)
        {
            typesJarName = typesJarNameAnn.jarName();
            // NOTE: typesJarName can be null or a zero length string
        }

        Class ctrlInterface = ccc.getControlType();

        // ExplicitWrapping is read through the assembly context, whereas UseWLW81BindingTypes is
        // read directly from the control interface.
        boolean explicitWrapping = (ccc.getControlAnnotation(ServiceControl.ExplicitWrapping.class) != null);
        boolean use81BindingTypes = (ctrlInterface.getAnnotation(UseWLW81BindingTypes.class) != null);

        ServiceControl.CallbackJmsQueue jmsQueueAnn =
                ccc.getControlAnnotation(ServiceControl.CallbackJmsQueue.class);
        String callbackJmsQueueName = null; // Default is no callback jms queue
        if (jmsQueueAnn != null)
        {
            callbackJmsQueueName = jmsQueueAnn.value();
        }

        // perform Control/Data class-specific transformations/calculations for the ProcessInfo struct:
        //
        // 1. determine the WSDL path, which can be in one of two formats:
        // (a) a resource path
        // (b) a path relative to the java package that the service control resides in
        //
        // 2. construct the WSDL URL for the current project
        //
        // 3. construct the TypeFamily
        //
        // 4. construct the URI for the types JAR
        //

        String controlPackageName = ctrlInterface.getPackage().getName(); // java package for the Control/Data
        // For example com.acme.svc.SvcCtrl gives the simple name SvcCtrl, used for logging, stub
        // info and the ServiceClass.
        String controlClassName = ctrlInterface.getName();
        int lastDot = controlClassName.lastIndexOf(".");

        if (lastDot != -1)
        {
            // strip the package to get the simple class name of the Control
            controlClassName = controlClassName.substring(lastDot + 1);
        }

        String wsdlPathRelToProj = null; // path of the WSDL resource relative to the project root directory
        // A resourcePath value is resolved by the analyzer as a resource path, a path() value
        // relative to the control's package.
        if (resourceLoadWsdl)
        {
            wsdlPathRelToProj =
                    ServiceAnalyzer.getWsdlPathRelativeToProjectAsResource(wsdlPathFromAnn); // virtual path relative to
            // resource parent
        }
        else
        {
            wsdlPathRelToProj =
                    ServiceAnalyzer.getWsdlPathRelativeToProject(controlPackageName, wsdlPathFromAnn); // path relative
            // to project
        }
        // Confirms the path exists on the context class loader; it may come back with the schemas
        // base prefix if only that location holds the WSDL.
        wsdlPathRelToProj = validateAndGetResourceWsdlPath(wsdlPathRelToProj);

        // obtain the URL for the project containing the Control/Data
        String projURLAsString = null;
        try
        {
            // Only ServiceControlException is translated here, with the message chosen by whether
            // the path came from resourcePath or path.
            projURLAsString = getProjectURLForWSDL(wsdlPathRelToProj);
        }
        catch (ServiceControlException e)
        {
            String errMsg = null;
            if (resourceLoadWsdl)
            {
                errMsg = ControlResources.getString("assembly_svc_bad_rsrc_wsdlpath", new Object[]
                    { wsdlPathFromAnn });
            }
            else
            {
                errMsg = ControlResources.getString("assembly_svc_bad_rel_wsdlpath", new Object[]
                    { wsdlPathFromAnn });
            }
            logger.error(errMsg, e);

            throw new ControlAssemblyException(errMsg, e);
        }

        // The type family comes from the control interface; it is logged here and, in the
        // non-wrapped branch, swapped to TYLAR for client-gen when it is NO_COMPLEX_TYPES.
        TypeFamily typeFamily = ServiceControlUtils.constructTypeFamily(ctrlInterface);
        logger.info(ControlResources.getString("assembly_svc_type_family_msg", new Object[]
            { controlClassName, typeFamily.getId() }));

        URI typesJarURI = null;
        // Only explicit wrapping needs a types JAR: the application root URL, found via
        // META-INF/application.xml on the class path, is combined with the annotation's jar name,
        // or with a default built from the WSDL path and type family when that name is null or
        // blank.
        if (explicitWrapping)
        {
            String appURLAsString = null;

            try
            {
                appURLAsString = getAppURL();

                if (typesJarName == null || typesJarName.trim().length() < 1)
                {
                    // no types jar name specified, so construct the default one
                    typesJarURI =
                            ServiceAnalyzer.constructDefaultTypesJarURI(appURLAsString, wsdlPathRelToProj, typeFamily);
                }
                else
                {
                    // use the name specified in the @TypesJarName annotation
                    typesJarURI =
                            ServiceAnalyzer.constructTypesJarURI(appURLAsString, typesJarName);
                }
            }
            catch (MalformedURLException e)
            {
                String errMsg = ControlResources.getString("assembly_svc_type_jar_failure", new Object[]
                    { appURLAsString, typesJarName });
                logger.error(errMsg, e);

                throw new ControlAssemblyException(errMsg, e);
            }
            catch (URISyntaxException e)
            {
                String errMsg = ControlResources.getString("assembly_svc_type_jar_failure", new Object[]
                    { appURLAsString, typesJarName });
                logger.error(errMsg, e);

                throw new ControlAssemblyException(errMsg, e);
            }
        }

        // The project URL is the prefix cut from the WSDL's resource URL, so appending the
        // relative path rebuilds the WSDL's full URL, e.g. a prefix ending in /work/proj/build/
        // plus com/acme/Svc.wsdl.
        String wsdlUrl = projURLAsString + wsdlPathRelToProj;

        ProcessInfo pi = new ProcessInfo();
        // The ProcessInfo starts with the type family and full WSDL URL; the client-gen setup
        // below fills in the rest.
        pi.setTypeFamily(typeFamily);
        pi.setWsdlUrl(wsdlUrl);
        try
        {
            // if explicit wrapping, then pass the type jar URL to client gen. if no wrapping use generated
            // non-wrapped types
            if (explicitWrapping)
            {
                // Explicit wrapping uses the types already packaged in the types JAR rather than
                // generating new ones.
                ClientGenUtil.setupServiceWithExistingTypes(wsdlUrl, wsdlService, pi, typesJarURI);
            }
            else
            {
                File tempDir = null;
                try
                {
                    // if type family is NO_COMPLEX_TYPES then set it to TYLAR for clientgen
                    if (TypeFamily.NO_COMPLEX_TYPES.equals(typeFamily))
                    {
                        typeFamily = TypeFamily.TYLAR; // change for client gen
                        pi.setTypeFamily(typeFamily);
                    }

                    // Client-gen gets a scratch directory under java.io.tmpdir named X plus the
                    // current time in milliseconds; the finally block deletes it whether setup
                    // succeeds or fails.
                    tempDir =
                            new File(System.getProperty("java.io.tmpdir") + File.separator + "X"
                                    + System.currentTimeMillis());
                    tempDir.mkdirs();
                    pi.setDestDir(tempDir);
                    // 8.1 binding types need the control interface as a JAM class, loaded through
                    // the interface's own class loader, for the WLW 8.1 client-gen setup.
                    if (ctrlInterface.getAnnotation(UseWLW81BindingTypes.class) != null)
                    {
                        JClass serviceControlJClass = JamUtil
                                .loadJClass(ctrlInterface.getName(), ctrlInterface.getClassLoader());
                        ClientGenUtilForWLW81Types.setupService(wsdlUrl, wsdlService, serviceControlJClass, pi, true);
                    }
                    else
                    {
                        ClientGenUtil.setupService(wsdlUrl, wsdlService, pi, true);
                    }
                }
                finally
                {
                    ServiceControlUtils.delete(tempDir);
                }
            }
        }
        catch (WsBuildException e)
        {
            // A null service name appears as NULL in the message.
            String message = ControlResources.getString("assembly_svc_setup_clientgen_service_failure", new Object[]
                { e.getClass().getName(), wsdlUrl, (wsdlService == null) ? "NULL" : wsdlService });
            logger.error(message, e);

            throw new ControlAssemblyException(message, e);
        }

        // Stub info is derived from the filled ProcessInfo and the simple control name, so it must
        // follow the client-gen setup.
        ProcessInfo.StubInfo stubInfo = ServiceAnalyzer.setupStubInfo(pi, controlClassName);
        pi.setStubInfo(stubInfo);

        // first analyze the service and construct the Service Class struct
        ServiceAnalyzer analyzer = new ServiceAnalyzer();
        // The ServiceClass is built from the ProcessInfo client-gen filled plus the annotation
        // values gathered above.
        ServiceClass svcClass = analyzer.makeServiceClass(pi, wsdlPathRelToProj, controlPackageName,
                controlClassName, typesJarName, explicitWrapping, null,
                null,
                callbackJmsQueueName, use81BindingTypes, resourceLoadWsdl);
        // Using 8.1 binding types with a WSDL that defines a callback only logs a warning;
        // assembly carries on.
        if (use81BindingTypes && svcClass.getCallbackServiceClass() != null)
        {
            final String message = ControlResources.getString("assembly_svc_eightone_sc_using_wsdl_with_cb", new Object[]{svcClass.getClassName(), wsdlUrl});
            logger.warn(message);
        }
        // Handler settings are attached last, so the caller receives a ServiceClass ready for the
        // descriptor updates.
        processHandlers(ctrlInterface, svcClass);

        return new Utility(svcClass, pi);
    }

    /**
     * Puts the information of the @Handler annotation of the Control on the service class.
     * 
     * @param ctrlInterface
     * @param svcClass
     */
    private void processHandlers(Class ctrlInterface, ServiceClass svcClass)
    {
        // Extract @Handler annotation info and put it on the service class
        // so that we can
        // modify the web.xml later
        ServiceControl.Handler handler =
                (ServiceControl.Handler) ctrlInterface.getAnnotation(ServiceControl.Handler.class);
        if (handler == null)
        {
            return;
        }

        // The handler file is resolved as a context-class-loader resource; if it is not found the
        // stored URL is null and later steps act as though no file was given.
        if (handler.file() != null && handler.file().length() != 0)
        {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            svcClass.setHandlerConfigFile(loader.getResource(handler.file()));
        }
        // The operation list is stored only when it is non-empty and its first entry is non-empty,
        // so for example {""} leaves the handler list unset.
        if (handler.operation() != null && handler.operation().length != 0
                && handler.operation()[0].length() != 0)
        {
            svcClass.setHandlers(handler.operation());
        }
    }

    /**
     * Get the container project URL for the project containing the specified WSDL.
     * 
     * @param wsdlPathRelToProj The path to the WSDL resource (relative to the project root)
     * @throws ServiceControlException
     */
    static String getProjectURLForWSDL(String wsdlPathRelToProj)
    {
        // Looks up the WSDL at its plain resource path and then under the schemas base; the
        // URLClassLoader listing only feeds the error message.
        ClassLoader currThreadCL = Thread.currentThread().getContextClassLoader();
        URL wsdlURL = currThreadCL.getResource(wsdlPathRelToProj);

        if (wsdlURL == null)
        {
            // check if we have a wsdl located in the schemas
            wsdlURL = currThreadCL.getResource(CR273232_SCHEMAS_RESOURCE_BASE +
                    wsdlPathRelToProj);
        }

        // Really wont happen as we validated this before
        if (wsdlURL == null)
        {
            StringBuilder sb = new StringBuilder();
            if (currThreadCL instanceof URLClassLoader)
            {
                URL[] classpathURLs = ((URLClassLoader) currThreadCL).getURLs();
                sb.append("Classpath has "); //$NON-NLS-1$
                sb.append(classpathURLs.length);
                sb.append(" entries: ");
                for (int i = 0; i < classpathURLs.length; i++)
                {
                    if (i > 0)
                    {
                        sb.append(", ");
                    }

                    sb.append(classpathURLs[i].toString());
                }
            }
            else
            {
                sb.append("Classpath is not available");
            }
            String message =
                    ControlResources.getString("assembly_svc_no_project_url", new Object[]
                        { wsdlPathRelToProj + ". " + sb.toString() });
            throw new ServiceControlException(message);
        }

        try
        {
            // The URL path is decoded to compare it with the plain relative path, then the
            // relative path's length is cut from its end, e.g. /work/proj/build/com/acme/Svc.wsdl
            // minus com/acme/Svc.wsdl leaves /work/proj/build/; that is re-encoded and rebuilt
            // with the original protocol and no host.
            String decodedPath = URLDecoder.decode(wsdlURL.getPath(), "UTF-8");
            if (decodedPath.indexOf(wsdlPathRelToProj) < 0)
            {
                throw new ServiceControlException(ControlResources.getString(
                        "assembly_svc_no_wsdl", new Object[]
                            { decodedPath }));
            }
            decodedPath = decodedPath.substring(0, decodedPath.length() - wsdlPathRelToProj.length());
            return new URL(wsdlURL.getProtocol(), null, urlEncodePath(decodedPath)).toString();
        }
        catch (MalformedURLException murle)
        {
            throw new ServiceControlException(ControlResources.getString(
                    "assembly_svc_parse_proj_path_failure", new Object[]
                        { wsdlURL }), murle);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new ServiceControlException(ControlResources
                    .getString("assembly_svc_decode_url_fail"), uee);
        }
    }

    /**
     * Get the URL for the root container project (EAR/EJB/WAR/EJB JAR)
     * 
     * @return URLForProject
     * @throws ControlAssemblyException when the root container could not be determined.
     */
    public static String getAppURL() throws ControlAssemblyException
    {

        // For example a descriptor found at file:/build/ear/META-INF/application.xml gives
        // file:/build/ear/; without the descriptor on the class path explicit-wrapping assembly
        // fails.
        URL appXmlURL = Thread.currentThread().getContextClassLoader().getResource(appXmlPath);
        if (appXmlURL == null)
        {
            String errMsg = ControlResources.getString(
                    "assembly_svc_no_appxml", new Object[]
                        { appXmlPath });
            throw new ControlAssemblyException(errMsg);
        }

        // strip the appXmlPath from appXmlURLAsString
        String appXmlURLAsString = appXmlURL.toString();
        logger.debug("ServiceControlAssembler.getAppURL(): appXmlURLAsString " + appXmlURLAsString);
        return appXmlURLAsString.substring(0, (appXmlURLAsString.length() - appXmlPathLen));
    }

    /**
     * Chunk size for copying resource files in copyResourceLoadedFile.
     */
    private static final int BYTE_BUF_LEN = 2048;

    private ServiceClass loadServiceClassIfExists(ControlAssemblyContext ccc, boolean isWeb)
    {
        // Computes the same path generateServiceClassMemento writes to, naming the resource from
        // the control class; a missing or unreadable memento is logged and treated as "none", so
        // assembly regenerates.
        File destDir = ccc.getModuleDir();
        if (isWeb)
        {
            destDir = new File(destDir, "/WEB-INF/classes");
        }
        Class serviceControlClass = ccc.getControlType();
        String relativeResourceFileName = ServiceClassMementoUtil.createResourceFileName(serviceControlClass);
        File destServiceClassMementoResourceFile = new File(destDir.getAbsolutePath() + File.separator
                + relativeResourceFileName.replace('/', File.separatorChar));

        ServiceClass storedServiceClass = null;
        try
        {
            storedServiceClass = ServiceClassMementoUtil.loadServiceClassFromFile(destServiceClassMementoResourceFile);
            if (storedServiceClass == null)
            {
                logger.info(ControlResources.getString("assembly_svc_run_assembly", new Object[]
                    { destServiceClassMementoResourceFile.getAbsolutePath() }));
                return null; // we did not find a memento
            }
        }
        catch (ServiceClassMementoException e)
        {
            String message =
                    ControlResources.getString("assembly_svc_run_assembly_load_fail", new Object[]
                        { destServiceClassMementoResourceFile.getAbsolutePath() });
            logger.info(message, e);
            return null;
        }
        // A null signature on either side counts as a change and forces regeneration.
        final String scInterfacePrevious = storedServiceClass.getSignatureOfTheServiceControl();
        final String scInterfaceCurrent = getSignatureOfServiceControlInterface(serviceControlClass);
        if (scInterfaceCurrent == null)
        {
            // something went wrong.
            return null;
        }
        if (scInterfacePrevious == null)
        {
            // the stored Service Class does not have a signature defined for the interface it
            // represents.
            return null;
        }
        // The length check is a quick reject before the full comparison; e.g. lengths 412 and 415
        // are logged and null is returned.
        if (scInterfaceCurrent.length() != scInterfacePrevious.length())
        {
            String message = ControlResources.getString("assembly_svc_inf_diff", new Object[]
                {
                    Integer.valueOf(scInterfaceCurrent.length()), Integer.valueOf(scInterfacePrevious.length()) });
            logger.info(message);
            return null;
        }
        // Only an exact match reuses the stored ServiceClass; any change to public methods,
        // fields, constructors, annotations or member classes forces regeneration.
        if (scInterfaceCurrent.equals(scInterfacePrevious))
        {
            return storedServiceClass;
        }
        else
        {
            return null;
        }
    }

    /*
     * Tries to get an unqiue information of a class's public API by a generateString() call on all its public methods,
     * fields, constructors, canonical name and any public inner class (and its methods, fields and so on) and so on.
     */
    private String getSignatureOfServiceControlInterface(Class c)
    {
        // A null class yields an empty string.
        if (c == null)
        {
            return ""; //$NON-NLS-1$
        }
        // magicNumber weights member counts: each public method adds 1, each class annotation 16,
        // each public field 32, each field annotation 64, each constructor 128 and each public
        // member class 256; e.g. an interface with 3 methods, 2 annotations and 1 member class
        // gets 3+32+256=291.
        long magicNumber = 0;
        StringBuilder sb = new StringBuilder();
        final Method[] ms = c.getMethods();
        if (ms == null)
        {
            sb.append("nullMeth"); //$NON-NLS-1$
            // ignored magic number
        }
        else
        {
            magicNumber += ms.length;
            for (final Method m : ms)
            {
                sb.append(m.toGenericString());
                Annotation[] anns = m.getAnnotations();
                if (anns != null)
                {
                    for (final Annotation annotation : anns)
                    {
                        sb.append(annotation.toString());
                    }
                }
            }
            Annotation[] annos = c.getAnnotations();
            if (annos != null)
            {
                magicNumber += (16 * annos.length);
                for (final Annotation annotation : annos)
                {
                    sb.append(annotation.toString());
                }
            }
        }
        // The canonical name follows the methods and annotations; fields, constructors and each
        // public member class's own full signature, computed recursively, come after it.
        sb.append(c.getCanonicalName());
        final Field[] fields = c.getFields();
        if (fields != null)
        {
            magicNumber += (32 * fields.length);
            for (final Field f : fields)
            {
                sb.append(f.toGenericString());
                Annotation[] anns = f.getAnnotations();
                if (anns != null)
                {
                    magicNumber += (64 * anns.length);
                    for (final Annotation annotation : anns)
                    {
                        sb.append(annotation.toString());
                    }
                }
            }
        }
        final Constructor[] cons = c.getConstructors();
        if (cons != null)
        {
            magicNumber += 128 * cons.length;
            for (final Constructor con : cons)
            {
                sb.append(con.toGenericString());
                Annotation[] anns = con.getAnnotations();
                if (anns != null)
                {
                    // ignored magic number
                    for (final Annotation annotation : anns)
                    {
                        sb.append(annotation.toString());
                    }
                }
            }
        }
        final Class[] classes = c.getClasses();
        if (classes != null)
        {
            magicNumber += 256 * classes.length;
            for (final Class clazz : classes)
            {
                sb.append(getSignatureOfServiceControlInterface(clazz));
            }
        }
        // The numeric prefix goes in front of the text, e.g. 291 followed by the concatenated
        // generic strings and annotations.
        return magicNumber + sb.toString();
    }

    private static String urlEncodePath(String path) throws ServiceControlException
    {
        try
        {
            // URLEncoder targets form data, so path characters are restored afterwards, e.g.
            // /C:/my dir/app!/ encodes to %2FC%3A%2Fmy+dir%2Fapp%21%2F and comes back as
            // /C:/my%20dir/app!/.
            String encodedPath = URLEncoder.encode(path, "UTF-8"); //$NON-NLS-1$
            // Undo some inappropriate path-related encoding, i.e. make sure that
            // any slashes, colons, spaces and exclamation points remain unchanged (!)
            encodedPath = encodedPath.replaceAll("%3[aA]", ":"); // colon //$NON-NLS-1$ //$NON-NLS-2$
            encodedPath = encodedPath.replaceAll("%2[fF]", "/"); // forward slash //$NON-NLS-1$ //$NON-NLS-2$
            encodedPath = encodedPath.replaceAll("[+]", "%20"); // space //$NON-NLS-1$ //$NON-NLS-2$
            encodedPath = encodedPath.replaceAll("%21", "!"); // exclamation point //$NON-NLS-1$ //$NON-NLS-2$
            return encodedPath;
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new ServiceControlException("unable to encode WSDL URL", uee); //$NON-NLS-1$
        }
    }

    // Validate that the path to the WSDL exists and returns that path. Could be maven path like:
    // "schemaorg_apache_xmlbeans/src/schemas/path-to-your-wsdl"
    private String validateAndGetResourceWsdlPath(String wsdlResourcePath) throws ControlAssemblyException
    {
        // Tries the path as given, then with the schemas base prefix, and returns whichever the
        // context class loader finds; the returned path is what later lookups and the WSDL URL
        // use.
        URL url = Thread.currentThread().getContextClassLoader().getResource(wsdlResourcePath);
        if (url == null)
        {
            // If that fails, check the alternate maven directory structure:
            String altPath = "schemaorg_apache_xmlbeans/src/schemas/" + wsdlResourcePath;
            url = Thread.currentThread().getContextClassLoader().getResource(altPath);
            if (url != null)
            {
                return altPath;
            }
            String message =
                    ControlResources.getString("assembly_svc_resource_load_wsdl_error", new Object[]
                        { wsdlResourcePath });
            logger.error(message);

            throw new ControlAssemblyException(message);
        }

        return wsdlResourcePath;
    }
}
