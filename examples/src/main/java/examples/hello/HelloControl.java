/*
 * Declares the service control for the hello web service: the annotations give its endpoint URL,
 * HTTP SOAP, a document/literal wrapped binding, and the WSDL file and service it reads.
 */
package examples.hello;

import com.bea.control.ServiceControl;

/** A service control for the hello web service of 001_bong. */
@ServiceControl.Location(urls = {"http://localhost:8080/HelloWebService"})
@ServiceControl.HttpSoapProtocol
@ServiceControl.SOAPBinding(style = ServiceControl.SOAPBinding.Style.DOCUMENT, use = ServiceControl.SOAPBinding.Use.LITERAL,
    parameterStyle = ServiceControl.SOAPBinding.ParameterStyle.WRAPPED)
@ServiceControl.WSDL(path = "HelloWebService.wsdl", service = "HelloWebServiceService")
public interface HelloControl extends ServiceControl {
    byte[] hello(String arg0);
}
