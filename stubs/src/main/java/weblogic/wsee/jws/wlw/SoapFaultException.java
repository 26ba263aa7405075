/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.jws.wlw;

/** A SOAP fault a service answered with. */
public class SoapFaultException extends Exception {
    public SoapFaultException(String message, Throwable cause) { super(message, cause); }
}
