package examples;

import javax.xml.namespace.QName;

import container.JaxRpcService;
import examples.hello.HelloControlBean;

/**
 * The service control: calls hello on the running hello web service (started by the README's command)
 * through HelloControl's bean. Usage: ServiceControlExample [port] [message]
 */
public class ServiceControlExample {
    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "8080";
        String message = args.length > 1 ? args[1] : "world";
        // what the container does for the service-ref of the control
        JaxRpcService.bind("service/examples_hello_HelloControl", ServiceControlExample.class.getResource("hello/HelloWebService.wsdl"),
            new QName("http://bong/", "HelloWebServiceService"));

        HelloControlBean hello = new HelloControlBean();
        hello.setEndpointAddress("http://localhost:" + port + "/HelloWebService");
        byte[] reply = hello.hello(message);
        System.out.println("hello(" + message + ") reached " + hello.getEndpointAddress() + " and returned "
            + (reply == null ? "null" : reply.length + " bytes"));
    }
}
