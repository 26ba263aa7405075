/*
 * Static helpers for the service control framework, mostly independent of one another: recursive
 * file deletion, choosing a type family by reflecting over a control interface, rendering DOM
 * nodes as indented text, protocol and URL prefix tests, gathering the source locations of a WSDL
 * and its imports, finding the local server URL for a transport, collapsing "." and ".." path
 * segments, percent-encoding URL paths, and copying callback output headers onto a message
 * context. The type-family code forms one chain: constructTypeFamily calls determineTypeFamily,
 * which calls isComplexType against the shared built-in binding loader. The stringify,
 * WSDL-location and type-family methods work by recursion.
 */
package com.bea.control.servicecontrol.util;

import com.bea.control.ServiceControlException;
import com.bea.staxb.buildtime.internal.bts.BindingLoader;
import com.bea.staxb.buildtime.internal.bts.BindingTypeName;
import com.bea.staxb.buildtime.internal.bts.DefaultBuiltinBindingLoader;
import com.bea.staxb.buildtime.internal.bts.JavaTypeName;
import com.bea.xml.XmlObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.rpc.server.ServletEndpointContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import weblogic.protocol.ProtocolManager;
import weblogic.protocol.ServerChannel;
import weblogic.protocol.ServerChannelManager;
import weblogic.protocol.configuration.ChannelHelper;
import weblogic.wsee.bind.TypeFamily;
import weblogic.wsee.message.WlMessageContext;
import weblogic.wsee.util.ControlAPIUtil;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlImport;
import weblogic.wsee.wsdl.WsdlSchema;
import weblogic.wsee.wsdl.WsdlTypes;

/**
 * Catch-all class for miscellaneous methods in the service control framework.
 */


public class ServiceControlUtils {

  /**
   * The one loader of built-in Java-to-XML mappings that isComplexType queries; a type it can
   * resolve is not treated as complex.
   */
  private static final BindingLoader defaultBindingLoader =
    DefaultBuiltinBindingLoader.getInstance();

  /**
   * Recursively deletes a file or directory tree.
   * @param f the top of the directory tree to delete
   * @return true if the delete worked
   */ 

  public final static boolean delete(File f)       
  { if ( f == null )
      return true;

    // Children are deleted first because a directory must be empty before File.delete can remove
    // it.
    if ( f.isDirectory() )  {
      // list() returns null when the directory cannot be read, and the method then reports failure
      // without deleting anything at this level.
      String[] children = f.list();
      if ( children == null )
        return false;

      // Deletion stops at the first child that fails, so a false result can leave part of the tree
      // already removed.
      for ( int i=0; i < children.length; i++ ) {
        if ( !delete(new File(f, children[i])))
          return false;
      }
    }

    return f.delete();
  }

  public static TypeFamily constructTypeFamily( Class clazz ) {
    // NO_COMPLEX_TYPES is folded into TYLAR, so this method never returns NO_COMPLEX_TYPES.
    TypeFamily ret = determineTypeFamily( clazz );

    if ( TypeFamily.NO_COMPLEX_TYPES.equals( ret ) )
      ret = TypeFamily.TYLAR;

    return ret;
  }

