/*
 * Stand-in for the application server's bundled copy of XMLBeans (not in any registry): called members only.
 */
package com.bea.xml;

/** The server's own copy of XMLBeans' XmlObject, told apart from Apache's. */
public interface XmlObject {
}
