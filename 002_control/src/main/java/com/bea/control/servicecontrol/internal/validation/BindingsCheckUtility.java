package com.bea.control.servicecontrol.internal.validation;

import com.bea.wlw.util.internal.WlwLogger;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelComplexType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.namespace.QName;

import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlTypes;

/**
 * This class implements a tool for analyzing a current serive projects bindings
 * data needs with what is available in a WebLogic Workshop project.
 * 
 * As part of analyzing the needs for a particular Service, this class will look at the 
 * bindings contained within a Service and determine which Type Names/QNames from the 
 * service type information, both XmlBeans and Tylar picture.
 *
 */
public class BindingsCheckUtility {

	private static WlwLogger _logger = WlwLogger.getInstance(BindingsCheckUtility.class);
	private BindingsClassNameReference classNameReference = null;

	private boolean bindingCheckComplete = false;

	private boolean noComplexTypesNeededForTylar = false;
	private boolean noComplexTypesNeededForXMLBeans = false;

	private boolean typesForServiceInitialized = false;

	private BindingsTypeInfo[] xmlTypesForService = null;
	private BindingsTypeInfo[] tylarTypesForService = null;

	private QName serviceName = null;
	
	private WsdlDefinitions wsdlDefinitions = null;
	
	private static final String TYLAR_BINDINGS_XML_FILE = "binding-file.xml";

	private static final String XML_BEANS_DOCUMENT_CLASS = ".class";
	
	private static final String XML_BEANS_DOCUMENT_XSB = ".xsb";
	
	private static final String XML_BEANS_XSB_END = ".xsb";

	private static final String XML_BEANS_CLASS_END = ".class";

	private static final short NONE = 0;

	private static final short TYLAR = 1;

	private static final short XMLBEANS = 2;

	private BindingsCheckException xmlbeansWSDLParseException = null;
	private BindingsCheckException tylarWSDLParseException = null;

	/**
	 * @return true if XmlBeans runtime typing information could be obtained for the serivce's WSDL, otherwise false
	 */
	public boolean xmlbeansWSDLParsedSuccessfully() {
		return (xmlbeansWSDLParseException == null);
	}

	/**
	 * @return true if Tylar runtime typing information could be obtained for the serivce's WSDL, otherwise false
	 */
	public boolean tylarWSDLParsedSuccessfully() {
		return (tylarWSDLParseException == null);
	}

	/**
	 * Constructor takes a parsed WsdlDefinitions in order to determine the compile time and when BindingDataSources are provided (add,
	 * etc) determine whether all needed bindings objects are present for both assemblies and run time.
	 * 
	 * @param wsdlDefinitions
	 * @param serviceName
	 * @throws BindingsCheckException
	 */
	public BindingsCheckUtility(WsdlDefinitions wsdlDefinitions, QName serviceName) throws BindingsCheckException {
		if (wsdlDefinitions == null )
			throw new BindingsCheckException(
					"com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-InvalidParameter", "WsdlDefinitions passed in were null!");

		classNameReference = new BindingsClassNameReference(wsdlDefinitions);
		this.serviceName = serviceName;
		this.wsdlDefinitions = wsdlDefinitions;
	}
	
	/**
	 * Holds the already looked up types, keyed by data source type.
	 */
	private HashMap<Short, BindingsTypeInfo[]> bindingTypeQNames = new HashMap<Short, BindingsTypeInfo[]>();

