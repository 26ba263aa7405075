package com.bea.control.servicecontrol.build.codegen;

import com.bea.control.servicecontrol.util.ServiceAnalyzer;
import com.bea.control.servicecontrol.util.ServiceAnalyzerException;
import com.bea.control.servicecontrol.util.ServiceClass;
import com.bea.control.servicecontrol.util.ServiceControlUtils;
import com.bea.wlw.util.internal.ControlResources;
import com.bea.wlw.util.internal.WlwLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.beehive.controls.api.assembly.ControlAssemblyException;

import weblogic.wsee.bind.TypeFamily;
import weblogic.wsee.tools.WsBuildException;
import weblogic.wsee.tools.clientgen.ClientGenUtil;
import weblogic.wsee.tools.clientgen.ProcessInfo;

/**
 * Main processor for generating a service control.
 */
public class ServiceControlGenProcessor
{

  // Instance fields:
  protected WlwLogger _logger;

  private File _appDir;
  private File _projDir;

  private String _wsdlPathRelativeToProj;

  // true if we need to load the WSDL using resource loading,
  // false if we can just use a regular path
  private boolean _resourceLoadWsdl;

  // WSDL service to use when there is more than one
  // service (e.g. service portA portB service2.portA portB)
  private String _wsdlSvcName;

  /**
   * The field starts at the default, but process always overwrites it with the caller's value,
   * which may be null. createStream normalizes it afterwards.
   */
  private String _sourceCodeFileExtension = DEFAULT_SOURCE_CODE_FILE_EXTENSION;

  /**
   * Constructor.
   */
  public ServiceControlGenProcessor()
  {
    // The logger is created per instance but is keyed to this class.
    _logger = WlwLogger.getInstance(ServiceControlGenProcessor.class);
  }

  //---------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------

  /**
   * Processor entry-point.
   *
   * @param appDir
   *          Application directory.
   * @param projDir
   *          Project directory.
   * @param wsdlPathRelativeToProj
   *          Relative to project directory, relative path for wsdl file. If wsdl file is in modulePath/src/dir1/MyWsdl.wsdl then value leftProjDir must use is dir1/MyWsdl.wsdl.
   * @param wsdlSvcName
   *          The name of the wsdl service to be used; may be null
   * @param typeFamilyStr
   *          Type Family string.
   * @param packageName
   *          Package for service control class.
   * @param controlName
   *          Name of service control interface NOT including package.
   * @param explicitWrapping
   *          Should we perform explicit wrapping?
   * @param sourceCodeFileExtension
   *          if not null, the file extension of java code that we generate
   * @param typesJarName
   *          Name of types JAR file for WSDL. If is null or zero length, defaulting calculation is performed to look for JAR of corresponding type family.
   * @throws WsBuildException
   *           Any errors occurred.
   */
  public void process(File appDir,
                      File projDir,
                      String wsdlPathRelativeToProj,
                      String wsdlSvcName,
                      String typeFamilyStr,
                      String packageName,
                      String controlName,
                      boolean explicitWrapping,
                      String sourceCodeFileExtension,
                      String typesJarName)
    throws WsBuildException
  {
    // This overload has no callback context path and no alternative WSDL directory, and it does
    // not use resource loading for the WSDL.
    process(appDir, projDir, wsdlPathRelativeToProj, wsdlSvcName,
            typeFamilyStr, packageName, controlName, explicitWrapping,
            sourceCodeFileExtension, typesJarName,
            /*callbackcontextpath*/null,
            /*altWsdlDir*/        null,
            /*resourceLoadWsdl*/  false);
  }

