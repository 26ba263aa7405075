/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.ArrayList;
import java.util.List;
import javax.wsdl.Definition;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaReference;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WsdlTypes {
    private final Definition def;

    WsdlTypes(Definition def) {
        this.def = def;
    }

    /** The schemas of the types section, inline and imported, each with the namespaces in scope where it stands. */
    public List<Schema> getSchemas() {
        List<Schema> schemas = new ArrayList<Schema>();
        if (def.getTypes() != null)
            for (Object e : def.getTypes().getExtensibilityElements())
                if (e instanceof Schema)
                    addWithReferences((Schema) e, schemas);
        return schemas;
    }

    private static void addWithReferences(Schema schema, List<Schema> schemas) {
        if (schema == null || schemas.contains(schema))
            return;
        schemas.add(schema);
        for (Object list : schema.getImports().values())
            for (Object ref : (List<?>) list)
                addWithReferences(((SchemaReference) ref).getReferencedSchema(), schemas);
        for (Object ref : schema.getIncludes())
            addWithReferences(((SchemaReference) ref).getReferencedSchema(), schemas);
    }

    public SchemaDocument[] getSchemaArray() {
        List<Schema> schemas = getSchemas();
        SchemaDocument[] docs = new SchemaDocument[schemas.size()];
        for (int i = 0; i < docs.length; i++) {
            Schema s = schemas.get(i);
            XmlOptions options = new XmlOptions();
            if (s.getDocumentBaseURI() != null)
                options.setDocumentSourceName(s.getDocumentBaseURI());
            try {
                docs[i] = SchemaDocument.Factory.parse(withScopeNamespaces(s.getElement()), options);
            } catch (XmlException e) {
                throw new IllegalArgumentException("Unable to read a schema of the WSDL: " + e.getMessage(), e);
            }
        }
        return docs;
    }

    /** A copy of the element that declares the namespaces its ancestors declare. */
    public static Element withScopeNamespaces(Element element) {
        Element copy = (Element) element.cloneNode(true);
        for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode()) {
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node a = attrs.item(i);
                if (a.getNodeName().startsWith("xmlns") && !copy.hasAttribute(a.getNodeName()))
                    copy.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getNodeName(), a.getNodeValue());
            }
        }
        return copy;
    }

    public WsdlSchema[] getImportedWsdlSchemas() {
        List<WsdlSchema> imported = new ArrayList<WsdlSchema>();
        for (Schema s : getSchemas())
            if (s.getDocumentBaseURI() != null && !s.getDocumentBaseURI().equals(def.getDocumentBaseURI()))
                imported.add(new WsdlSchema(s.getDocumentBaseURI()));
        return imported.toArray(new WsdlSchema[0]);
    }
}
