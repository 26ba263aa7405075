/*
 * Stand-in for the application server's message lookup (not in any registry): called members only. The
 * messages are the bundle com.bea.control.ControlResources that the service control ships.
 */
package com.bea.wlw.util.internal;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ControlResources {
    private static final String BUNDLE = "com.bea.control.ControlResources";

    public static String getString(String key) {
        return ResourceBundle.getBundle(BUNDLE).getString(key);
    }

    public static String getString(String key, Object[] args) {
        return MessageFormat.format(getString(key), args);
    }
}
