/*
 * Stand-in for the application server's WSDL model (not in any registry): called members only, read from the
 * WSDL by WSDL4J.
 */
package weblogic.wsee.wsdl;

import java.util.Objects;
import javax.wsdl.Part;
import javax.xml.namespace.QName;

public class WsdlPart {
    private final Part part;

    WsdlPart(Part part) {
        this.part = part;
    }

    public String getName() {
        return part.getName();
    }

    /** The element the part names, or null. */
    public QName getElement() {
        return part.getElementName();
    }

    /** The type the part names, or null. */
    public QName getType() {
        return part.getTypeName();
    }

    /** Same name and same definition. */
    public boolean equals(Object o) {
        return o instanceof WsdlPart && getName().equals(((WsdlPart) o).getName())
            && Objects.equals(getElement(), ((WsdlPart) o).getElement()) && Objects.equals(getType(), ((WsdlPart) o).getType());
    }

    public int hashCode() {
        return getName().hashCode();
    }
}
