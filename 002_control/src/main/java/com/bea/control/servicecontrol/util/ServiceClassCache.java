package com.bea.control.servicecontrol.util;

import com.bea.control.servicecontrol.util.memento.ServiceClassMementoException;
import com.bea.control.servicecontrol.util.memento.ServiceClassMementoUtil;
import com.bea.wlw.util.internal.WlwLogger;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Caches service class definitions, keyed by project, WSDL path, service name
 * and control interface.
 * <br/>
 * A service class is restored from its pregenerated memento resource. If a call
 * is made to {@link #getServiceClass} for a service class for which no memento
 * can be loaded, the {@link com.bea.control.servicecontrol.util.ServiceAnalyzer}
 * is asked to create a service class for that service.
 * <br/>
 * A cached entry is rebuilt when the memento file on disk is newer than the entry.
 */
public final class ServiceClassCache
{                            
  
  public final class ServiceClassCacheEntry {
    
    public ServiceClassCacheEntry(long lastModificationDateTime, 
      ServiceClass svcClass) {
      this._lastModificationDateTime  = lastModificationDateTime;
      this._svcClass = svcClass;
    }
    
    public long getLastModificationDateTime() {
      return this._lastModificationDateTime;
    }
    
    public ServiceClass getServiceClass() {
      return this._svcClass;
    }
    
    private long _lastModificationDateTime;
    private ServiceClass _svcClass; 
  }
  
  private static WlwLogger _logger = WlwLogger.getInstance(ServiceClassCache.class);
  
  /**
   * Private constructor; use {@link #getInstance()}.
   */
  private ServiceClassCache() {
    super();
  }
  
  /**
   * Get a service class for a jws/ctrl pair. The entire set of service class
   * information for a given jws / ctrl combination is considered the "value"
   * of the map entry
   * @param appURLAsString the url of the application
   * @param projURLAsString the URL (or file) of the project
   * @param wsdlPathRelativeToProj The path of the WSDL with the jws
   * @param svcName the name of the service
   * @param ctrlInterface the service control interface for the service
   * @return the cached service class for this jws/ctrl combination
   */
  public ServiceClass getServiceClass(String appURLAsString, String projURLAsString,
    String wsdlPathRelativeToProj, 
    String svcName, Class ctrlInterface,String jarName)
    throws ServiceClassCacheException {
    
    // The key joins project, WSDL path, service name and interface name with "<<<", e.g.
    // "proj<<<wsdl/a.wsdl<<<___NULL_SVC___<<<com.x.Ctrl". A null service name becomes a marker so
    // it is not read as a service literally named "null".
    String key = projURLAsString + KEY_SEPARATOR + wsdlPathRelativeToProj + 
      KEY_SEPARATOR + (svcName == null ? NULL_SVC_NAME : svcName) + KEY_SEPARATOR + ctrlInterface.getName();

    // Lookup, staleness check and rebuild all run under the map lock. Concurrent callers wait for
    // one another, and insertEntry relies on this lock because it writes to the map directly.
    synchronized(_svcClassMap) {
      ServiceClassCacheEntry e = _svcClassMap.get(key);
      if (e != null) {
        // A stale entry is not removed here. insertEntry overwrites it under the same key.
        boolean upToDate = checkUpToDate(e,ctrlInterface);
        if (upToDate){
          _logger.info("Cached service class is up to date for " + ctrlInterface.getName());   
          return e.getServiceClass();
        } else {
          _logger.info("Cached service class is out of date for " + ctrlInterface.getName()); 
        }
      }

      //If we get to this point we have a cache that is either out of date or empty
      return insertEntry(key,appURLAsString,projURLAsString,wsdlPathRelativeToProj,svcName,ctrlInterface,jarName);
    }
  }

  /**
   * Insert a new entry into the service class cache. 
   * @param key the key for the cache (unique combination of proj,ctrl,svc
   * @param appURLAsString the url of the application
   * @param projURLAsString the URL (or file) of the project
   * @param wsdlPathRelativeToProj the location of the WSDL relative to the project
   * @param svcName the name of the service
   * @param ctrlInterface the service control interface for this combination
   * @return the service class for this combination
   */
  private ServiceClass insertEntry(String key, String appURLAsString,String projURLAsString,
                                   String wsdlPathRelativeToProj, String svcName, Class ctrlInterface,String jarName)
    throws ServiceClassCacheException {
    ServiceClassCacheEntry newEntry = null;
    // The same resource name is used later to find the file whose timestamp decides staleness.
    String serviceClassMementoResource = ServiceClassMementoUtil.createResourceFileName(ctrlInterface);
    try {
      ServiceClassMementoException except = null;
      ServiceClass svcClass =  null;
      try {
        // A failed memento load is kept rather than thrown, so the analyzer still gets a chance to
        // build the class.
        svcClass =  ServiceClassMementoUtil.loadServiceClass(serviceClassMementoResource);
      } catch (ServiceClassMementoException smementoe) {
        except = smementoe;
      }
      if (svcClass == null) {
        // The analyzer is only the fallback. Its failures are printed and swallowed, so the
        // memento failure is the one reported to the caller.
        try {
          ServiceAnalyzer sa = new ServiceAnalyzer();
          svcClass = sa.makeServiceClassFromExistingTypes(appURLAsString, projURLAsString,
                                              wsdlPathRelativeToProj, svcName, ctrlInterface,jarName, 
                                              true/*handleSchemaImports*/, null/*ServiceType iServiceType*/, null/*JAnnotationAnnotatable annotation*/);	  
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
      if (svcClass == null) {
        //We were unable to find the data on the server or build it dynamically
        throw except != null ? except : new ServiceClassMementoException("No memento " + serviceClassMementoResource
          + " and no ServiceClass made from the WSDL", null);
      }
      // The timestamp is taken after the class is built. A later lookup compares the file time
      // against this value.
      long lastModificationDateTime = getServiceControlLastModificationDateTime(ctrlInterface);
      newEntry = new ServiceClassCacheEntry(lastModificationDateTime,svcClass);
      this._svcClassMap.put(key,newEntry);
      return svcClass;
    } catch (Exception e) {
      // Every failure, including the rethrown memento exception, reaches the caller wrapped in
      // ServiceClassCacheException.
      throw new ServiceClassCacheException(
        "Unable to restore ServiceClass from resource " + serviceClassMementoResource +
        ", service " + svcName + " for control " + ctrlInterface.getName(), e);
    }
  }

  /**
   * Returns the memento file's modification time, or the current time when the file cannot be
   * resolved or does not exist. In the second case the next lookup sees a newer time and rebuilds
   * the entry, unless both calls fall in the same millisecond.
   */
  private long getServiceControlLastModificationDateTime(Class ctrlInterface)
  throws ServiceClassCacheException {
    try {
      File f = getServiceClassMementoFile(ctrlInterface);
      if (f == null || !f.exists()) {
        if (f != null) {
          _logger.info(
          "File for memento does not exist: " + f.getAbsolutePath() + "," +
          "Since this is an optimization this is only an info message.");      
        } else {
          _logger.info(
          "File for memento is null." +
          "Since this is an optimization this is only an info message.");            
        }
        return System.currentTimeMillis();
      }        
      return f.lastModified();
    } catch (Exception e) {
      _logger.info(
        "Could not determine service control file name for " +
         ctrlInterface.getName() + "." +
        "Since this is an optimization this is only an info message.", e);      
    }
    return System.currentTimeMillis();
  }  
  
  private File getServiceClassMementoFile(Class ctrlInterface)
    throws ServiceClassCacheException {

    String name = ServiceClassMementoUtil.createResourceFileName(ctrlInterface);
    // The memento is located through the context class loader, so the result depends on the
    // calling thread.
    URL u = Thread.currentThread().getContextClassLoader().getResource(name);
    // A missing resource throws. The timestamp lookup catches this and falls back to the current
    // time.
    if (u == null) {
      throw new ServiceClassCacheException("Unable to find ServiceClass memento for resource " + name);
    }
    String fileURL = u.toExternalForm();
    try {      
      // For a zip URL the whole archive stands for the memento, so the archive's modification time
      // is used.
      if (u.getProtocol().equals(ZIP_PROTOCOL)) {
        String urlPath = u.getPath();
        //zip:/C:/eclipse-310/workspace-302/.metadata/.plugins/org.eclipse.wst.validation/ExampleEAR_HelloWorldWS/ExampleEAR.war.jwsxml
        Matcher m =
        JAR_OR_ZIP_PATTERN.matcher(urlPath);
        boolean foundPattern = m.find();
        if (!foundPattern) {
          throw new ServiceClassCacheException("Cannot find zip pattern in " + urlPath);
        }
        String jarPath = m.group(1);
        return new File(jarPath);
      } else if (u.getProtocol().equals(JAR_PROTOCOL)) {
         //jar:file:/C:/eclipse-310/workspace-302/HelloWorldWS/build/HelloWorldWS.ear!/HelloWorld.jws.jwsxml
         //jar:file:/C:/eclipse-310/workspace-302/HelloWorldWS/build/HelloWorldWS.ear!/HelloWorld.jws.ser
         int p = fileURL.indexOf("!");
         if (p >= 0) {
           fileURL = fileURL.substring(
             (JAR_PROTOCOL + ":").length(), p
           );
         } else {
           fileURL = fileURL.substring(
             (JAR_PROTOCOL + ":").length()
           );
         }
       } else {
         //file:/C:/eclipse-310/workspace-302/HelloWorldWS/src/wsdl/HelloWorld.jws
      }     
      // File(URI) accepts only file: URIs. Anything else throws and ends in the null return below.
      return new File(new URL(fileURL).toURI());
    } catch (Exception e) {
      _logger.info("Unable to calculate file name for ServiceClass memento for resource " + 
        fileURL + " where the name is " + u.toExternalForm() ,e);
      //NO exception thrown here we have to return null in order for caching to work
      return null;
    }
  }
  
 
  /**
   * Check to see if an entry in the memento cache is out of date.
   * @param e the memento cache entry
   * @param ctrlInterface the Java control class of interest
   * @return false if we found an updated memento, true otherwise. 
   */
  private boolean checkUpToDate(ServiceClassCacheEntry e, Class ctrlInterface)
    throws ServiceClassCacheException {


    // The entry is stale only when the file time is strictly newer than the time stored when the
    // entry was built.
    long ldt = getServiceControlLastModificationDateTime(ctrlInterface);
    if (ldt > e.getLastModificationDateTime()) {
      return false;
    } else {
      return true;
    }

  }

  /**
   * Singleton factory method
   * return the singleton instance of the service class cache.
   */
  public static synchronized ServiceClassCache getInstance() {
    if (_instance == null) {
      _instance = new ServiceClassCache();
    }
    return _instance;
  }

  private HashMap<String, ServiceClassCacheEntry> _svcClassMap = new HashMap<String, ServiceClassCacheEntry>();
  private static ServiceClassCache _instance;

  private static final String KEY_SEPARATOR = "<<<";
  private static final String NULL_SVC_NAME = "___NULL_SVC___";
  private static final String ZIP_PROTOCOL = "zip";
  private static final String JAR_PROTOCOL = "jar";
  private static final String FILE_PROTOCOL = "file";
  private static final Pattern JAR_OR_ZIP_PATTERN =
    Pattern.compile(
    "^(.*(\\.[jJ][aA][rR]|\\.[zZ][iI][pP]))");

}