  public static TypeFamily determineTypeFamily( Class clazz ) {
    // Becomes false as soon as any scanned type has no built-in mapping. The method returns at the
    // first XmlObject type it meets, so when a class holds both kinds of XmlObject, the first one
    // found in method order decides the result. Example: a method String f(Foo), where Foo has no
    // built-in mapping, clears this flag and gives TYLAR.
    boolean noComplexTypes = true;
    // Only methods declared on the class itself are scanned. Inherited interface methods are not
    // included.
    Method[] methods = clazz.getDeclaredMethods();

    for ( int i = 0; i < methods.length; i++ ) {
      // check return type:
      Class returnType = methods[i].getReturnType();

      if ( XmlObject.class.isAssignableFrom( returnType ) )
        return TypeFamily.XMLBEANS;

      if ( org.apache.xmlbeans.XmlObject.class.isAssignableFrom( returnType ) )
        return TypeFamily.XMLBEANS_APACHE;

      // Array types count only through their component type being an XmlObject; an array never
      // clears noComplexTypes.
      if ( returnType.isArray() ) {
        Class componentReturnType = returnType.getComponentType();

        if ( XmlObject.class.isAssignableFrom( componentReturnType ) )
          return TypeFamily.XMLBEANS;

        if ( org.apache.xmlbeans.XmlObject.class.isAssignableFrom( componentReturnType ) )
          return TypeFamily.XMLBEANS_APACHE;
      }
      else {
        // A void return type counts as primitive in isComplexType, so it never marks the class as
        // complex.
        if ( noComplexTypes && ( isComplexType( returnType ) ) )
          noComplexTypes = false;
      }

      // check param types:
      Class[] paramTypes = methods[i].getParameterTypes();

      for ( int j = 0; j < paramTypes.length; j++ ) {
        Class paramType = paramTypes[j];

        if ( XmlObject.class.isAssignableFrom( paramType ) )
          return TypeFamily.XMLBEANS;

        if ( org.apache.xmlbeans.XmlObject.class.isAssignableFrom( paramType ) )
          return TypeFamily.XMLBEANS_APACHE;

        if ( paramType.isArray() ) {
          Class componentParamType = paramType.getComponentType();

          if ( XmlObject.class.isAssignableFrom( componentParamType ) )
            return TypeFamily.XMLBEANS;

          if ( org.apache.xmlbeans.XmlObject.class.isAssignableFrom( componentParamType ) )
            return TypeFamily.XMLBEANS_APACHE;
        }
        else {
          if ( noComplexTypes && ( isComplexType( paramType ) ) )
            noComplexTypes = false;
        }
      }

      // check exception types:
      Class[] exceptionTypes = methods[i].getExceptionTypes();

      // Exceptions are checked the same way as returns and parameters, but without the array case,
      // since a thrown type cannot be an array.
      for ( int j = 0; j < exceptionTypes.length; j++ ) {
        Class exType = exceptionTypes[j];

        if ( XmlObject.class.isAssignableFrom( exType ) )
          return TypeFamily.XMLBEANS;

        if ( org.apache.xmlbeans.XmlObject.class.isAssignableFrom( exType ) )
          return TypeFamily.XMLBEANS_APACHE;

        if ( noComplexTypes && ( isComplexType( exType ) ) )
          noComplexTypes = false;
      }
    }

    // Declared nested classes are checked recursively. An XMLBeans result from a nested class wins
    // at once; TYLAR only clears the flag; NO_COMPLEX_TYPES leaves it as it is.
    Class[] innerClasses = clazz.getDeclaredClasses();

    for ( Class ic : innerClasses ) {
      TypeFamily tf = determineTypeFamily( ic );

      if ( TypeFamily.XMLBEANS.equals( tf ) )
        return TypeFamily.XMLBEANS;

      if ( TypeFamily.XMLBEANS_APACHE.equals( tf ) )
        return TypeFamily.XMLBEANS_APACHE;

      if ( TypeFamily.TYLAR.equals( tf ) )
        noComplexTypes = false;
    }

    if ( noComplexTypes )
      return TypeFamily.NO_COMPLEX_TYPES;
    else
      return TypeFamily.TYLAR;
  }

  /**
   * This method examines the given class to see if we can find a built-in mapping to the 
   * xml value space representation of the class according to the JAX-RPC spec. 
   * For example 'String' is a built-in type. There are many 'leaf' types that have built in
   * mappings. To find this out we can simply query the binding loader for the Java Typename
   * that we pass in. If there is no entry then we have a complex type. If there is
   * a built-in type then any handcoded/non-generated Java to xml mapping (and hence 
   * XMLBeans/SchemaType) we create for this Java type is basically going to be a 
   * no-operation since there is already a mapping from the Java type to an xml type
   * per the binding loader. 
   */
  public static boolean isComplexType( Class c ) {
    // Primitives are never complex. Any other class is complex only when the binding loader has no
    // type for its class name.
    if ( c.isPrimitive() )
      return false;

    BindingTypeName btn = defaultBindingLoader.lookupTypeFor( JavaTypeName.forClassName( c.getName() ) );

    if ( btn != null )
      return false;
    else
      return true;
  }

