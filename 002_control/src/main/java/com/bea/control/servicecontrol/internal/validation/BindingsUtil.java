package com.bea.control.servicecontrol.internal.validation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class is responsible for providing a list of common and basic platform
 * classes, and interfaces from the java.* and javax.* packages.  The purpose 
 * of this class is to provide the services in determining which classes are 
 * considered complex and which are not.
 *
 */
public class BindingsUtil {

  /**
   * Optional bundle; when it is absent, only the built-in lists below apply.
   */
  public static final String RESOURCE_BUNDLE_NAME = "com.bea.control.servicecontrol.internal.validation.BindingsCheckerResources";

  private static HashSet simpletypes = new HashSet();
  /**
   * Plain prefix match: any class name that starts with one of these, e.g. "java.lang.String", is
   * treated as simple.
   */
  private static String[] simpleTypeStartsWiths = new String[] {"java.lang", "java.util", "java.math", "java.net", "java.xml", 
                              "java.awt", "org.apache.xmlbeans" };

  // here we keep track of the resource bundle in order to dynamically load
  // new types that are simple.
  private static ResourceBundle resourceBundle = null;

  static {
    initUtil();
  }

  private static void initUtil() {
    String[] prims = new String[] { Boolean.TYPE.getName(), Integer.TYPE.getName(), Long.TYPE.getName(),
                                    Float.TYPE.getName(), Short.TYPE.getName(), Character.TYPE.getName(), 
                                    Byte.TYPE.getName(), Float.TYPE.getName(), Double.TYPE.getName() };
    // add in primitives.. however we need to add them in both forms.
    for ( String aprim : prims ) {
      simpletypes.add(aprim);
      // The dotted form, e.g. ".int", is added too, so that form also counts as simple.
      simpletypes.add("." + aprim);
    }
    // add this in spite of the fact that it is not a primitive.
    simpletypes.add("void");

    // add in a few types which we consider to be simple.
    simpletypes.add("javax.xml.namespace.QName");
    simpletypes.add("javax.mail.internet.MimeMultipart");
    simpletypes.add("java.awt.Image");
    simpletypes.add("javax.xml.transform.Source");
    simpletypes.add("javax.activation.DataHandler");

    // Reads simple.types.1, .2, and so on, stopping at the first missing key. A gap in the
    // numbering hides every key after it.
    String simpleTypes = getResourceString("simple.types.1");
    int idx = 2;
    while (simpleTypes != null)
    {
      StringTokenizer st = new StringTokenizer(simpleTypes, ",");
      while (st.hasMoreTokens())
      {
        String nt = st.nextToken();
        nt = nt.trim();
        simpletypes.add(nt);
      }
      simpleTypes = getResourceString("simple.types." + idx);
      idx++;
    }
    
    ArrayList startsWith = new ArrayList();
    for (String st : simpleTypeStartsWiths)
      startsWith.add(st);

    // Follows the same numbering rule as above. Its entries are appended to the built-in prefixes,
    // which are then replaced by the combined array.
    String simpleTypesStartsWith = getResourceString("simple.type.starts.with.1");
    idx = 2;
    while(simpleTypesStartsWith != null) {
      StringTokenizer st = new StringTokenizer(simpleTypesStartsWith, ",");
      while (st.hasMoreTokens()) {
        String nt = st.nextToken();
        nt = nt.trim();
        startsWith.add(nt);
      }
      simpleTypesStartsWith = getResourceString("simple.type.starts.with." + idx);
      idx++;
    }

    simpleTypeStartsWiths = (String[]) startsWith.toArray(new String[startsWith.size()]);
  }

  public static boolean notAComplexType(String className) {
    // A null name counts as simple, so callers never treat it as a complex type to look up.
    if (className == null) return true; // null?  i guess it's not a complex type...
    while (isArray(className)) 
      className = stripArrayInfo(className);

    for (String sw : simpleTypeStartsWiths) {
      if (className.startsWith(sw)) return true;
    }
    return simpletypes.contains(className);
  }

  public static boolean isComplexType(String className) {
    return ! notAComplexType(className);
  }

  public static boolean isArray(String classArray) {
    if (classArray == null) return false;
    if (classArray.trim().endsWith("[]"))
      return true;
    return false;
  }

  public static String stripArrayInfo(String classArray) {
    if (classArray == null) return null;
    if (! isArray(classArray)) return classArray;
    return (classArray.substring(0, classArray.length() - 2));
  }

  public static String getResourceString(String key)
  {
    ResourceBundle bundle = getBindingsCheckerResourceBundle();
    try {
      return (bundle != null ? bundle.getString(key) : null);
    } catch (MissingResourceException e) {
      return null;
    }
  }
  public static ResourceBundle getBindingsCheckerResourceBundle() {
    try
    {
      // The lookup is cached once it succeeds. After a failure it is retried, and the warning
      // logged again, on every later call.
      if (resourceBundle == null)
      {
        resourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
      }
    } catch(MissingResourceException x) {
      resourceBundle = null;
      Log.log(Log.WARN, "BindingsUtil could not find resource bundle: " + RESOURCE_BUNDLE_NAME + "\n" +
        " You may wish to create this resource bundle so that you can provide bindings check config information.");
    }
    return resourceBundle;
  }
}
