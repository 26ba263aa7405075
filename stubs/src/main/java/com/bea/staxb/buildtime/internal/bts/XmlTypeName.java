/*
 * Stand-in for the application server's binding-file types (not in any registry): called members only.
 */
package com.bea.staxb.buildtime.internal.bts;

import java.io.Serializable;
import javax.xml.namespace.QName;

/** A schema type's name. */
public final class XmlTypeName implements Serializable {
    private final QName qname;

    private XmlTypeName(QName qname) {
        this.qname = qname;
    }

    public static XmlTypeName forTypeNamed(QName qname) {
        return new XmlTypeName(qname);
    }

    public QName getQName() {
        return qname;
    }

    public boolean equals(Object o) {
        return o instanceof XmlTypeName && ((XmlTypeName) o).qname.equals(qname);
    }

    public int hashCode() {
        return qname.hashCode();
    }
}
