/*
 * Checks whether the types a service uses are present in one bindings jar. The jar is either a
 * tylar jar with a serialized binding file or an xmlbeans jar read through a schema type loader.
 * The constructor loads these bindings once. containsComplexType then fills in whichever of class
 * name or type QName is missing, using the jar's own bindings first and the shared
 * BindingsClassNameReference as a fallback, and checks that the class file exists in the jar. Each
 * outcome is recorded as TypeData in a found or missing list, which callers read as copies.
 */
package com.bea.control.servicecontrol.internal.validation;

import com.bea.staxb.buildtime.internal.bts.BindingFile;
import com.bea.staxb.buildtime.internal.bts.BindingTypeName;
import com.bea.staxb.buildtime.internal.bts.JavaTypeName;
import com.bea.staxb.buildtime.internal.bts.XmlTypeName;

import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlBeans;

import weblogic.wsee.bind.TypeFamily;

public class BindingsDataSource
{
  // the type of bindings that we are using to ascertain availability of classes/types.
  public static final short NONE    = 0;
  /**
   * These values of bindingsDataSourceType double as indexes into TYPE_FAMILY_MAP, so any new kind
   * needs a matching entry there.
   */
  public static final short TYLAR_JAR   = 1;
  public static final short XMLBEANS_JAR  = 2;

  private File jarFile = null;
  private short bindingsDataSourceType = NONE;
  /**
   * Indexed by the data source type constants: slot 0 (NONE) has no family, 1 maps to TYLAR and 2
   * to XMLBEANS_APACHE.
   */
  private TypeFamily[] TYPE_FAMILY_MAP = new TypeFamily[] { null, TypeFamily.TYLAR, TypeFamily.XMLBEANS_APACHE };

  // the types we found.
  private ArrayList<TypeData> foundTypes = new ArrayList<TypeData>();
  // the types we DID NOT find.
  private ArrayList<TypeData> missingTypes = new ArrayList<TypeData>();

  /**
   * Fallback used by findClassName when the jar's own bindings cannot map a QName to a class.
   */
  private BindingsClassNameReference classNameReference = null;

  /**
   * Set only for TYLAR_JAR sources by loadBindingsStructures; it stays null if the jar has no
   * serialized binding file, and the tylar lookups then return null.
   */
  private BindingFile tylarBindingFile = null;
  
  /**
   * Set only for XMLBEANS_JAR sources; the xmlbeans lookups return null while it is null.
   */
  private SchemaTypeLoader xmlbeansSchemaTypeLoader = null;

  /**
   * Bindings are loaded here, so a jar whose bindings cannot be read fails construction with
   * BindingsCheckException rather than failing later checks.
   */
  public BindingsDataSource(File jarFile, short bindingType, BindingsClassNameReference classNameRef) throws BindingsCheckException {
    this.bindingsDataSourceType = bindingType;
    this.jarFile = jarFile;
    this.classNameReference = classNameRef;
    loadBindingsStructures();
  }
  public short getBindingsDataSourceType() { return bindingsDataSourceType; }
  /**
   * Changing the type after construction does not reload the bindings, so lookups keep using the
   * structures loaded for the original type.
   */
  public void setBindingsDataSourceType(short type) { this.bindingsDataSourceType = type; }
  public TypeFamily getTypeFamily() 
  {
    // The range check keeps NONE and unknown types from indexing the map; e.g. type 2 returns
    // XMLBEANS_APACHE and type 5 returns null.
    if (bindingsDataSourceType > NONE && bindingsDataSourceType < TYPE_FAMILY_MAP.length)
      return TYPE_FAMILY_MAP[bindingsDataSourceType];
    return null;
  }
  public String getName() {
    if (jarFile == null) return null;
    String pname = jarFile.getName();
    if (bindingsDataSourceType == XMLBEANS_JAR)
      return pname + " (xmlbeans)";
    else if (bindingsDataSourceType == TYLAR_JAR)
      return pname + " (tylar)";
    else
      return pname + " (unknown)";
  }
  public Collection<TypeData> getFoundTypes() {
    // Returns a shallow copy so callers cannot alter the list, though the TypeData entries
    // themselves are shared.
    return (Collection<TypeData>) foundTypes.clone();
  }
  public Collection<TypeData> getMissingTypes() {
    return (Collection<TypeData>) missingTypes.clone();
  }
  public void foundType(BindingsTypeInfo typeInfo, QName serviceName, String info) {
    foundTypes.add(new TypeData(typeInfo.getQName(), typeInfo.getClassName(), serviceName, info));
  }
  public void foundType(QName qname, String className, QName serviceName, String info) {
    foundTypes.add(new TypeData(qname, className, serviceName, info));
  }
  /**
   * Missing-type records carry no class name, while missingClass records keep the class that was
   * resolved but not found in the jar.
   */
  public void missingType(QName type, QName serviceName, String info) {
    missingTypes.add(new TypeData(type, null, serviceName, info));
  }
  public void missingType(BindingsTypeInfo typeInfo, QName serviceName, String info) {
    missingTypes.add(new TypeData(typeInfo.getQName(), null, serviceName, info));
  }
  public void missingClass(QName type, String className, QName serviceName, String info) {
    missingTypes.add(new TypeData(type, className, serviceName, info));
  }
  public void missingClass(BindingsTypeInfo typeInfo, QName serviceName, String info) {
    missingTypes.add(new TypeData(typeInfo.getQName(), typeInfo.getClassName(), serviceName, info));
  }