	/**
	 * This method will return the bindings type information for a complex type in the WSDL for the service in 
	 * a particular format (XMLBeans or Tylar)
	 * 
	 * @param dataSourceType
	 * @return
	 * @throws BindingsCheckException
	 */
	private BindingsTypeInfo[] getComplexTypeBindingInfoForServiceByBindingsDataSourceType(short dataSourceType) throws BindingsCheckException {

		Short tkey = new Short(dataSourceType);

		BindingsTypeInfo[] btis = bindingTypeQNames.get(tkey);
		
		if (btis != null)
			return btis;
		
		// Double-checked lookup: the first read is unsynchronized on a plain HashMap, then the map
		// is rechecked under the lock before the expensive computation so it runs at most once per
		// type.
		synchronized (bindingTypeQNames) {
			
			// get it again to make sure another thread didn't get it
			btis = bindingTypeQNames.get(new Short(dataSourceType));

			if ( btis != null )
				return btis;
			
			btis = getComplexTypeBindingTypeInfoForService(dataSourceType);
	
			// A null result is not cached, so it will be recomputed on the next call.
			if ( btis != null )
				bindingTypeQNames.put(tkey, btis);
	
			return btis;
			
		}
	}
	
	/**
	 * This does the work of getting the bindings type info for the complex types for a service. It first gets those from the class name references,
	 * getTypeNamesForService, which gets base classes and other complex types. Then it looks up the class names of the complex types in the WSDL,
	 * and if one matches one of those class types, it is enriced with the QName.
	 * 
	 * @param dataSourceType
	 * @return
	 * @throws BindingsCheckException
	 */
	private BindingsTypeInfo[] getComplexTypeBindingTypeInfoForService(short dataSourceType) throws BindingsCheckException {
		
		// get the working base set. These will be class names, we will need to 
		// look up their QNames to eliminate those from the WSDL not being use
		// in this service.
		
		String[] serviceTypes = getComplexTypeNamesForService( dataSourceType );

		HashMap<String,BindingsTypeInfo> stypes = new HashMap<String,BindingsTypeInfo>();

		for ( String st : serviceTypes ) {
			
			// Only names BindingsUtil treats as complex types are kept; keying by class name means
			// duplicate names collapse into one entry.
			if ( BindingsUtil.isComplexType(st) ) {
				
				BindingsTypeInfo bti = new BindingsTypeInfo(null,st,dataSourceType);
				
				if ( st != null )
					stypes.put(st, bti);
			}
		}
		
		Collection<QName> allQNames = getComplexTypeQNamesForWSDL();

		for ( QName aType : allQNames ) {
			
			if ( aType == null )
				continue;
			
			try {
				// Each WSDL complex type is mapped to a class name; only types whose class is
				// already in stypes get a QName, so entries without a matching WSDL type keep a
				// null QName.
				String cn = classNameReference.findClassName(aType, dataSourceType, serviceName, false);
				
				BindingsTypeInfo bti = stypes.get(cn);
	
				if ( cn != null && bti != null ) {
					bti.setQName(aType);
				}
				
			} catch (Exception e) {
				// don't worry if there is no type, we might have errant things in the WSDL, log it though.
				Log.log( 4, "Could not find type: " + aType + "  is WSDL ...throw it out.", e);
			}
		}
		
		// The result is never null, but may be empty when the service needs no complex types.
		return stypes.values().toArray( new BindingsTypeInfo[ stypes.size() ] );
	}

	/**
	 * @return A Collection of QName objects describing all of the complex types within the WSDL of the Service.
	 */
	private Collection<QName> getComplexTypeQNamesForWSDL() {

		ArrayList<QName> typesToLookFor = new ArrayList<QName>();
		
		// A WSDL with no types section or no schemas yields an empty list rather than null.
		WsdlTypes wsdltypes = wsdlDefinitions.getTypes();

		if ( wsdltypes == null )
			return typesToLookFor;
		
    	SchemaDocument[] schemas = wsdltypes.getSchemaArray();

    	if ( schemas == null )
    		return typesToLookFor;
    	
        for ( int idx = 0; idx < schemas.length; idx++ ) {
        	
        	SchemaDocument sd = schemas[idx];
        	SchemaDocument.Schema s = sd.getSchema();
        	
        	TopLevelComplexType[] complexTypes = s.getComplexTypeArray();

        	String targetNameSpace = s.getTargetNamespace();
        	
        	for (int i = 0; i < complexTypes.length; i++) {
        		
        		TopLevelComplexType ct = complexTypes[i];
        		
        		// Anonymous or unnamed complex types are not filtered here; each top-level type
        		// becomes a QName in its schema's target namespace.
        		QName qname = new QName(targetNameSpace, ct.getName());

        		typesToLookFor.add(qname);
        	}
        }

		return typesToLookFor;
	}
	