  /**
   * Processor entry-point.
   *
   * @param appDir
   *          Application directory.
   * @param projDir
   *          Project directory.
   * @param wsdlPathRelativeToProj
   *          Relative to project directory, relative path for wsdl file. If wsdl file is in modulePath/src/dir1/MyWsdl.wsdl then value leftProjDir must use is dir1/MyWsdl.wsdl.
   * @param wsdlSvcName
   *          The name of the wsdl service to be used; may be null
   * @param typeFamilyStr
   *          Type Family string.
   * @param packageName
   *          Package for service control class.
   * @param controlName
   *          Name of service control interface NOT including package.
   * @param explicitWrapping
   *          Should we perform explicit wrapping?
   * @param sourceCodeFileExtension
   *          if not null, the file extension of java code that we generate
   * @param typesJarName
   *          Name of types JAR file for WSDL. If is null or zero length, defaulting calculation is performed to look for JAR of corresponding type family.
   * @param altWsdlDir
   *          Directory to find the relative path to the WSDL.  If null, then we look starting in the project directory.  This enables you to specify an alternative starting location, so that you can look in the target directory, for instance.
   * @param useResourceLoadingForWsdl
   *          in the event that there is more than one service in a WSDL, should we require resource loading to process this WSDL on runtime?
   * @throws WsBuildException
   *           Any errors occurred.
   */
  public void process(File appDir,
                      File projDir,
                      String wsdlPathRelativeToProj,
                      String wsdlSvcName,
                      String typeFamilyStr,
                      String packageName,
                      String controlName,
                      boolean explicitWrapping,
                      String sourceCodeFileExtension,
                      String typesJarName,
                      File   altWsdlDir,
                      boolean useResourceLoadingForWsdl)
    throws WsBuildException
  {
    // This overload forwards to the full version with a null callback context path, so callback
    // interfaces go in the root of the package.
    process(appDir, projDir, wsdlPathRelativeToProj, wsdlSvcName,
            typeFamilyStr, packageName, controlName, explicitWrapping,
            sourceCodeFileExtension, typesJarName,
            /*callbackcontextpath*/null,
            /*altWsdlDir*/        altWsdlDir,
            /*resourceLoadWsdl*/  useResourceLoadingForWsdl);
  }

