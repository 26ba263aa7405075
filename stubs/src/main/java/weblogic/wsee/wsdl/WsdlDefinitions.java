/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.List;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.xml.namespace.QName;

public class WsdlDefinitions {
    private final Definition def;

    WsdlDefinitions(Definition def) {
        this.def = def;
    }

    public Definition getDefinition() {
        return def;
    }

    public String getTargetNamespace() {
        return def.getTargetNamespace();
    }

    public WsdlService getService(QName name) {
        javax.wsdl.Service s = def.getService(name);
        return s == null ? null : new WsdlService(this, s);
    }

    /** The services in the order the WSDL gives them. */
    public List<WsdlService> getServices() {
        List<WsdlService> services = new ArrayList<WsdlService>();
        for (Object s : def.getServices().values())
            services.add(new WsdlService(this, (javax.wsdl.Service) s));
        return services;
    }

    public WsdlTypes getTypes() {
        return new WsdlTypes(def);
    }

    public List<WsdlImport> getImports() {
        List<WsdlImport> imports = new ArrayList<WsdlImport>();
        for (Object list : def.getImports().values())
            for (Object i : (List<?>) list)
                imports.add(new WsdlImport(((Import) i).getLocationURI()));
        return imports;
    }

    public ArrayList getImportedWsdlDefinitions() {
        ArrayList<WsdlDefinitions> defs = new ArrayList<WsdlDefinitions>();
        for (Object list : def.getImports().values())
            for (Object i : (List<?>) list)
                if (((Import) i).getDefinition() != null)
                    defs.add(new WsdlDefinitions(((Import) i).getDefinition()));
        return defs;
    }

    public String getWsdlLocation() {
        return def.getDocumentBaseURI() != null ? def.getDocumentBaseURI() : "";
    }
}