  /**
   * Each element is rendered from zero indent and the results are concatenated. A null array
   * yields "".
   */
  public static String stringify( Element[] e ) {
    if ( e == null )
      return "";
    else {
      StringBuffer sb = new StringBuffer();

      for ( int idx = 0; idx < e.length; ++idx ) {
        Element node = e[idx];
        sb.append( stringify( node, "" ) );
      } // End for.

      return sb.toString();
    }
  }

  /**
   * Renders a tag's name only, with attributes dropped. Children are indented three more spaces,
   * and each text node is trimmed onto its own line. Example: <a>hi</a> becomes "<a>\n
   * hi\n</a>\n". Any node that is not a text node, such as a comment, is printed as an open/close
   * tag pair around its node name.
   */
  public static String stringify( Node node, String indent ) {
    if ( node == null )
      return "";
    else {
      StringBuffer sb = new StringBuffer();

      if ( node.getNodeType() != Node.TEXT_NODE )
        sb.append( indent + "<" + node.getNodeName().trim() + ">\n" );

      if ( node.getNodeType() == Node.TEXT_NODE )
        sb.append( indent + "   " + node.getNodeValue().trim() + "\n" );
      else {
        for ( Node fc = node.getFirstChild(); fc != null; fc = fc.getNextSibling() )
          sb.append( stringify( fc, indent + "   " ) );
      } // End else.

      if ( node.getNodeType() != Node.TEXT_NODE )
        sb.append( indent + "</" + node.getNodeName().trim() + ">\n" );

      return sb.toString();
    } // End else.
  } // End stringify() method.

  public static String getCallbackTransportPortNameSuffix( String transportProtocol ) {
    // Matching is exact and case-sensitive, so "HTTP" or an unknown transport yields null.
    if ( isTransportProtocolHttp( transportProtocol ) )
      return "Http";
    else if ( isTransportProtocolHttps( transportProtocol ) )
      return "Https";
    else if ( isTransportProtocolJms( transportProtocol ) )
      return "Jms";
    else
      return null;
  } // End getCallbackTransportPortNameSuffix() method.

  public static boolean isTransportProtocolJms( String transportProtocol ) {
    return ( "jms".equals( transportProtocol ) );
  }

  public static boolean isTransportProtocolHttp( String transportProtocol ) {
    return ( "http".equals( transportProtocol ) );
  }

  public static boolean isTransportProtocolHttps( String transportProtocol ) {
    return ( "https".equals( transportProtocol ) );
  }

  public static boolean isTransportProtocolHttpOrHttps( String transportProtocol ) {
    if ( transportProtocol == null )
      return false;

    // This is a prefix test, so "http", "https" and any other string starting with "http" all
    // return true.
    return transportProtocol.startsWith( "http" );
  }

  public static boolean isUrlJms( String url ) {
    if ( url == null )
      return false;

    return url.startsWith( "jms:" );
  }

  public static boolean isUrlHttps( String url ) {
    if ( url == null )
      return false;

    return url.startsWith( "https:" );
  }

  public static boolean isUrlHttp( String url ) {
    if ( url == null )
      return false;

    return url.startsWith( "http:" );
  }

  public static boolean isUrlHttpOrHttps( String url ) {
    if ( url == null )
      return false;

    // Unlike isUrlHttp, this has no colon in the prefix, so it matches "http:" and "https:" alike.
    return url.startsWith( "http" );
  }

  public static final String getTransportProtocolFromURL( String url ) {
    if ( url == null )
      return null;

    int idx = url.indexOf( ":" );

    if ( idx < 0 )
      return null;

    return url.substring( 0, idx );
  } // End getTransportProtocolFromURL() method.

