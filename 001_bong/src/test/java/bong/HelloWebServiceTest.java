/*
 * Publishes the hello service on a free local port and calls hello through an Axis client built
 * from the published WSDL. It checks that the reply is null and that the service printed SayHello
 * to standard output while handling the call.
 */
package bong;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import org.junit.jupiter.api.Test;

class HelloWebServiceTest {
    static final String NS = "http://bong/";

    @Test
    void helloThroughThePortTypeReachesTheService() throws Exception {
        int port;
        // Port 0 makes the system pick a free port. The socket closes when the try ends, so
        // publish can bind that port next.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        Endpoint endpoint = HelloServer.publish(port);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            URL wsdl = new URL("http://localhost:" + port + "/HelloWebService?wsdl");
            HelloWebServicePortType client = (HelloWebServicePortType) new org.apache.axis.client.Service(
                    wsdl, new QName(NS, "HelloWebServiceService"))
                    .getPort(new QName(NS, "HelloWebServicePort"), HelloWebServicePortType.class);
            // Standard output is redirected only now, so the publish announcement stays out of
            // printed and only what the hello call writes is captured. Autoflush true makes each
            // println reach the buffer at once.
            System.setOut(new PrintStream(printed, true));
            byte[] reply = client.hello("world");
            assertNull(reply, "the service answers hello with no bytes");
        } finally {
            // The console stream is restored even when the call or the null assertion fails. The
            // SayHello check runs after this block, on what was captured.
            System.setOut(out);
            endpoint.stop();
        }
        assertTrue(printed.toString().contains("SayHello"), printed.toString());
    }
}
