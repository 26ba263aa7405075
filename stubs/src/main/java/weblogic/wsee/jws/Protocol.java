/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.jws;

/** The protocols a web service is reached by. */
public enum Protocol {
    HTTP_SOAP("http-soap", 1), HTTP_SOAP12("http-soap12", 1), HTTP_XML("http-xml", 1), HTTP_GET("http-get", 1),
    HTTP_POST("http-post", 1), JMS_SOAP("jms-soap", 2), JMS_SOAP12("jms-soap12", 2), JMS_XML("jms-xml", 2), JAVA("java", 0);

    private final String name;
    private final int scheme;

    Protocol(String name, int scheme) {
        this.name = name;
        this.scheme = scheme;
    }

    public String getName() { return name; }

    public int getID() { return ordinal(); }

    /** 1: the http scheme, 2: the jms scheme, 0: neither. */
    public static int getSchemeForProtocol(Protocol p) {
        return p == null ? 0 : p.scheme;
    }
}
