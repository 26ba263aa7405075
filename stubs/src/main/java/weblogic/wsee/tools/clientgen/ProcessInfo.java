/*
 * Stand-in for the application server's client generator (not in any registry): called members only. It reads
 * the WSDL with WSDL4J and maps its operations, parts and XML Schema simple types to Java.
 */
package weblogic.wsee.tools.clientgen;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import weblogic.wsee.bind.TypeFamily;
import weblogic.wsee.tools.source.JsService;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlPortType;
import weblogic.wsee.wsdl.WsdlService;

/** What one run of the client generator reads and makes. */
public class ProcessInfo {
    /** The names of the classes made for a service: its port types map to their SEI names. */
    public static class StubInfo {
        private final Map<String, String> portTypeNames = new LinkedHashMap<String, String>();
        private String serviceName;

        public StubInfo(WsdlService service) {
            for (Iterator i = service.getPortTypes(); i.hasNext();) {
                String name = ((WsdlPortType) i.next()).getName().getLocalPart();
                portTypeNames.put(name, name);
            }
        }

        public void setServiceName(String name) { serviceName = name; }

        public String getServiceName() { return serviceName; }

        public Map getPortTypeNameMap() { return portTypeNames; }
    }

    private String wsdlUrl;
    private TypeFamily typeFamily;
    private WsdlDefinitions wsdlDefs;
    private JsService jsService;
    private JsService jsCallbackService;
    private StubInfo stubInfo;
    private File destDir;
    private String mappingFileUri;
    private String packageName;

    public void setWsdlUrl(String url) { wsdlUrl = url; }
    public String getWsdlUrl() { return wsdlUrl; }
    public void setTypeFamily(TypeFamily family) { typeFamily = family; }
    public TypeFamily getTypeFamily() { return typeFamily; }
    public void setWsdlDefs(WsdlDefinitions defs) { wsdlDefs = defs; }
    public WsdlDefinitions getWsdlDefs() { return wsdlDefs; }
    public void setJsService(JsService service) { jsService = service; }
    public JsService getJsService() { return jsService; }
    public void setJsCallbackService(JsService service) { jsCallbackService = service; }
    public JsService getJsCallbackService() { return jsCallbackService; }
    public void setStubInfo(StubInfo info) { stubInfo = info; }
    public StubInfo getStubInfo() { return stubInfo; }
    public void setDestDir(File dir) { destDir = dir; }
    public File getDestDir() { return destDir; }
    public void setMappingFileUri(String uri) { mappingFileUri = uri; }
    public String getMappingFileUri() { return mappingFileUri; }
    public void setPackageName(String name) { packageName = name; }
    public String getPackageName() { return packageName; }
}