	/**
	 * This method gets the basic class names of the complex data types that need to be supported for the
	 * service in this particular format.
	 * 
	 * @return
	 * @throws BindingsCheckException
	 */
	private String[] getComplexTypeNamesForService(short dataSourceType) throws BindingsCheckException {

		return classNameReference.getTypeNamesForService(dataSourceType, false, serviceName);
	}
	
	/**
	 * @return true if a service has no complex type needs, otherwise false. 
	 * @throws BindingsCheckException
	 */
	public boolean noComplexTypes() throws BindingsCheckException {

		if (!typesForServiceInitialized)
			initializeTypesForTheService();

		return (noComplexTypesNeededForTylar && noComplexTypesNeededForXMLBeans);
	}

	/**
	 * @return true if a service has no complex type needs for Tylar, otherwise false.
	 * @throws BindingsCheckException
	 */
	public boolean noComplexTypesForTylar() throws BindingsCheckException {

		if (!typesForServiceInitialized)
			initializeTypesForTheService();

		return noComplexTypesNeededForTylar;
	}

	/**
	 * @return true if a service has no complex type needs for XmlBeans, otherwise false.
	 * @throws BindingsCheckException
	 */
	public boolean noComplexTypesForXMLBeans() throws BindingsCheckException {

		if (!typesForServiceInitialized)
			initializeTypesForTheService();

		return noComplexTypesNeededForXMLBeans;
	}
	
	/**
	 * This method will initialize the two types of complex types needed for the service.
	 * 
	 * @throws BindingsCheckException
	 */
	private void initializeTypesForTheService() throws BindingsCheckException {

		if (typesForServiceInitialized)
			return;

		// Each format is tried independently so a failure in one still lets the other's results
		// and flags be set; the failure is kept in the matching field for later rethrow.
		BindingsCheckException xmlbeansbce = null;

		try {

			xmlTypesForService = getComplexTypeBindingInfoForServiceByBindingsDataSourceType(XMLBEANS);

			if (xmlTypesForService == null || xmlTypesForService.length < 1)
				noComplexTypesNeededForXMLBeans = true;
			else
				noComplexTypesNeededForXMLBeans = false;

		} catch ( BindingsCheckException bce ) {
			xmlbeansbce = bce;
			xmlbeansWSDLParseException = bce;
		}
		
		BindingsCheckException tylarbce = null;

		try {
			tylarTypesForService = getComplexTypeBindingInfoForServiceByBindingsDataSourceType(TYLAR);

			if (tylarTypesForService == null || tylarTypesForService.length < 1)
				noComplexTypesNeededForTylar = true;
			else
				noComplexTypesNeededForTylar = false;

		} catch ( BindingsCheckException bce ) {
			tylarbce = bce;
			tylarWSDLParseException = bce;
		}

		// Only when both formats fail does initialization throw, leaving
		// typesForServiceInitialized false so the next call retries.
		if ( tylarbce != null && xmlbeansbce != null ) {
			Throwable[] es = { tylarbce, xmlbeansbce };
			throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-COULDNOTPROCESSWSDLWITHEITHER", "Could not build JsService with Tylars[0]or XMLBeans[1]", es);
		}
		
		// Reached when at most one format failed; the failed format's exception is rethrown later
		// by getComplexTypesForServiceOfType.
		typesForServiceInitialized = true;
	}
	