  /**
   * Processor entry-point.
   *
   * @param appDir
   *          Application directory.
   * @param projDir
   *          Project directory.
   * @param wsdlPathRelativeToProj
   *          Relative to project directory, relative path for wsdl file. If wsdl file is in modulePath/src/dir1/MyWsdl.wsdl then value leftProjDir must use is dir1/MyWsdl.wsdl.
   * @param wsdlSvcName
   *          The name of the wsdl service to be used; may be null
   * @param typeFamilyStr
   *          Type Family string.
   * @param packageName
   *          Package for service control class.
   * @param controlName
   *          Name of service control interface NOT including package.
   * @param explicitWrapping
   *          Should we perform explicit wrapping?
   * @param sourceCodeFileExtension
   *          if not null, the file extension of java code that we generate
   * @param typesJarName
   *          Name of types JAR file for WSDL. If is null or zero length, defaulting calculation is performed to look for JAR of corresponding type family.
   * @param callbackContextPath
   *          Path relative to project dir that represents where to place callback interface classes, relative to wsdlPathRelativeToProj. May be null in which case callback interface classes are put in root of package.
   * @param altWsdlDir
   *          Directory to find the relative path to the WSDL.  If null, then we look starting in the project directory.  This enables you to specify an alternative starting location, so that you can look in the target directory, for instance.
   * @param resourceLoadWsdl
   *          in the event that there is more than one service in a WSDL, should we require resource loading to process this WSDL on runtime?
   * @throws WsBuildException
   *           Any errors occurred.
   */
  public void process(File appDir,
                      File projDir,
                      String wsdlPathRelativeToProj,
                      String wsdlSvcName,
                      String typeFamilyStr,
                      String packageName,
                      String controlName,
                      boolean explicitWrapping,
                      String sourceCodeFileExtension,
                      String typesJarName,
                      String callbackContextPath,
                      File altWsdlDir,
                      boolean resourceLoadWsdl)
    throws WsBuildException
  {
    _projDir               = projDir;
    _wsdlPathRelativeToProj = wsdlPathRelativeToProj;
    _wsdlSvcName           = wsdlSvcName;
    _resourceLoadWsdl      = resourceLoadWsdl;
    _sourceCodeFileExtension = sourceCodeFileExtension;


    // With a null package the full name is just the control name. An empty package, by contrast,
    // would produce a leading ".".
    String controlFullName = (packageName == null ? controlName :
                              packageName + "." + controlName);

    // The fields are assigned before this call because checkAttributes validates those fields, not
    // the parameters. Moving this call above the assignments would make it check stale or null
    // state.
    checkAttributes();


    ServiceAnalyzer analyzer = new ServiceAnalyzer();

    TypeFamily typeFamily = TypeFamily.getTypeFamilyForKey(typeFamilyStr);


    try
    {

      // Construct URL for application directory:
      String appURLAsString = appDir.toURI().toURL().toString();

      // Construct full URL for WSDL:
      URL projURL = projDir.toURL();
      // If no alternative directory is given, the WSDL path is resolved against the project
      // directory.
      URL altWsdlRootURL = null;
      if (altWsdlDir != null) {
        altWsdlRootURL = altWsdlDir.toURL();
      } else {
        altWsdlRootURL = projURL;
      }
      String wsdlURL = null;
      // The WSDL URL is built by joining strings, not by resolving a URL, so the relative path is
      // added directly to the root URL's text. If the root directory exists, its URL ends in "/".
      // For example, "file:/work/proj/" plus "dir1/MyWsdl.wsdl" gives
      // "file:/work/proj/dir1/MyWsdl.wsdl".
      wsdlURL = altWsdlRootURL + _wsdlPathRelativeToProj;

      ProcessInfo pi = new ProcessInfo();
      pi.setWsdlUrl(wsdlURL);
      pi.setTypeFamily(typeFamily);

      // if we're using jaxrpc, we actually need to precompile here, because when we hit up
      // setupServiceWithExistingTypes, it assumes that stubs and skels exist.  Ugh.   So
      // we won't send it a real location, we'll send it a temp one, to keep from polluting
      // what the user explicitly wanted.
      File tempDir = null;
      // Two cases reuse an existing types JAR: the no-complex-types family and explicit wrapping.
      // Every other case runs a full service setup into a throwaway directory, so the location the
      // caller chose stays untouched.
      if (TypeFamily.NO_COMPLEX_TYPES.equals(typeFamily) || explicitWrapping) {
        URI typesJarURI = null;
        // A null, empty or all-whitespace JAR name counts as absent. In that case the types JAR
        // location is derived from the application URL, the WSDL path and the type family.
        if ((typesJarName == null) || (typesJarName.trim().length() < 1))
        {
          typesJarURI = ServiceAnalyzer.constructDefaultTypesJarURI(appURLAsString,
              _wsdlPathRelativeToProj, typeFamily);
        }
        else
        {
          typesJarURI = ServiceAnalyzer.constructTypesJarURI(appURLAsString, typesJarName);
        }
        ClientGenUtil.setupServiceWithExistingTypes(wsdlURL, _wsdlSvcName, pi, typesJarURI);
      } else {
        try {
          // use an exploded temp dir for our service setup info
          tempDir = new File(System.getProperty("java.io.tmpdir") + File.separator +
            "X" + System.currentTimeMillis());

          // The result of mkdirs is not checked. A directory that cannot be created shows up only
          // later, as a failure inside setupService.
          tempDir.mkdirs();

          pi.setDestDir(tempDir);

          ClientGenUtil.setupService(wsdlURL, _wsdlSvcName, pi,
                                     true);
        } finally {
          // The temp directory is deleted whether or not setupService succeeds. Anything
          // setupService must read from it has to be consumed before this finally block runs.
          ServiceControlUtils.delete(tempDir);
        }
      }

      // Stub info is built from the ProcessInfo only after the service setup has filled it in. It
      // is then stored back on the same ProcessInfo before makeServiceClass reads it.
      ProcessInfo.StubInfo stubInfo =
        ServiceAnalyzer.setupStubInfo(pi, controlFullName);
      pi.setStubInfo(stubInfo);

      ServiceClass svcClass =
        analyzer.makeServiceClass(pi,
                                  _wsdlPathRelativeToProj,
                                  packageName,
                                  controlName,
                                  typesJarName,
                                  explicitWrapping,
                                  callbackContextPath,
                                  /*methodsToExpand*/ null,
                                  /*mustPassMethods*/ null,
                                  /*createAssembly*/  false,
                                  resourceLoadWsdl);

      //
      // Generate Service Control (class and interface.)
      //
      generateServiceControlInterface(svcClass);
    }
    catch (MalformedURLException e)
    {
      String message = ControlResources.getString("svc_gen_processor_malformedurl",
                                                  new Object[] {
                                                      appDir.getAbsolutePath(),
                                                      _projDir.getAbsolutePath() });
      // Each failure is logged and then rethrown as WsBuildException with the original cause
      // attached, so callers only ever see the build exception type.
      _logger.error(message);
      throw new WsBuildException(message, e);
    }
    catch (URISyntaxException e)
    {
      String message = ControlResources.getString("svc_gen_processor_urlsyntax",
                                                  new Object[] {
                                                      e.getClass().getName(),
                                                      _projDir.getAbsolutePath(),
                                                      _wsdlPathRelativeToProj });
      _logger.error(message);
      throw new WsBuildException(message, e);
    }
    catch (ServiceAnalyzerException e)
    {
      String message = ControlResources.getString("svc_gen_processor_analyzeerror",
                                                  new Object[] {
                                                      e.getClass().getName(),
                                                      _wsdlPathRelativeToProj,
                                                      wsdlSvcName });
      _logger.error(message);
      throw new WsBuildException(message, e);
    }

  }