  /**
   * Needs at least one of class name or QName. A missing QName is looked up from the class name
   * and written back into typeInfo; a missing class name comes from findClassName. Returns false
   * with a missing record if no class name results or its class file is absent from the jar;
   * otherwise it records a found type and registers this source on typeInfo.
   */
  public boolean containsComplexType(BindingsTypeInfo typeInfo, QName serviceName) throws BindingsCheckException
  {
    String className = typeInfo.getClassName();
    QName qName = typeInfo.getQName();
    
    if (className == null && typeInfo.getQName() == null)
      throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-InvalidBindingsTypeInfo",
              "BindingsTypeInfo passed in contained null class name and type info");
    
    // When only the class name is known, className is non-null, so the findClassName step is
    // skipped; the QName found here may still be null.
    if (qName == null) {
      qName = findQName(typeInfo.getClassName());
      typeInfo.setQName(qName);
    }

    if (className == null){
      className = findClassName(qName, serviceName);
    }
      
    // now we have the classname.  See if the classname is in the schema and on our build path
    if (className == null) {
      missingType(typeInfo, serviceName, "Did not find classname from type in generated bindings");
      return false;
    }

    // Checks the jar's entries only, not the wider build path.
    if (! isClassInBindingsDataSource(className)) {
      missingClass(typeInfo, serviceName, "Did not find class in build path.");
      return false;
    }
    
