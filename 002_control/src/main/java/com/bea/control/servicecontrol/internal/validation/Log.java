/*
 * Routes messages from the validation code to a commons-logging logger named
 * com.bea.control.ServiceControl, translating the integer severities below into the logger's
 * levels.
 */
package com.bea.control.servicecontrol.internal.validation;

import org.apache.commons.logging.LogFactory;

public class Log {
  static org.apache.commons.logging.Log log = LogFactory.getLog("com.bea.control.ServiceControl");
  
  // LOG Severity levels
  public static final int SEVERE  = 0;
  public static final int ERROR  = 1;
  public static final int WARN    = 2;
  public static final int INFO    = 3;
  public static final int DEBUG   = 4;
  
  private static String ELEVELS[] = new String[] {"SEV", "ERR", "WRN", "INF", "DBG" }; 
  
  /**
   * Shorthand for an ERROR entry with an empty message.
   */
  public static void log(Throwable e) {
    log(ERROR, null, e);
  }
  public static void log(int severity, String message) {
    log(severity, message, null);
  }
  
  /**
   * A null message becomes empty. An unknown severity, e.g. 7, is logged at error as "Invalid Log
   * Severity Level [7] for message: ...".
   */
  public static void log(int severity, String message, Throwable e) {
    if (message == null) message = "";
    switch (severity) {
    case SEVERE:
      log.fatal(message, e);
      break;
    case ERROR:
      log.error(message, e);
      break;
    case WARN:
      log.warn(message, e);
      break;
    case INFO:
      log.info(message, e);
      break;
    case DEBUG:
      log.debug(message, e);
      break;
    default:
      log.error("Invalid Log Severity Level [" + severity + "] for message: " + message, e);
      break;
    }
  }
  
}
