/*
 * Stand-in for the application server's source model (JAM) (not in any registry): called members only.
 */
package com.bea.util.jam;

public interface JClass {
    String getQualifiedName();
}