    foundType(typeInfo, serviceName, "We found class in the bindings and build path");
    typeInfo.addFoundIn(this);
    return true;
  }
  

  /**
   * Tries the jar's own bindings first; a null result falls back to classNameReference, which is
   * given this source's type and false as its last argument.
   */
  private String findClassName(QName type, QName serviceName) throws BindingsCheckException
  {
    String classNameFromSourceBindings = null;
    
    if (bindingsDataSourceType==TYLAR_JAR) {
      classNameFromSourceBindings = getClassNameFromTylarTypeInBindingsFile(type);
    } else if (bindingsDataSourceType == XMLBEANS_JAR) {
      classNameFromSourceBindings = getClassNameFromXMLBeansInBindingsFile(type);
    }
    
    if ( classNameFromSourceBindings != null)
      return classNameFromSourceBindings;
    
    // the classname could not be determined from our bindings.
    // hit the classnamereference object to see whether or not we have this class in our data.
    return classNameReference.findClassName(type, bindingsDataSourceType, serviceName, false);
  }
  
  /**
   * No fallback here: for NONE or an unmapped class the result is null.
   */
  private QName findQName(String className) throws BindingsCheckException
  {
    QName qNameFromSourceBindings = null;
    if (bindingsDataSourceType==TYLAR_JAR) {
      qNameFromSourceBindings = getQNameFromTylarClassNameInBindingsFile(className);
    }
    else if (bindingsDataSourceType == XMLBEANS_JAR) {
      qNameFromSourceBindings = getQNameFromXMLBeansClassNameInBindingsFile(className);
    }
    
    return qNameFromSourceBindings;
  }
  
  /**
   * Each call builds a new URLClassLoader over the jar, parented by the loader that loaded
   * XmlBeans. Returns null for NONE or any other unknown type.
   */
  private ClassLoader getClassLoader() throws BindingsCheckException
  {
    if (jarFile==null)
      throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-InvalidParameter",
              "The jar file was null!");
    
    try {
      short type = getBindingsDataSourceType();
      if(type == TYLAR_JAR || type == XMLBEANS_JAR) {
      
        ClassLoader parentCL = XmlBeans.class.getClassLoader();
        return new URLClassLoader(new URL[]{jarFile.toURL()}, parentCL);
      }
    } catch (MalformedURLException e) {
      throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-FaildedCheckingTypes",
              "Invalid URL specified to find jar file " + jarFile.getAbsolutePath());
    }
    return null;
  }
  
  /**
   * One array suffix is stripped, and classes BindingsUtil counts as simple are reported loadable
   * without using the loader; ClassNotFoundException and NoClassDefFoundError both give false.
   */
  private boolean isClassLoadableFromDataSource(String className) throws BindingsCheckException
  {
    ClassLoader cl = getClassLoader();
    if (cl == null) return false;
    
    try {
      if (BindingsUtil.isArray(className))
        className = BindingsUtil.stripArrayInfo(className);

      if (BindingsUtil.notAComplexType(className)) return true;

      Class c = cl.loadClass(className);
      if (c != null) return true;
    } catch (java.lang.ClassNotFoundException cnfe) {
      return false;
    } catch (java.lang.NoClassDefFoundError cnfe) {
      return false;
    }
    return false;
  }
  protected String convertClassNameToFileName(String type)
  {
    if (type == null) return null;

    // type names can be arrays, however class files are not...
    // drop everything from the first "[" on.
    int arrayBegin = type.indexOf("[");
    // For example "com.acme.Order[][]" is cut to "com.acme.Order" and becomes
    // "com/acme/Order.class"; a null type returns null.
    if (arrayBegin >= 0 )
      type = type.substring(0, arrayBegin);

    type = type.replace(".", "/") + ".class";
    return type;
  }

  
  /**
   * Opens the jar on every call and closes it in finally; any exception while opening or searching
   * the jar counts as absent.
   */
  protected boolean isClassInBindingsDataSource(String className) throws BindingsCheckException
  {
    String resourceName = convertClassNameToFileName(className);

    JarFile jf = null;
    try {
      jf = new JarFile(jarFile);
      JarEntry jarEntry = jf.getJarEntry(resourceName);

      if(jarEntry != null ) return true;
    } catch (Exception e) {
      return false;
    } finally {
      if(jf != null) try { jf.close(); } catch (Exception deep) { }
    }
    return false;
  }
  


  /**
   * Inner class, so each record is tied to the BindingsDataSource that created it; className is
   * null in records made by missingType.
   */
  public class TypeData {
    QName typeQName;
    String className;
    QName serviceName;
    String information;
    public TypeData(QName tq, String cn, QName sn, String info) {
      typeQName = tq;
      className = cn;
      serviceName = sn;
      information = info;
    }
    public String getClassName() { return className; }
    public QName getTypeQName() { return typeQName; }
    public QName getServiceName() { return serviceName; }
    public String getInformation() { return information; }
  }



  /**
   * Entry inside a tylar jar that holds a Java-serialized BindingFile.
   */
  private static String SERIALIZED_BINDING_FILE_RESOURCE_PATH = "META-INF/binding-file.ser";
  private void loadBindingsStructures() throws BindingsCheckException
  {
    // xmlbeans jars get a schema type loader over the jar; tylar jars get their
    // serialized binding file read from the jar.

    if (bindingsDataSourceType==XMLBEANS_JAR) {
      try {
        // Built on getClassLoader, so the type loader sees the jar's compiled schema types on top
        // of the XmlBeans loader.
        xmlbeansSchemaTypeLoader = XmlBeans.typeLoaderForClassLoader(getClassLoader());
      } catch (Exception e) {
        throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-CouldNotLoadSchemaTypeLoader",
            "Could not load the xmlbeans schema type loader from " + getName(), e);
      }
    } else if (bindingsDataSourceType==TYLAR_JAR) {
      InputStream input = null;
      ObjectInputStream ois = null;
      JarFile jf = null;
      try {
        jf = new JarFile(jarFile);
        JarEntry jarEntry = jf.getJarEntry(SERIALIZED_BINDING_FILE_RESOURCE_PATH);
        // A missing entry is not an error: input stays null and tylarBindingFile stays unset.
        if(jarEntry != null ) {
          input = jf.getInputStream(jarEntry);
        }

        if (input != null) {
          ois = new ObjectInputStream(input);
          Object o = ois.readObject();
          // An object that is not a BindingFile is discarded rather than rejected.
          if (o != null && o instanceof BindingFile) {
            tylarBindingFile = (BindingFile)o;
          } else 
            tylarBindingFile = null;
        }
      } catch (Exception e) {
        // I/O, class-not-found and deserialization failures are all wrapped, with getName
        // identifying the jar.
        throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-CouldNotLoadTylarBindingFile",
            "Could not load the serialized tylar binding file (" + SERIALIZED_BINDING_FILE_RESOURCE_PATH + ") from " + getName(), e);
      } finally {
        // Each stream is closed on its own with failures ignored, so one close error does not skip
        // the others; the jar is closed last.
        if (input != null) try { input.close(); } catch (Exception wetried) {}
        if (ois != null) try { ois.close(); } catch (Exception wetried) {}
        if (jf != null) try { jf.close(); } catch (Exception wetried) {}
      }
    }

  }


  /**
   * Maps a class name to its XML type QName through the binding file's type lookup; returns null
   * when there is no binding file, no class name or no entry.
   */
  private QName getQNameFromTylarClassNameInBindingsFile(String className)
  {
    if (tylarBindingFile == null) return null;
    if (className == null) return null;

    JavaTypeName javaTypeName = JavaTypeName.forClassName(className);
    BindingTypeName btn = tylarBindingFile.lookupTypeFor(javaTypeName);
    XmlTypeName xtn = null;
    if (btn != null) xtn = btn.getXmlName();
    QName result = null;
    if (btn != null)
      result = xtn.getQName();
    return result;
  }

  /**
   * Reverse lookup from XML type to POJO. The class name is rebuilt from the package and the short
   * name, e.g. package com.acme and short name Order give com.acme.Order.
   */
  private String getClassNameFromTylarTypeInBindingsFile(QName qname)
  {
    if (tylarBindingFile == null) return null;
    XmlTypeName xmltypeName = XmlTypeName.forTypeNamed(qname);
    BindingTypeName btn = tylarBindingFile.lookupPojoFor(xmltypeName);
    JavaTypeName jtn = null;
    if (btn != null)
      jtn = btn.getJavaName();

    String result = null;
    if (jtn != null)
      result = jtn.getPackage() + "." + jtn.getShortClassName();
    return result;
  }

  /**
   * Any Throwable from the loader is logged at ERROR and turned into null, so findClassName then
   * falls back to classNameReference.
   */
  private String getClassNameFromXMLBeansInBindingsFile(QName qname)
  {
    try
    {
      if (xmlbeansSchemaTypeLoader == null)
        return null;
      SchemaType schemaType = xmlbeansSchemaTypeLoader.findType(qname);
      if (schemaType == null)
        return null;

      return schemaType.getFullJavaName();
    } catch (Throwable t) {
      Log.log(Log.ERROR, "XMLBEANS SCHEMA TYPE LOADER in " + getName() + " could not find class: " + qname, t);
      return null;
    }
  }

  /**
   * Returns the type's document element name rather than its type name; errors are logged and give
   * null.
   */
  private QName getQNameFromXMLBeansClassNameInBindingsFile(String className)
  {
    try
    {
      if (xmlbeansSchemaTypeLoader == null)
        return null;
      SchemaType schemaType = xmlbeansSchemaTypeLoader.typeForClassname(className);
      if (schemaType == null)
        return null;
      return schemaType.getDocumentElementName();
    } catch (Throwable t) {
      Log.log(Log.ERROR, "XMLBEANS SCHEMA TYPE LOADER in " + getName() + " could not find qname for: " + className, t);
      return null;
    }
  }
  
  /**
   * Unlike getName, this returns the bare file name without the kind suffix, and "Unknown" for a
   * null jar.
   */
  public String getBindingsDataSourceName() {
    if (jarFile == null) return "Unknown";
    return jarFile.getName();
  }
}
