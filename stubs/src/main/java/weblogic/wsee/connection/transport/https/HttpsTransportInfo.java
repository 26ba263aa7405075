/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.connection.transport.https;

/** The key store, trust store (location, password, type) and client certificate (alias, password) of an https connection. */
public class HttpsTransportInfo {
    private final String[] keystore;
    private final String[] truststore;
    private final String[] clientCert;
    private final boolean useClientKeySSL;

    public HttpsTransportInfo(String[] keystore, String[] truststore, String[] clientCert, boolean useClientKeySSL) {
        this.keystore = keystore;
        this.truststore = truststore;
        this.clientCert = clientCert;
        this.useClientKeySSL = useClientKeySSL;
    }
}