  public static ArrayList<String> getWsdlSourceLocations( WsdlDefinitions wsdlDefs ) {
    ArrayList<String> sources = new ArrayList<String>();
    // The WSDL's own location comes first, with backslashes turned into forward slashes.
    String l = wsdlDefs.getWsdlLocation();
    l = l.replace( '\\', '/' );
    sources.add( l );
    // Locations from imported definitions follow, depth first, then the import elements' own
    // locations, then the imported schema locations. Duplicates are not removed.
    ArrayList al = wsdlDefs.getImportedWsdlDefinitions();

    if ( al != null ) {
      for ( Object o : al ) {
        if ( o instanceof WsdlDefinitions )
          sources.addAll( getWsdlSourceLocations( (WsdlDefinitions) o ) );
      }
    }

    List<WsdlImport> wis = wsdlDefs.getImports();

    if ( wis != null ) {
      for ( WsdlImport wi : wis )
        sources.add( wi.getLocation().replace( '\\', '/' ) );
    }

    WsdlTypes wtypes = wsdlDefs.getTypes();
    ArrayList<String> wss = getSchemaSourceLocations( wtypes );

    if ( wss != null )
      sources.addAll( wss );

    return sources;
  } // End getWsdlSourceLocations() method.

  private static ArrayList<String> getSchemaSourceLocations( WsdlTypes wtypes ) {
    ArrayList<String> sources = new ArrayList<String>();
    // A null schema array yields an empty list, so the caller's null check on the result never
    // fires.
    WsdlSchema[] wss = wtypes.getImportedWsdlSchemas();

    if ( wss == null )
      return sources;

    for ( WsdlSchema ws : wss ) {
      String loc = ws.getLocationUrl();
      loc = loc.replace( '\\', '/' );
      sources.add( loc );
    }

    return sources;
  } // End getSchemaSourceLocations() method.

  public static String getLocalServerURL( String protocol ) {
    String url = null;

    if ( protocol != null ) {
      // The protocol is trimmed and lowercased, so " JMS " is handled like "jms".
      protocol = protocol.trim().toLowerCase();
      boolean isJms = false;

      if ( JMS_TRANSPORT.equals( protocol ) ) {
        protocol = "t3";
        isJms = true;
      }

      ServerChannel localChannel = ServerChannelManager.findLocalServerChannel( ProtocolManager.getProtocolByName( protocol ) );
      url = ChannelHelper.createURL( localChannel );

      if ( isJms )
        url = url.replaceAll( "t3://", "jms://" );
    } // End if.

    // A null protocol skips the lookup and always ends here with an exception.
    if ( url == null )
      throw new ServiceControlException( "Could not determine server address from protocol: " + protocol );

    return url;
  } // End getLocalServerURL() method.

  public static String collapseURL( String url ) {
    if ( url == null )
      return null;

    int start = url.indexOf( "://" );

    if ( start < 0 )
      return url;

    int dotsSinceSep = 0;
    int sepCount = 0;
    int len = 0;
    int i;
    // Output buffer written in place. len is the current output length, and the rules below move
    // len back to drop characters already written.
    char[] newURL = new char[url.length()];

    // The scheme and "://" are copied unchanged, so their two slashes never count as a double
    // separator.
    for ( i = 0; i < start + 3; i++ ) {
      newURL[i] = url.charAt( i );
      len++;
    }

    char c;
    boolean skipRemainingProcessing = false;
    boolean lastChar = false;

    // sepCount counts consecutive slashes and dotsSinceSep counts dots since the last slash; every
    // character is still written at len once the rules have run.
    for ( i = len; i < url.length(); i++ ) {
      c = url.charAt( i );
      lastChar = ( i == url.length() - 1 );

      if ( !skipRemainingProcessing ) {
        if ( c == '/' ) {
          // A second slash in a row backs len up one, so the slash written next replaces the
          // earlier one, and "a//b" becomes "a/b".
          if ( ++sepCount == 2 ) {
            len--;
            sepCount--;
          }
          else if ( dotsSinceSep == 1 )
            len -= 2;
          else if ( dotsSinceSep == 2 ) {
            int sCount = 0;

            for ( int idx = len; idx >= 0; idx-- ) {
              if ( newURL[idx] == '/' )
                sCount++;

              if ( sCount == 2 ) {
                len = idx;
                break;
              } // End if.
            } // End for.

            dotsSinceSep = 0;
          } // End else if.

          dotsSinceSep = 0;
        } // End if.
        else if ( c == '.' ) {
          sepCount = 0;
          dotsSinceSep++;
        }
        else if ( c == '?' )
          skipRemainingProcessing = true;
        else {
          sepCount = 0;
          dotsSinceSep = 0;
        } // End else.
      } // End if.

      newURL[len++] = c;
    } // End for.

    return new String( newURL, 0, len );
  } // End collapseURL() method.