  //---------------------------------------------------------------------
  // Protected methods
  //---------------------------------------------------------------------

  /**
   * Generate service class from WSDL information stored in service class object.
   *
   * @throws WsBuildException
   *          Any errors occurred.
   */
  protected void generateServiceControlInterface(ServiceClass svcClass)
    throws WsBuildException
  {
    String svcPackageName = svcClass.getPackageName();
    String svcClassName   = svcClass.getClassName();

    PrintStream output = createStream(svcPackageName, svcClassName);

    try
    {
      // The generator class is loaded by name at run time. Any failure in loading, casting, init
      // or generate is wrapped in WsBuildException with the exception's class name and message.
      ServiceControlBaseGenerator svcCtrlInterface =
          (ServiceControlBaseGenerator) Class.forName(
              "com.bea.control.servicecontrol.build.codegen.ServiceControlInterfaceScript" ).newInstance();

      svcCtrlInterface.setClassName(svcClassName);
      svcCtrlInterface.setPackageName(svcPackageName);
      svcCtrlInterface.setOutput(output);
      svcCtrlInterface.setServiceClass(svcClass);
      // init is called after every setter. The setters supply the class name, package, output
      // stream and service class, which the generator may need during init.
      svcCtrlInterface.init();

      svcCtrlInterface.generate();
    }
    catch (Exception e)
    {
      String message = ControlResources.getString("svc_gen_processor_interface_fail",
                                                  new Object[] { e.getClass().getName(),
                                                                 e.getMessage() });
      _logger.fatal(message);
      throw new WsBuildException(message, e);
    }
    finally
    {
      // Close handle to Java source file:
      output.close();
    }
  }

  /**
   * Create print stream for writing class source code.
   */
  private PrintStream createStream(String packageName,
                                   String className)
    throws WsBuildException
  {
    //
    // If package is specified then add dirs under project directory to reference
    // given package, otherwise use project dir as is:
    //
    File dir = null;
    // Dots in the package become directory levels under the project directory. For example,
    // "a.b.c" maps to projDir/a/b/c, and a null package writes straight into projDir.
    if (packageName != null)
    {
      dir = new File(_projDir,
                     packageName.replace('.', File.separatorChar));
    }
    else
    {
      dir = _projDir;
    }

    // Create any directories needed:
    dir.mkdirs();

    // Create or open java source file:
    if (_sourceCodeFileExtension == null || _sourceCodeFileExtension.trim().length() < 1)
    {
      // The normalized extension is written back into the field, so any later use sees the cleaned
      // value. A null or blank value becomes ".java".
      _sourceCodeFileExtension = DEFAULT_SOURCE_CODE_FILE_EXTENSION;
    }
    else
    {
      // Whitespace is trimmed and a missing leading period is added. For example, " jsx " becomes
      // ".jsx", while ".java" is left as it is.
      _sourceCodeFileExtension = _sourceCodeFileExtension.trim();
      if (_sourceCodeFileExtension.charAt(0) != '.') {
        _sourceCodeFileExtension = "." + _sourceCodeFileExtension;
      }
    }
    File file = new File(dir, className + _sourceCodeFileExtension);

    PrintStream stream = null;

    try
    {
      // FileOutputStream truncates any existing file of the same name, so a regenerated control
      // replaces the old source. The true argument turns on autoflush for println calls.
      stream = new PrintStream(new FileOutputStream(file), true);
    }
    catch (IOException e)
    {
      String message = ControlResources.getString("svc_gen_processor_open_fail");
      _logger.debug(message);
      throw new WsBuildException(message, e);
    }

    return stream;
  }

