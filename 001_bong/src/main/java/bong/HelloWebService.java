/*
 * JAX-WS service whose hello operation prints a fixed line and ignores msg.
 */
package bong;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService
public class HelloWebService  {
	
	@WebMethod
    public byte[] hello(String msg) {
        System.out.println("SayHello");
		return null;
	}
}