	/**
	 * This is an interesting method that will return the array of complex types needed for the Service in the 
	 * requested format (XMLBeans or Tylar).  Note: if one of the formats has errors associated with it, and the
	 * other one does not, you can still consume the other list, but requesting the errant one throws its exception.
	 * 
	 * @param type
	 * @return
	 * @throws BindingsCheckException
	 */
	public BindingsTypeInfo[] getComplexTypesForServiceOfType(short type) throws BindingsCheckException {

		if (!typesForServiceInitialized)
			initializeTypesForTheService();

		switch (type) {
			
			case TYLAR :
				if ( tylarWSDLParseException != null )
					throw tylarWSDLParseException;
				return tylarTypesForService;
			case XMLBEANS :
				if ( xmlbeansWSDLParseException != null )
					throw xmlbeansWSDLParseException;
				return xmlTypesForService;
		}

		// Any type other than TYLAR or XMLBEANS, including NONE, yields null.
		return null;
	}

	/**
	 * This will return either a BindingsDataSource object if the a bindings Tylar or XMLBeans jar, otherwise null will be returned,
	 * or an exception will be contained if there is an exceptional occurrence during the process.
	 * 
	 * @param ajarFile
	 * @return a BindingsDataSource object if the a bindings Tylar or XMLBeans jar, otherwise null
	 * @throws BindingsCheckException containing exception information, which was 
	 * exceptional
	 */
	public BindingsDataSource getBindingsDataSourceIfValid(File ajarFile) throws BindingsCheckException {

		short type = determineJarFileFamilyType(ajarFile);

		// Only jars recognized as Tylar or XMLBeans become data sources; other jars give null.
		if (type != NONE) {

			return new BindingsDataSource(ajarFile, type, classNameReference);
		}

		return null;
	}