  public static final String HTTP_TRANSPORT = "http";

  public static final String HTTPS_TRANSPORT = "https";

  public static final String JMS_TRANSPORT = "jms";

  /**
   * Scheme prefixes with their trailing colon, for comparing against the start of a URL.
   */
  public static final String HTTP_TRANSPORT_WC = HTTP_TRANSPORT + ":";

  public static final String HTTPS_TRANSPORT_WC = HTTPS_TRANSPORT + ":";

  public static final String JMS_TRANSPORT_WC = JMS_TRANSPORT + ":";

  /**
   * Delimiters that are copied through untouched. '%' is among them, so existing escapes survive a
   * second pass.
   */
  private static String DO_NOT_ENCODE_THESE = "/:!&?=%";

  /*
   * URL-encodes (UTF-8) each part of the path between the characters in DO_NOT_ENCODE_THESE, a
   * space as "%20"; a "%" is kept, so an already encoded part stays as it is.
   *
   * <br>For example: http://server/tést.wsdl replaced with http://server/t%C3%A9st.wsdl
   *
   */
  public static String urlMultiByteEncodePath( String path ) throws ServiceControlException {
    try {
      StringBuilder newUrl = new StringBuilder();
      // With returnDelims true, each delimiter comes back as its own one-character token. For
      // example, "/a b/" gives "/", "a b", "/" and encodes to "/a%20b/".
      StringTokenizer st = new StringTokenizer( path, DO_NOT_ENCODE_THESE, true );

      while ( st.hasMoreTokens() ) {
        String token = st.nextToken();

        if ( token.length() == 1 && DO_NOT_ENCODE_THESE.indexOf( token ) >= 0 ) {
          newUrl.append( token );
          continue;
        }

        // URLEncoder turns a space into "+", which a URL path does not read as a space; a literal
        // "+" has already become "%2B".
        newUrl.append( URLEncoder.encode( token, "UTF-8" ).replace( "+", "%20" ) );
      }

      return newUrl.toString();
    }
    catch ( UnsupportedEncodingException uee ) {
      // The Java platform always supports UTF-8, so this branch is not reached in practice.
      throw new ServiceControlException( "unable to encode WSDL URL", uee );
    }
  } // End urlMultiByteEncodePath() method.

  public static final void propagateOutputHeaders( ServletEndpointContext epc ) {
    if ( epc == null )
      return;

    // The cast assumes a WebLogic message context; any other context type fails with
    // ClassCastException.
    WlMessageContext wlmc = (WlMessageContext) epc.getMessageContext();

    if ( wlmc == null )
      return;

    Element[] outputHeaders = (Element[]) wlmc.getProperty( "control.callback.output.headers" );

    // Nothing is set when the property is absent or empty, so existing output headers are left
    // untouched.
    if ( outputHeaders == null || outputHeaders.length <= 0 )
      return;

    ControlAPIUtil.setOutputHeaders( wlmc, outputHeaders );
  } // End propagateOutputHeaders() method.
}
