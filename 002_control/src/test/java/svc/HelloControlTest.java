/*
 * Runs the hello service in this JVM on a free port and calls it through HelloControlBean. What
 * the service prints shows that the call reached it.
 */
package svc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;

import bong.HelloServer;
import container.JaxRpcService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HelloControlTest {
    static Endpoint endpoint;
    static String address;

    @BeforeAll
    static void publish() throws Exception {
        int port;
        // Opening and closing a socket on port 0 picks a free port for the endpoint.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        endpoint = HelloServer.publish(port);
        address = "http://localhost:" + port + "/HelloWebService";
        // The bound name is the service-ref name the assembler gives svc.HelloControl.
        JaxRpcService.bind("service/svc_HelloControl", HelloControlTest.class.getResource("HelloWebService.wsdl"),
            new QName("http://bong/", "HelloWebServiceService"));
    }

    @AfterAll
    static void stop() {
        endpoint.stop();
    }

    @Test
    void helloThroughTheControlBeanReachesTheService() {
        HelloControlBean bean = new HelloControlBean();
        bean.setEndpointAddress(address);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The service prints in this JVM, so swapping System.out catches its output; the old
        // stream is restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            assertNull(bean.hello("world"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("SayHello"), printed.toString());
    }
}