	/**
	 * @param ajarFile
	 * @return either XMLBEANS, TYLAR or NONE depending on whether the bindings file is either an XMLBeans or Tylar binding file.
	 * If no bindings file is found in the Jar, NONE will be returned as the family type.
	 * 
	 * @throws BindingsCheckException
	 */
	private short determineJarFileFamilyType(File ajarFile) throws BindingsCheckException {
		short type = NONE;

		HashSet<String> xsbMatchSet = new HashSet<String>();
		HashSet<String> classMatchSet = new HashSet<String>();
		
		JarFile jarFile = null;

		try {

			jarFile = new JarFile(ajarFile);
			Enumeration<JarEntry> entries = jarFile.entries();

			while (entries.hasMoreElements()) {

				JarEntry entry = entries.nextElement();
				String entryName = entry.getName();

				// A jar holding a Tylar binding file is marked TYLAR, but a later .class/.xsb pair
				// can still overwrite the type with XMLBEANS; the last match in entry order wins.
				if (entryName.toLowerCase().endsWith(TYLAR_BINDINGS_XML_FILE)) {
					type = TYLAR;
					continue;
				}

				if (entryName.toLowerCase().endsWith(XML_BEANS_CLASS_END)) {

					// Despite its name this is the index just past the last slash, so matchName is
					// the bare file name without directories; entries at the jar root give 0 and
					// are skipped.
					int firstSlash = entryName.lastIndexOf("/") + 1;

					if (firstSlash < 1)
						continue;

					// For "a/b/Foo.class" this yields "Foo"; it is matched by simple name against
					// .xsb entries seen earlier, so the pair may lie in different directories.
					String matchName = entryName.substring(firstSlash, entryName.length() - XML_BEANS_CLASS_END.length());
					
					// Entries can arrive in any order, so each suffix checks the other set and
					// then records itself; a .class and .xsb with the same simple name mark the
					// jar as XMLBeans.
					if (xsbMatchSet.contains(matchName)) {
						type = XMLBEANS;
					}
					
					classMatchSet.add(matchName);
					
					continue;
				}

				if (entryName.toLowerCase().endsWith(XML_BEANS_XSB_END)) {

					int firstSlash = entryName.lastIndexOf("/") + 1;
					
					if (firstSlash < 1)
						continue;
					
					String matchName = entryName.substring(firstSlash, entryName.length() - XML_BEANS_XSB_END.length());

					if (classMatchSet.contains(matchName) ) {
						type = XMLBEANS;
					}
					
					xsbMatchSet.add(matchName);
				}
			}

			return type;

		} catch (IOException e) {
			throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-CouldNotCreateBindingsDataSourceObject",
				"Error reading JarFile: " + ajarFile.getAbsolutePath(), e);
		} catch (Exception e) {
			throw new BindingsCheckException("com.bea.wlw.controls.service.ui.bindingschecker.BindingsCheckException-CouldNotCreateBindingsDataSourceObject",
				"Error creating JarFile from " + ajarFile.getAbsolutePath(), e);
			
		} finally {
			// Close errors are ignored so they cannot replace the result or the original
			// exception.
			if ( jarFile != null )
				try {
					jarFile.close();
				} catch (Exception wetried) {}
		}
	}

	/**
	 * This is the main function. That given a bunch of possible BindingDataSources, return the ones that apply
	 * to the WSDL for the Service of this instance.
	 * 
	 * @param bdatas
	 * @return the BindingsDataSource objects that contain all complex types needed by the Service
	 * @throws BindingsCheckException containing exception information, which was 
	 * exceptional
	 */
	public Collection<BindingsDataSource> findMatchingBindingsDataSources(Collection<BindingsDataSource> bdatas) throws BindingsCheckException {

		// Set on entry, so it is true even when this call later throws.
		bindingCheckComplete = true;
		
		ArrayList<BindingsDataSource> allMatch = new ArrayList<BindingsDataSource>();
		ArrayList<BindingsDataSource> noMatch = new ArrayList<BindingsDataSource>();

		// Works on a copy so the caller's collection is not modified.
		for ( BindingsDataSource bd : bdatas )
			allMatch.add(bd);
		
		noMatch.clear();
		
		try {
			initializeTypesForTheService();
		} catch ( BindingsCheckException bce ) {
			
			// care about the exception if neither is supported
			if ( !(xmlbeansWSDLParsedSuccessfully() ^ tylarWSDLParsedSuccessfully()) ) {
				throw bce;
			}
		}
	
		for (BindingsDataSource bd : allMatch ) {

			short bindingsDataSourceType = bd.getBindingsDataSourceType();

			if ( bindingsDataSourceType == XMLBEANS && !xmlbeansWSDLParsedSuccessfully() ) {
				noMatch.add(bd);
				continue;
			}

			if ( bindingsDataSourceType == TYLAR && !tylarWSDLParsedSuccessfully() ) {
				noMatch.add(bd);
				continue;
			}

			BindingsTypeInfo[] typesToLookFor = getComplexTypesForServiceOfType(bindingsDataSourceType);

			// A data source is dropped when the service needs no types of its format; the same
			// source may be added to noMatch several times, which is harmless since removal only
			// needs one entry.
			if ( typesToLookFor!=null && typesToLookFor.length < 1 ) {
				// if the wsdl requires not qnames from the bindings, remove the binding
				noMatch.add(bd);
			}

			for ( BindingsTypeInfo aType : typesToLookFor ) {
				
				if ( !bd.containsComplexType(aType, serviceName) ) {
					// if the wsdl requires qname(s) from the bindings, but it can't
					// be found in the bindings, remove the binding.
					
					noMatch.add(bd);
				}
			}
		}
		
		// now we just need to remove the no matches from the match list
		for (BindingsDataSource bd : noMatch) {
			// remove deletes one occurrence; allMatch has each source once unless the caller
			// passed duplicates.
			allMatch.remove(bd);
		}
		
		// Logging failures must not stop the match result from being returned.
		try {
			logBindingsData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (Collection<BindingsDataSource>) allMatch.clone();
	}

	/**
	 * @return the tylarWSDLParseException
	 */
	public Throwable getTylarWSDLParseException() {
		return tylarWSDLParseException;
	}

	/**
	 * @param tylarWSDLParseException the tylarWSDLParseException to set
	 */
	public void setTylarWSDLParseException(BindingsCheckException tylarWSDLParseException) {
		this.tylarWSDLParseException = tylarWSDLParseException;
	}

	/**
	 * @return the xmlbeansWSDLParseException
	 */
	public Throwable getXmlbeansWSDLParseException() {
		return xmlbeansWSDLParseException;
	}

	/**
	 * @param xmlbeansWSDLParseException the xmlbeansWSDLParseException to set
	 */
	public void setXmlbeansWSDLParseException(BindingsCheckException xmlbeansWSDLParseException) {
		this.xmlbeansWSDLParseException = xmlbeansWSDLParseException;
	}

	/**
	 * @return the xmlTypesForService
	 */
	public BindingsTypeInfo[] getXmlBeansBindingsTypeInfo() {
		return xmlTypesForService;
	}

	/**
	 * @return the tylarTypesForService
	 */
	public BindingsTypeInfo[] getTylarBindingsTypeInfo() {
		return tylarTypesForService;
	}

	/**
	 * @return the bindingCheckComplete
	 */
	public boolean isBindingCheckComplete() {
		return bindingCheckComplete;
	}

	/**
	 * @param bindingCheckComplete the bindingCheckComplete to set
	 */
	public void setBindingCheckComplete(boolean bindingCheckComplete) {
		this.bindingCheckComplete = bindingCheckComplete;
	}
	
	public void logBindingsData() {
		
		// Skips logging only when info is off and both formats parsed; a parse failure is always
		// reported through warn.
		if ( !_logger.isInfoEnabled() && (xmlbeansWSDLParseException==null && tylarWSDLParseException==null) )
			return;
		
		_logger.info("------------------------------------------------------------");
		_logger.info("Bindings Type Data for Service: " + serviceName);
		_logger.info("");
		_logger.info("Types Needed For XmlBeans:");

		if ( xmlTypesForService != null && xmlTypesForService.length >= 1 ) {
	
			for ( BindingsTypeInfo bti : xmlTypesForService ) {

				StringBuilder sb = new StringBuilder();
				
				BindingsDataSource[] bdss = bti.getContainingBindingsDataSources();
				
				if ( bdss == null || bdss.length < 1 ) {
					sb.append("*** No Classes Found");

				} else {
					int idx = 0;
					for ( BindingsDataSource bds : bdss ) {

						if ( idx++ > 0 )
							sb.append(",");

						sb.append( bds.getName() );
					}
				}
				
				_logger.info("   " + bti.getClassName() + "    ---> " + sb.toString() );
			}
			
		} else {
			_logger.info("   None");
		}
		
		_logger.info("");

		if ( xmlbeansWSDLParseException!=null ) {
			_logger.warn( "The WSDL could not be parsed for Xmlbeans", xmlbeansWSDLParseException);
			_logger.info("");
			_logger.info("");
		}

		_logger.info("Types Needed For Tylar:");

		if ( tylarTypesForService != null && tylarTypesForService.length >= 1 ) {

			for ( BindingsTypeInfo bti : tylarTypesForService ) {

				StringBuilder sb = new StringBuilder();
				
				BindingsDataSource[] bdss = bti.getContainingBindingsDataSources();
				
				if ( bdss == null || bdss.length < 1 ) {
					sb.append("*** No Classes Found");

				} else {
					int idx = 0;
					for ( BindingsDataSource bds : bdss ) {

						if ( idx++ > 0 )
							sb.append(",");

						sb.append( bds.getName() );
					}
				}
				
				_logger.info("   " + bti.getClassName() + "    ---> " + sb.toString() );
			}
			
		} else {
			_logger.info("   None");
		}
		
		if ( tylarWSDLParseException!=null ) {
			_logger.warn( "The WSDL could not be parsed for Tylar", tylarWSDLParseException);
			_logger.info("");
			_logger.info("");
		}
		
		_logger.info("------------------------------------------------------------");
	}

}