  /**
   * Check state for required attributes.
   */
  private void checkAttributes()
    throws WsBuildException
  {
    // The checks run in order and stop at the first failure. A missing project directory is
    // reported before a bad one, and a bad project directory is reported before a missing WSDL
    // path.
    if (_projDir == null)
    {
      String message = ControlResources.getString("svc_gen_processor_no_proj_dir");
      _logger.error(message);
      throw new WsBuildException(message);
    }
    else if ((_projDir.exists() == false) || (_projDir.isDirectory() == false))
    {
      String message = ControlResources.getString("svc_gen_processor_bad_proj_dir");
      _logger.error(message);
      throw new WsBuildException(message);
    }
    else if (_wsdlPathRelativeToProj == null)
    {
      String message = ControlResources.getString("svc_gen_processor_no_wsdl_location");
      _logger.error(message);
      throw new WsBuildException(message);
    }
  }


  /**
   * Copy wsdl file(s), and all of its imports, relative to the specified wsdl location
   * into the project directory
   * @param projectDir Directory relatively to which the wsdl is located and copied
   * @param destDir Unused
   * @param svcClass Service class (must exist)
   * @param pi ProcessInfo
   * @throws ControlAssemblyException
   */
  private void copyWsdlToDir(File        projectDir,
                             File        destDir,
                             ServiceClass svcClass,
                             ProcessInfo  pi)
     throws ControlAssemblyException
  {
    // Figure out relative path of wsdl source file relative to project
    String wsdlPath = null;

    try
    {
      wsdlPath = svcClass.getWsdlPathRelativeToProj();

      if (wsdlPath != null)
      {
        // Start by making sure no '\' exist in path
        wsdlPath = wsdlPath.replace('\\', '/');

      }
    }
    catch (ServiceAnalyzerException e)
    {
      String errMsg = ControlResources.getString("svc_gen_processor_copy_wsdl_error");
      _logger.error(errMsg);

      throw new ControlAssemblyException(errMsg, e);
    }

    // Extract out the directory portion of the path
    String relDirInProj = "";

    // This keeps only the directory part of the relative WSDL path. For example,
    // "dir1/sub/My.wsdl" gives "dir1/sub", and a path with no slash leaves it as "".
    int slashIndex = wsdlPath.lastIndexOf('/');

    if (slashIndex >= 0)
    {
      relDirInProj = wsdlPath.substring(0, slashIndex);
    }

    File outputDir = projectDir; // directory under which output wsdl will be written

    // Determine all source wsdls, including imports
    ArrayList<String> wsdlSourceLocations = ServiceControlUtils.getWsdlSourceLocations(pi.getWsdlDefs());

    // Iterate over each location
    int idx = 0;
    ArrayList<String> wsdlLocations = new ArrayList<String>();

    // If no location matches, minPath stays "". Every location then passes the startsWith test,
    // and the first character is dropped when the relative path is taken.
    String minPath = "";

    for (String wsdlSourceLocation : wsdlSourceLocations)
    {
      // Only the first location sets minPath: the prefix up to the slash before the WSDL's own
      // directory. With relDirInProj "dir1", the location ".../root/dir1/My.wsdl" sets minPath to
      // ".../root". Later imports are then placed relative to that same root.
      if (idx == 0)  // First element is the location of the imported wsdl
      {
        int relDirIndex = wsdlSourceLocation.lastIndexOf("/" + relDirInProj + "/");

        if (relDirIndex >= 0)
        {
          minPath = wsdlSourceLocation.substring(0, relDirIndex);
        }
      }

      // For each location, the code gen already extracted the wsdl in the
      // location relative to the project.
      // Just need to copy it to the output directory, at the relative location
      if (wsdlSourceLocation.startsWith(minPath))
      {
        // Adding one skips the slash after minPath. For example, ".../root/dir1/My.wsdl" yields
        // "dir1/My.wsdl", which becomes both the output path and the resource name.
        String relURL = wsdlSourceLocation.substring(minPath.length() + 1);

        File outputFile = new File(outputDir, relURL);

        copyWsdlToFile(relURL, outputFile, svcClass, pi);
      }
      idx ++;
    }
  }


