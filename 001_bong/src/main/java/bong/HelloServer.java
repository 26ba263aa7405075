package bong;

import javax.xml.ws.Endpoint;

/**
 * Starts the hello web service: publishes {@link HelloWebService} on localhost at the port given as
 * the first argument or the system property {@code hello.port} (default 8080), and keeps serving.
 */
public class HelloServer {
    /**
     * Returns the endpoint so the caller can stop it; the service keeps serving until stop is
     * called.
     */
    public static Endpoint publish(int port) {
        String address = "http://localhost:" + port + "/HelloWebService";
        Endpoint endpoint = Endpoint.publish(address, new HelloWebService());
        System.out.println("HelloWebService published at " + address + " (WSDL: " + address + "?wsdl)");
        return endpoint;
    }

    public static void main(String[] args) {
        // A port argument wins over hello.port; a value that is not a number throws
        // NumberFormatException.
        publish(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("hello.port", "8080")));
    }
}
