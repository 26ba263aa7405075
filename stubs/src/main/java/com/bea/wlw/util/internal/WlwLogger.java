/*
 * Stand-in for the application server's logger (not in any registry): called members only, logging through
 * java.util.logging: debug at FINE, info at CONFIG (the server keeps them out of the console), warn at WARNING,
 * error and fatal at SEVERE.
 */
package com.bea.wlw.util.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WlwLogger {
    private final Logger logger;

    private WlwLogger(Logger logger) {
        this.logger = logger;
    }

    public static WlwLogger getInstance(Class c) {
        return new WlwLogger(Logger.getLogger(c.getName()));
    }

    public boolean isDebugEnabled() { return logger.isLoggable(Level.FINE); }
    public boolean isInfoEnabled() { return logger.isLoggable(Level.CONFIG); }
    public boolean isWarnEnabled() { return logger.isLoggable(Level.WARNING); }

    public void debug(String message) { logger.fine(message); }
    public void debug(String message, Throwable t) { logger.log(Level.FINE, message, t); }
    public void info(String message) { logger.config(message); }
    public void info(String message, Throwable t) { logger.log(Level.CONFIG, message, t); }
    public void warn(String message) { logger.warning(message); }
    public void warn(String message, Throwable t) { logger.log(Level.WARNING, message, t); }
    public void error(String message) { logger.severe(message); }
    public void error(String message, Throwable t) { logger.log(Level.SEVERE, message, t); }
    public void fatal(String message) { logger.severe(message); }
}