  /**
   * Copy "wsdl root" file contents to file
   * @param relativeFilePath Relative file path under output directory
   * @param outputFile Destination file
   * @param svcClass Service class (must exist)
   * @param pi ProcessInfo
   * @throws ControlAssemblyException
   */
  protected void copyWsdlToFile(String relativeFilePath,
                                File outputFile,
                                ServiceClass svcClass,
                                ProcessInfo  pi)
    throws ControlAssemblyException
  {
    _logger.info(ControlResources.getString("svc_gen_processor_copy_wsdl_tofile",
                                                      new Object[] {relativeFilePath,  outputFile}));

    // Create any directories needed, if different from output dir
    File parentDir = outputFile.getParentFile();
    // mkdirs creates every missing parent directory of the output file. It does nothing if they
    // already exist.
    parentDir.mkdirs();

    // The WSDL content is read as a resource from the thread's context class loader, not from the
    // file system. The relative path must therefore be visible on that loader's classpath.
    InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(relativeFilePath);

    // A resource that cannot be found is reported as an error and aborts the copy, so no empty
    // output file is created.
    if (is == null)
    {
      String message = ControlResources.getString("svc_gen_processor_invalid_resource_path",
                                                  new Object[] {
                                                      relativeFilePath
                                                  });
      _logger.error(message);

      throw new ControlAssemblyException(message);
    }

    try
    {
      // Copy actual content to the output file
      FileOutputStream fos = null;

      try
      {
        fos = new FileOutputStream(outputFile);

        byte[] buffer = new byte[BYTE_BUF_LEN];

        int nRead = 0;

        // The loop copies up to BYTE_BUF_LEN bytes per read and writes only the bytes actually
        // read. It stops when read returns -1 at end of stream.
        while ((nRead = is.read(buffer, 0, BYTE_BUF_LEN)) != -1)
        {
          fos.write(buffer, 0, nRead);
        }
      }
      catch (FileNotFoundException e)
      {
        String message = ControlResources.getString("svc_gen_processor_write_error",
                                                    new Object[] {
                                                        outputFile.getAbsolutePath()
                                                    });
        _logger.error(message);

        throw new ControlAssemblyException(message, e);
      }
      catch (IOException e)
      {
        String message = ControlResources.getString("svc_gen_processor_copy_wsdl_error1",
                                                    new Object[] {
                                                        outputFile.getAbsolutePath()
                                                    });
        _logger.error(message);

        throw new ControlAssemblyException(message);
      }
      finally
      {
        // The output stream is closed in a finally block whatever happens, and close failures are
        // ignored so they cannot hide the copy exception.
        if (fos != null)
        {
          try
          {
            fos.close();
          }
          catch (Exception ignored)
          {
          }
        }
      }
    }
    finally
    {
      // The input stream is closed in the outer finally block, so it is released even when opening
      // the output file fails.
      try
      {
        is.close();
      }
      catch (Exception ignored)
      {
      }
    }
  }


  
  
  //---------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------
  private static final int BYTE_BUF_LEN = 2048;

  /**
   * Default extension (including preceding period) to give to 
   * generated java source files.
   */
  public static final String DEFAULT_SOURCE_CODE_FILE_EXTENSION = ".java";

}
