package com.bea.control.servicecontrol.impl;

import com.bea.control.ServiceControl;
import com.bea.control.ServiceControlException;
import com.bea.control.servicecontrol.callback.ControlHandleCallbackReferenceData;
import com.bea.control.servicecontrol.util.ServiceAnalyzer;
import com.bea.control.servicecontrol.util.ServiceAnalyzerException;
import com.bea.control.servicecontrol.util.ServiceClass;
import com.bea.control.servicecontrol.util.ServiceClassCache;
import com.bea.control.servicecontrol.util.ServiceClassCacheException;
import com.bea.control.servicecontrol.util.ServiceControlUtils;
import com.bea.control.servicecontrol.util.ServiceMethod;
import com.bea.wlw.runtime.core.util.ControlCallbackUtils;
import com.bea.wlw.util.internal.ControlResources;
import com.bea.wlw.util.internal.WlwLogger;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.ControlImplementation;
import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.context.Context;
import org.apache.beehive.controls.api.context.ControlBeanContext;
import org.apache.beehive.controls.api.context.ControlHandle;
import org.w3c.dom.Element;

import weblogic.application.ApplicationAccess;
import weblogic.application.ApplicationContextInternal;
import weblogic.controls.ServiceControlCallbackEnabled;
import weblogic.controls.container.WebContainerContextService;
import weblogic.controls.jws.JwsControlHandle;
import weblogic.jws.WLHttpsTransport;
import weblogic.jws.wlw.UseWLW81BindingTypes;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.protocol.LocalServerIdentity;
import weblogic.wsee.addressing.EndpointReference;
import weblogic.wsee.bind.TypeFamily;
import weblogic.wsee.callback.controls.ControlCallbackInfoHeader;
import weblogic.wsee.connection.transport.https.HttpsTransportInfo;
import weblogic.wsee.conversation.ContinueHeader;
import weblogic.wsee.jaxrpc.WLService;
import weblogic.wsee.jws.Protocol;
import weblogic.wsee.jws.wlw.SoapFaultException;
import weblogic.wsee.message.FreeStandingMsgHeaders;
import weblogic.wsee.message.MsgHeaders;
import weblogic.wsee.server.ServerURLNotFoundException;
import weblogic.wsee.server.ServerUtil;
import weblogic.wsee.util.ControlAPIUtil;
import weblogic.wsee.util.Guid;

@ControlImplementation(assembler=ServiceControlAssembler.class)
public class ServiceControlImpl implements ServiceControl, Extensible, Serializable {
    static final long serialVersionUID = 2L;   // Serializable version UID
    public static final String SOAPFAULTS_CONTAIN_XMLBEANS = "com.bea.SOAPFAULTS_CONTAIN_XMLBEANS";

    private static WlwLogger _logger = WlwLogger.getInstance(ServiceControlImpl.class);

    public ServiceControlImpl() {
    }

    // each copy of the control receives its own "private" ControlBeanContext from the container
    @Context
    public ControlBeanContext context;

    protected static final String ENABLE_WS_ADDRESSING = "weblogic.wsee.complex";

    /**
     * @param url
     *            address of the web service endpoint which this control will
     *            invoke
     * @control.isavailable
     */
    public void setEndPoint(URL url) {
        if (url == null) {
        	_endpointAddress = null;
        	_use81endpointValidation = false;
        	return;
        }
        String newAddr = url.toExternalForm();
        _endpointAddress = newAddr;
        // The URL form enables strict validation, so calculateEndpointAddress will not re-pick the
        // port to suit this address.
        _use81endpointValidation = true;
    }

    /**
     * Should the url string contain special characters, e.g. %,
     * the caller of this method needs to encode them accordingly.
     * 
     * @param endpointAddress
     * 			address of the web service endpoint which this control will
     * 			invoke, in convenient string format
     * @control.isavailable
     */
    public void setEndpointAddress(String endpointAddress) {
    	
    	// A blank address is treated as unset, so the address is calculated again from annotations
    	// or the WSDL; null also leaves it unset.
    	if (endpointAddress != null && endpointAddress.trim().length() < 1) {
			_endpointAddress = null;
		} else {
    		_endpointAddress = endpointAddress;
		}
    	_use81endpointValidation = false;
    }

    /**
     * @return String
     * endpoint address used to invoke the web service.
     *
     * If field _endpointAddress is set, it is returned,
     * otherwise, we search the location annotations and the WSDL
     * for an address that works.
     *
     * This method may return null if _endpointAddress is not set
     * and no endpoint address can be determined.
     *
     * @control.isavailable
     */
    public String getEndpointAddress() {
    	String epa = null;
    	// An explicit address is returned verbatim, without the relative-URL expansion that
    	// calculateEndpointAddress applies. Otherwise the full port selection runs and may throw.
    	if (_endpointAddress != null) {
    		epa = _endpointAddress;
    	} else {
    		epa = getSelectedEndpointAddress();
    		if (epa == null) {
    			epa = getEndpointFromWSDL();
    		}
    	}
    	return epa;
    }

    /**
     * @return URL
     * endpoint URL taken from the first location annotation,
     * otherwise from the WSDL.
     *
     * This method may return null if neither contains an endpoint.
     *
     * @control.isavailable
     * @see getEndpointAddress
     */
    public URL getEndPoint() {
        // determine endpoint from a soap:location element within an @jws:location annotation
        String epa = getFirstEndpointFromLocationAnnotation();
        // Unlike getEndpointAddress, this ignores any address set on the control.
        if (epa == null) {
            // No location annotation.  Get endpoint from WSDL
            epa = getEndpointFromWSDL();
        }

        if (epa != null)
            try {
                return new URL(epa);
            } catch (MalformedURLException e) {
                String propertyName = ServiceControl.Location.class.getName();
                String errMsg = ControlResources.
                    getString("svc_malformed_endpoint_addr", new Object[] {epa});
                throw new ServiceControlException(errMsg, e);
            }

        return null;
    }

    /**
     * @param conversationID
     *            set the conversation ID for all further invocations
     * @control.isavailable
     */
    public void setConversationID(String conversationID) {
        if (conversationID == null) {
            throw new ServiceControlException("Cannot set conversationID to null");
        }
        // A client-assigned ID stops the control from generating one on start or reading the
        // runtime's ID back after calls. The flag is cleared only by reset() or when a
        // conversation finishes with no others pending.
        _conversationID = conversationID;
    	_clientAssignedConvId = true;
    }

    /**
     * @return String
     * @control.isavailable
     */
    public String getConversationID() {
        return _conversationID;
    }

    /**
     * @param protocol
     *            set the protocol for choosing the endpoint for all further
     *            invocations. If the protocol does not exist in the endpoint,
     *            an exception will be thrown.
     * @control.isavailable
     */
    public void setProtocol(Protocol protocol) {
        _userProtocol = protocol;
    }

    /**
     * @return Protocol
     * @control.isavailable
     */
    public Protocol getProtocol() {
        return _userProtocol;
    }

    /**
     * @param wsdlPortName
     *            set the port name for choosing the endpoint for all further
     *            invocations. If the port name does not exist in the endpoint,
     *            an exception will be thrown.
     * @control.isavailable
     */
    public void setWsdlPort(QName wsdlPortName) {
        _userWsdlPort = wsdlPortName;
    }

    /**
     * @return QName
     * @control.isavailable
     */
    public QName getWsdlPort() {
        return _userWsdlPort;
    }

    /**
     * @param username
     *            transport level user name
     * @control.isavailable
     */
    public void setUsername(String username) {
        if (_credentials == null) {
            _credentials = new Credentials();
        }
        _credentials.setUsername(username);
    }

    /**
     * @param password
     *            transport level password
     * @control.isavailable
     */
    public void setPassword(String password) {
        if (_credentials == null) {
            _credentials = new Credentials();
        }
        _credentials.setPassword(password);
    }

    /**
     * @return String
     * @control.isavailable
     */
    public String getUsername() {
        return (_credentials != null ? _credentials.getUsername() : null);
    }

    /**
     * @return String
     * @control.isavailable
     */
    public String getPassword() {
        return (_credentials != null ? _credentials.getPassword() : null);
    }

    /**
     * @return SOAP Headers extracted from the last invocation
     * @control.isavailable
     */
    public Element[] getInputHeaders() {
        return _inputHeaders;
    }

    /**
     * set to true if client key is used for SSL authentication.
     * @control.isavailable
     */
    public void useClientKeySSL(boolean b) {
        if (_credentials == null) {
            _credentials = new Credentials();
        }
        _credentials.useClientKeySSL(b);
    }

    /**
     * @param 	location path to the keystore file
     * 			password password to the keystore file
     * @control.isavailable
     */
    public void setKeystore(String location, String password) {
        setKeystore(location, password, DEFAULT_KEYSTORE_TYPE);
    }

    /**
     * @param 	location path to the keystore file
     * 			password password to the keystore file
     * 			type keystore type
     * @control.isavailable
     */
    public void setKeystore(String location, String password, String type) {
        if (_credentials == null) {
            _credentials = new Credentials();
        }
        // The keystore is stored in both the transport-level and the message-level credentials.
        _credentials.setKeystore(location, password, type);
        if (_mcredentials == null) {
            _mcredentials = new Credentials();
        }
        _mcredentials.setKeystore(location, password, type);
    }

    /**
     * @param 	location path to the truststore file
     * 			password password to the truststore file
     * @control.isavailable
     */
    public void setTruststore(String location, String password) {
        setTruststore(location, password, DEFAULT_KEYSTORE_TYPE);
    }

    /**
     * @param 	location path to the truststore file
     * 			password password to the truststore file
     * 			type truststore type
     * @control.isavailable
     */
    public void setTruststore(String location, String password, String type) {
        if (_credentials == null) {
            _credentials = new Credentials();
        }
        _credentials.setTruststore(location, password, type);
    }

    /**
     * @param alias
     *            the client certificate of this alias is to be used
     * @param password
     *            the password to retrieve the key associated with this
     *            certificate
     * @control.isavailable
     */
    public void setClientCert(String alias, String password) {
        if (_credentials == null) {
            _credentials = new Credentials();
        }
        _credentials.setClientCert(alias, password);

    }

    /**
     * @param username
     *            message level user name
     * @control.isavailable
     */
    public void setMessageUsername(String username) {
        if (_mcredentials == null) {
            _mcredentials = new Credentials();
        }
        _mcredentials.setUsername(username);
    }

    /**
     * @param password
     *            message level password
     * @control.isavailable
     */
    public void setMessagePassword(String password) {
        if (_mcredentials == null) {
            _mcredentials = new Credentials();
        }
        _mcredentials.setPassword(password);
    }

    /**
     * @return String
     * @control.isavailable
     */
    public String getMessageUsername() {
        return (_mcredentials != null ? _mcredentials.getUsername() : null);
    }

    /**
     * @return String
     * @control.isavailable
     */
    public String getMessagePassword() {
        return (_mcredentials != null ? _mcredentials.getPassword() : null);
    }

    /**
     * @param alias
     *            the client certificate of this alias is to be used for
     *            message-level signing
     * @param password
     *            the password to retrieve the key associated with this
     *            certificate
     * @control.isavailable
     */
    public void setClientMessageCert(String alias, String password) {
        if (_mcredentials == null) {
            _mcredentials = new Credentials();
        }
        _mcredentials.setClientCert(alias, password);
    }

    /**
     * @param cert
     *            the server certificate to be used
     * @control.isavailable
     */
    public void setServerMessageCert(X509Certificate cert) {
        if (_mcredentials == null) {
            _mcredentials = new Credentials();
        }
        _mcredentials.setServerCert(cert);
    }

    /**
     * @param headers
     *            to be sent with the message
     * @control.isavailable
     */
    public void setInputHeaders(Element[] headers) {
        _inputHeaders = headers;
    }

    /**
     * @return array of SOAP header elements
     * @control.isavailable
     */
    public Element[] getOutputHeaders() {
        return _outputHeaders;
    }

    /**
     * @param outputHeaders
     *            an array of SOAP header elements received from server as
     *            response to the request
     * @control.isavailable
     */
    public void setOutputHeaders(Element[] outputHeaders) {
        _outputHeaders = outputHeaders;
    }

    /**
     *
     * @param timeout
     * 			The HTTP read timeout. A negative value restores the default.
     * @control.isavailable
     */
    public void setTimeout(int timeout) {
        // Zero is kept as a real value. Any negative value becomes -1, which makes invoke clear
        // the read-timeout property.
        if (timeout >= 0) {
            _httpTimeout = timeout;
        }
        else {
            // set to default timeout
            _httpTimeout = DEFAULT_TIMEOUT;
        }
    }

    /**
     *
     * @return Integer
     *  Time to wait for data on a read, or -1 if the default is used.
     * @control.isavailable
     */
    public int getTimeout() {
        return _httpTimeout;
    }

    // reset port name, message-level JAXRPC Stub, protocol
    // typically invoked when a field that modifies the service
    // has changed, for example, WSDL path or endpoint address
    // note: not all fields trigger a call to reset()
    /**
     * @control.isavailable
     */
    public void reset() {
        // Clearing the stub and service makes the next call look up the service and port again.
        // The xsi:type setting and the cached location annotation survive a reset.
        _stub = null;
        
        // This must happen before _conversationID is cleared, because the saved invoke properties
        // are keyed by it.
        if (_conversationID != null) {
            _conversationalInvokeProperties.remove( _conversationID);
        }
        
        _jaxRpcService = null;
        _endpointAddress = null;
    	_use81endpointValidation = false;
        _conversationID = null;
        _conversationVersion = null;
        _clientAssignedConvId = false;
        
        _credentials = null;
        _mcredentials = null;
        _inputHeaders = null;
        _outputHeaders = null;
        _typeFamily = null;
        _userWsdlPort = null;
        _userProtocol = null;
        _svcClass = null;
        _httpTimeout = DEFAULT_TIMEOUT;
    }

    /**
     * The stub is cached and reused across calls, so every per-call stub property below is either
     * set or explicitly cleared on each invocation.
     */
    public Object invoke(Method method, Object[] args) throws Exception {
        ServiceClass svcClass = getServiceClass();
        // The lookup uses the endpoint method name (EndpointMethodName, then OperationName, then
        // the Java name), not necessarily the Java method name.
        ServiceMethod svcMethod = svcClass.getServiceMethod(getMethodName(method));
		if (svcMethod == null) {
			String message = ControlResources.getString("svc_method_not_found", new Object [] {
							method.getName(), context.getControlInterface().getName() });
			_logger.error(message);
			throw new ServiceControlException(message);
		}
        InvocationInfo invocatinInfo = getInvocationInfo(svcClass, svcMethod);
        // This may switch invocatinInfo to a port that matches the endpoint's transport. It must
        // run before getStub, which takes its port from invocatinInfo.
        String location = calculateEndpointAddress(svcClass, svcMethod,
                invocatinInfo);

        // getStub builds the stub and service only on the first call or after reset(); otherwise
        // it returns the cached pair.
        Stub stub = getStub(svcClass, invocatinInfo);
        Service jaxRpcSvc = _jaxRpcService;  // for convenience

        if (stub == null || jaxRpcSvc == null) {
            throw new ServiceControlException(ControlResources.getString("svc_null_stub"));
        }
        // This stays true unless the stub method returns normally. postInvoke uses it to keep the
        // previous conversation ID when a call that starts a conversation fails.
        boolean invokeFailed = true;
        try {
            // The order matters here. preProcessStubState restores or clears the saved invoke
            // properties, and setupConversationID then reads them to decide whether a conversation
            // has started.
            preProcessStubState(method, stub, svcClass);

            setupConversationID(method, stub, svcClass);

            setupEndpoint(stub, location);

            // Policies are loaded on every call, for the selected port's local name and the
            // method's operation name.
            loadPolicies(method, jaxRpcSvc, invocatinInfo.wsdlPort.getLocalPart());

            // Note: must pass in selectedWsdlPort to set the correct endpoint address
            setupCallbackEndpointAddress(invocatinInfo, stub, svcClass);


            // The default case clears the property explicitly, because the reused stub would
            // otherwise keep a timeout set by an earlier call.
            if ( _httpTimeout != DEFAULT_TIMEOUT) {
                stub._setProperty("weblogic.wsee.transport.read.timeout", new Integer( _httpTimeout));
            } else {
                stub._setProperty("weblogic.wsee.transport.read.timeout", null); //default to no timeout
            }
            if (is81Upgrade(svcClass)) {
				stub._setProperty(UPGRADE_81_PROPERTY, "true");
			}
            if (useXBeans()) {
				stub._setProperty(SOAPFAULTS_CONTAIN_XMLBEANS, "true");
			}
            //Set the headers, if any
            if (_outputHeaders != null) {
                ControlAPIUtil.setOutputHeaders(stub, _outputHeaders);
            }

            if (_credentials != null) {  //transport level credentials
                String userName = _credentials.getUsername();
                if (userName != null) {
                    stub._setProperty(Stub.USERNAME_PROPERTY, userName);
                }
                String password = _credentials.getPassword();
                if (password != null) {
                    stub._setProperty(Stub.PASSWORD_PROPERTY, password);
                }
                HttpsTransportInfo _info = _credentials.getHttpsTransportInfo();
                if (_info != null) {
                    stub._setProperty(TRANSPORT_INFO_PROPERTY, _info);

                }
            }

            if (_mcredentials != null) {  //message level credentials
                stub._setProperty("weblogic.wsee.security.wss.CredentialProviderList",
                        _mcredentials.getMessageCredentialProviders());
            }

            // Both branches write the property, so turning the option off takes effect on a stub
            // that is already cached.
            if (_includeXsiType) {
            	stub._setProperty("weblogic.wsee.marshal.forceIncludeXsiType", "true");
            }
            else {
            	stub._setProperty("weblogic.wsee.marshal.forceIncludeXsiType", null);
            }

        	// The method is looked up by the endpoint method name with the control method's
        	// parameter types, and only among methods declared directly on the stub class.
        	Class stubClass = stub.getClass();
        	Method m = null;
        	try {
        		m = stubClass.getDeclaredMethod(svcMethod.getName(), method.getParameterTypes());
        	} catch (NoSuchMethodException e) {
        		// reported below
        	}
        	if (m == null) {
        		Class[] paramTypes = method.getParameterTypes();
        		StringBuffer methodDesc = new StringBuffer(method.getName());
        		methodDesc.append("(");
        		for (int i = 0; i < paramTypes.length; i++) {
        			if (i != 0) {
        				methodDesc.append(", ");
        			}
        			methodDesc.append(paramTypes[i].getName());
        		}
        		methodDesc.append(")");
				String errMsg = ControlResources.getString(
							"svc_method_not_on_stub",
							new Object[] { stubClass.getName(),
									context.getControlInterface().getName(),
									methodDesc.toString() });
				throw new ServiceControlException(errMsg);
        	}
            Object returnObject = m.invoke(stub, args);
            // This is set only after the remote call returns. A failure in postProcessStubState
            // still counts as a successful invocation for postInvoke.
            invokeFailed = false;

            postProcessStubState(stub);

            return returnObject;

        } catch (InvocationTargetException e) {
        	Throwable cause = e.getCause();
        	Throwable t = cause;
        	boolean use81xbeans = useXBeans();
        	// This peels reflective and undeclared-exception wrappers to reach the exception the
        	// endpoint actually raised.
        	while (t != null && (t instanceof UndeclaredThrowableException || t instanceof InvocationTargetException)) {
        		t = t.getCause();
        	}
        	// SOAP faults always become a ServiceControlException, whether or not the method
        	// declares them.
        	if (t instanceof SoapFaultException) {
        		throw new ServiceControlException((SoapFaultException) t);
        	}
        	// If the chain ended in a wrapper with no cause, the original cause is reported
        	// instead.
        	if (t == null) {
    			t = cause;
    		}
        	String errMsg = ControlResources.getString("svc_invoke_error",
                            new Object[] { method.getName(), context.getControlInterface().getName() });
        	boolean known = false;
        	String knownEx[] = svcMethod.getThrownExceptions();

        	// Check if the thrown exception is known.
            if (knownEx != null) {
	            for (String ex : knownEx) {
	            	try {
	            		// Each declared exception name is resolved through the thrown object's own
	            		// class loader. Names that fail to load are skipped, and so is a bootstrap
	            		// class, whose null loader raises an exception here.
	            		Class c = t.getClass().getClassLoader().loadClass(ex);
		            	if (c.isInstance(t)) {
		            		known = true;
		            		break;
		            	}
	            	}
	            	catch (Exception exp) {
	            		// Ignore
	            	}
	            }
            }

            // If the exception is known and it is not to use xbeans then
            // throw the known exception.
            // Otherwise the unmarshalling for the exception may have been
            // different and hence always throw a ServiceControlException.
        	if ( known && !use81xbeans && t instanceof Exception) {
        		// Declared exceptions are rethrown as is only when XMLBeans binding is not in use.
        		throw (Exception) t;
        	}
        	else if (t instanceof RuntimeException) {
        		// Undeclared runtime exceptions propagate unwrapped; every other throwable is
        		// wrapped with the method and interface names.
        		throw (RuntimeException) t;
        	} else {
        		throw new ServiceControlException(errMsg, t);
        	}
        } catch (ServiceControlException e) {
            // This is caught ahead of the broader handlers, so control errors raised in the try
            // block reach the caller unwrapped.
            throw e;
        } catch (RuntimeException e) {
        	boolean use81xbeans = useXBeans();
        	String errMsg = ControlResources.getString("svc_invoke_error",
										new Object[] { method.getName(), context.getControlInterface().getName() });
        	// Without XMLBeans binding the caller gets a plain RuntimeException; with it, a
        	// ServiceControlException.
        	if (!use81xbeans) {
        		throw new RuntimeException(errMsg, e);
        	} else {
        		throw new ServiceControlException(errMsg, e);
        	}
        } catch (Exception e) {
            String errMsg = ControlResources.getString("svc_invoke_error",
                    new Object[] { method.getName(), context.getControlInterface().getName() });
            throw new ServiceControlException(errMsg, e);
        } finally {
            // This runs for every outcome inside the try, so input headers and conversation state
            // are updated even when the call throws.
            postInvoke(method, stub, svcClass, invokeFailed);
        }
    } //end invoke

    /**
     * Port selection precedence: first a port set with setWsdlPort, then a protocol set with
     * setProtocol, then the method's default protocol. With no method, the class's
     * highest-priority port is used. A null svcMethod means selection for the service as a whole.
     */
    private InvocationInfo getInvocationInfo(ServiceClass svcClass,
            ServiceMethod svcMethod) {
        InvocationInfo selected = new InvocationInfo();
        // user specified a particular port to use
        if (_userWsdlPort != null) {
			// verify the port against the service method, or against
			// the service class if no method was passed
			if (svcMethod != null) {
				// A user-chosen port must be enabled for this method, not merely present in the
				// WSDL. Otherwise the call fails rather than silently using another port.
				if (!svcMethod.getEnabledPorts().containsKey(_userWsdlPort)) {
					String errMsg = ControlResources.getString(
							"svc_cannot_override_wsdl_port",
							new Object[] { svcMethod.getName(),
									context.getControlInterface().getName(),
									_userWsdlPort.toString() });
					throw new ServiceControlException(errMsg);
				}
			} else {
				if (!svcClass.getEncounteredPorts().contains(_userWsdlPort)) {
					String errMsg = ControlResources.getString(
							"svc_cannot_override_wsdl_port",
							new Object[] { "ServiceControl",
									context.getControlInterface().getName(),
									_userWsdlPort.toString() });
					throw new ServiceControlException(errMsg);
				}
			}

			// matches
			selected.wsdlPort = _userWsdlPort;
			selected.protocol = svcClass.getPortProtocol(selected.wsdlPort);
		} else if (_userProtocol != null) {
			if (svcMethod != null) {
				selected.wsdlPort = svcMethod.getPortForProtocol(_userProtocol);
				if (selected.wsdlPort == null) {
					String errMsg = ControlResources.getString(
							"svc_override_wsdl_port_failed", new Object[] {
									svcMethod.getName(),
									context.getControlInterface().getName(),
									_userProtocol.getName() });
					throw new ServiceControlException(errMsg);
				}
			} else {
				selected.wsdlPort = svcClass.getPortForProtocol(_userProtocol);
				if (selected.wsdlPort == null) {
					String errMsg = ControlResources.getString(
							"svc_override_wsdl_port_failed1", new Object[] {
									context.getControlInterface().getName(),
									_userProtocol.getName() });
					throw new ServiceControlException(errMsg);
				}
			}
			selected.protocol = _userProtocol;
		}
        // This is also reached when a user-chosen port maps to no protocol; the defaults then
        // replace the user's port.
        if (selected.wsdlPort == null || selected.protocol == null) {
			if (svcMethod != null) {
				selected.protocol = svcMethod.getDefaultProtocol();
				selected.wsdlPort = svcMethod.getPortForProtocol(selected.protocol);
			} else {
				Iterator i = svcClass.getPortsByProtocol();
				if (!i.hasNext()) {
					String errMsg = ControlResources.getString("svc_noport_defined",
							new Object[] { context.getControlInterface().getName() });
					throw new ServiceControlException(errMsg);
				}
				selected.wsdlPort = (QName) i.next();
				selected.protocol = svcClass.getPortProtocol(selected.wsdlPort);
			}
		}
		return selected;
	}

    /**
     * The port is re-picked only when the user chose neither port nor protocol. An explicit choice
     * is never overridden by the endpoint address.
     */
    private void adjustInvocationInfoBasedOnEndpoint(String endpoint,
			ServiceClass svcClass, ServiceMethod svcMethod, InvocationInfo selected) {
		if (_userWsdlPort != null)
			return;
		if (_userProtocol != null)
			return;
		//find a new protocol matching this endpoint address
		String transP = ServiceControlUtils.getTransportProtocolFromURL(endpoint);
		QName port = null;
		if (svcMethod != null) {
			port = svcMethod.getPortForTransportProtocol(transP);
		} else {
			port = svcClass.getPortForTransportProtocol(transP);
		}
		// An https address may be served by an http port, since both share the HTTP scheme (see
		// checkLocationAndProtocolConsistent).
		if ((port == null)
				&& (ServiceControlUtils
						.isTransportProtocolHttps(transP))) {
			if (svcMethod != null) {
				port = svcMethod
						.getPortForTransportProtocol("http");
			} else {
				port = svcClass
						.getPortForTransportProtocol("http");
			}
		}
		// With no matching port, selected is left as is, and the caller's consistency check
		// decides what happens.
		if (port != null) {// found a new port
			selected.wsdlPort = port;
			selected.protocol = svcClass.getPortProtocol(selected.wsdlPort);
		}
		return;
	}


    /**
     * Get callback transport protocol string based on the invocation
     * @param selectedPort
     * @param svcClass
     * @return
     */
    private String getCallbackProtocol(QName selectedPort, ServiceClass svcClass) {
		/* try to choose the callback transport that matches with the clientto service transport
		 * try to choose the highest priority transport protocol available in both one-way and
		 * two-way operations.
		 */
    	String calloutTransport = svcClass.getPortTransport(selectedPort);

		ServiceClass cbSvcClass = svcClass.getCallbackServiceClass();
		// With no callback service class and no 8.1 callback methods there is no callback
		// transport.
		if (cbSvcClass == null && !_svcClass.hasEightOneCallbackMethods()) return null;

		if (cbSvcClass == null) {
			cbSvcClass = svcClass;  //callback service should be the same as caller service
		}
		//check if callback service can support calloutTransport protocol
		String callbackTransport = calloutTransport;
		// The callout transport is kept if the callback service supports it; otherwise the
		// transport of the callback class's highest-priority port is used.
		if (!cbSvcClass.supportsTransportProtocol(calloutTransport)) {
			// determine callback port highest priority protocol
			Iterator i = cbSvcClass.getPortsByProtocol();
			QName portName = null;
			if (!i.hasNext()) {
				String errMsg = ControlResources.getString("svc_callback_noport_defined",
						new Object[] { cbSvcClass.getClassName() });
				throw new ServiceControlException(errMsg);
			}
			portName = (QName) i.next();
			callbackTransport = cbSvcClass.getPortTransport(portName);
		}
		callbackTransport = refineCallbackTransportProtocol(callbackTransport);
		return callbackTransport;
	}

	private String refineCallbackTransportProtocol(String currentTransport) {
		if (currentTransport == null) return null;

		// The choice between HTTP and HTTPS for callbacks follows the root client class's
		// @WLHttpsTransport, not the callout address. Without a root client class the transport is
		// left unchanged.
		if (ServiceControlUtils.isTransportProtocolHttpOrHttps(currentTransport)) {
			//check if root control client uses the @WLHttpsTransport annotation
			Class clientClass = ControlCallbackUtils.getRootControlBeanClientClass(context);
			if (clientClass != null) {
				if ( clientClass.getAnnotation(WLHttpsTransport.class) != null ) {
					currentTransport = "https";
				} else {
					currentTransport = "http";
				}
			}
		}
		return currentTransport;
	}

	/**
	 * Bean to store invocation information.
	 *
	 */
    private class InvocationInfo {
        public QName wsdlPort; //selected WSDL port

        public Protocol protocol; //selected protocol to use

        public boolean relativeURL = false; //whether a relative URL is returned
    }

    /**
     * Retrieve a string representation for the current application.
     * '/' is used as path separator for the value returned in all
     * environments, even on Windows.
     *
     * @return the string representation for the current application
     *
     */
    public String getAppURL() throws MalformedURLException {
        ApplicationContextInternal aci =
                ApplicationAccess.getApplicationAccess().getCurrentApplicationContext();
        AppDeploymentMBean admb = aci.getAppDeploymentMBean();
        // The deployed application's absolute source path is converted through File to get a file:
        // URL with '/' separators on every platform.
        File f = new File(admb.getAbsoluteSourcePath());
        return f.toURL().toString();
    } //getAppURL

    /**
     * Policies are loaded under this name, which is OperationName if present and the Java name
     * otherwise.
     */
    protected String getOperationName(Method method) {
    	OperationName opNameAnn = context.getMethodPropertySet(method, OperationName.class);
	    if (opNameAnn != null) {
			String opNameValue = opNameAnn.value();
			if (opNameValue != null) {
				return opNameValue;
			}
		}
	    return method.getName();
    } //getOperationName

    /**
     * Stub method name precedence: EndpointMethodName, then OperationName, then the Java name.
     */
    protected String getMethodName(Method method) {
        EndpointMethodName emNameAnn = context.getMethodPropertySet(method, EndpointMethodName.class);
	    if (emNameAnn != null) {
			String emNameValue = emNameAnn.value();
			if (emNameValue != null) {
				return emNameValue;
			}
		}
    	OperationName opNameAnn = context.getMethodPropertySet(method, OperationName.class);
	    if (opNameAnn != null) {
			String opNameValue = opNameAnn.value();
			if (opNameValue != null) {
				return opNameValue;
			}
		}
	    return method.getName();
    } //getMethodName

    protected String getEndpointMethodName(Method method) {
        EndpointMethodName emNameAnn = context.getMethodPropertySet(method, EndpointMethodName.class);
	    if (emNameAnn != null) {
			String emNameValue = emNameAnn.value();
			if (emNameValue != null) {
				return emNameValue;
			}
		}
	    return method.getName();
    } //getEndpointMethodName

    /**
     * Gets called after the invoke("...") was called
     */
    protected void postInvoke(Method method, Stub stub, ServiceClass svcClass, boolean invokeFailed) {
        // update the (possibly new) input headers
        _inputHeaders = ControlAPIUtil.getInputHeaders(stub);

        ServiceControl.Conversation.Phase convPhase = getConversationPhase(method); // start|continue|finish
        boolean startConv = ServiceControl.Conversation.Phase.START.equals(convPhase);

        // if it's trivial method or has no conversation defined, then we don't care about conversation id
        if (convPhase == null) {
			return;
		} else if (ServiceControl.Conversation.Phase.FINISH.equals(convPhase)) {
            // remove the process id from the list
            //Step 1. if client assigns the convId (80 conversation), means the end of a 80 conversation.
            if (_conversationID != null) {
            	// This drops the saved invoke properties of the finished conversation, so the map
            	// holds only conversations still in progress.
            	_conversationalInvokeProperties.remove(_conversationID);
            }
            _conversationID = null;
            // Step 2. if client does not assign convID, need to reset the
            // conversation id, so that another conversation can be started.
            // But we only need to remove them at the end of last 80
            // conversation when client does not assign convID.
            if (_conversationalInvokeProperties.size() < 1) {
                _conversationVersion = null;
                _clientAssignedConvId=false;
            }
        	return;
        } else if (invokeFailed && startConv) {
            // invokation failed and that failed invokation started a new conversation
            // we don't update _conversationID
            return;
        }

        // Step 3: conversation hasn't finished, client does not assign
        // conversation id and this is not a 81 conversation: need to record the
        // generated conversationID to be used later.
		if (!_clientAssignedConvId && !svcClass.has81Conversation()) {
			// 80 conversation
			if (startConv) {
                // On start, the runtime-assigned ID is read back from the stub. A missing ID
                // leaves it null instead of failing.
                _conversationID = getConversationIDFromStub(stub, false); // ignoreError
            }
            else if (_conversationID == null) {
                // no conversation ID recorded yet: if the invoke properties show that
                // the conversation has started, take the ID from the stub, otherwise
                // the ID must be there
                Map invokeProperties = (Map) _stub._getProperty("weblogic.wsee.invoke_properties");
                if (invokeProperties != null && invokeProperties.get("weblogic.wsee.conversation.started") != null) {
                    _conversationID = getConversationIDFromStub(stub, false); // ignoreError
                }
                else{
                    // Continuing with no recorded ID and no started marker requires the stub to
                    // supply an ID; otherwise the exception propagates.
                    _conversationID = getConversationIDFromStub(stub, true); // mustHave
                }
            }
		}
    } // end postInvoke

    /**
     * The ID is looked for first in the invoke properties, then in a ContinueHeader within the
     * target endpoint reference's reference parameters. With failOnError false any missing link
     * yields null; with true, the exception for the first missing link is thrown.
     */
    protected String getConversationIDFromStub(Stub stub, boolean failOnError) {
        String convId = null;
        ServiceControlException sce = null;

        //Step 1: get conversationID from invoke properties
        Map invokeProps = (Map)stub._getProperty("weblogic.wsee.invoke_properties");
        if (invokeProps == null) {
            sce =  new ServiceControlException(ControlResources.getString("svc_set_conv_id_failed1"));
        }
        else{
            convId = (String)invokeProps.get("weblogic.wsee.conversation.ConversationId");
            if (convId == null){
                //Step 2: get the endpoint reference from invoke properties
                EndpointReference epr =
                    (EndpointReference) invokeProps.get("weblogic.wsee.addressing.Target");
                if (epr == null){
                    sce =  new ServiceControlException(ControlResources.getString("svc_set_conv_id_failed2"));
                }
                else{
                    //Step 3: get reference parameters from endpoint reference
                    MsgHeaders msgHdrs = epr.getReferenceParameters();
                    if (msgHdrs == null) {
                        sce =  new ServiceControlException(ControlResources.getString("svc_set_conv_id_failed3"));
                    }
                    else{
                        // Step 4: get continue header from messageHeader
                        ContinueHeader contHdr =
                            (ContinueHeader) msgHdrs.getHeader(ContinueHeader.TYPE);
                        if (contHdr == null){
                            sce =  new ServiceControlException(ControlResources.getString("svc_set_conv_id_failed4"));
                        }
                        else{
                            convId = contHdr.getConversationId();
                        }
                    }
                }
            }
        }

        if (sce != null && failOnError) {
            throw sce;
        }
        return convId;
    }


    protected void loadPolicies(Method method, Service service, String port)
    {
        String operation = getOperationName(method);
        ServiceControl.Policy[] policies = getPolicies(method);

        if (policies == null || policies.length == 0){
            return;
        }

        // Inbound and outbound lists are built separately from the same annotations.
        InputStream[] ip = getPolicyStreams(policies,false);
        InputStream[] op = getPolicyStreams(policies,true);
        // Policies are applied only when the service is a dynamic proxy, by dispatching
        // WLService.loadPolicy through its handler. Otherwise nothing is loaded.
        if (service instanceof Proxy)
        {
            try{
                InvocationHandler handler = Proxy.getInvocationHandler((Proxy)service);
                Object[] args = {port,operation,ip,op};
                Class[] cargs = {String.class,String.class,InputStream[].class,InputStream[].class};
                Method mthd = WLService.class.getMethod(METHOD_loadPolicy,cargs);
                handler.invoke((Proxy) service, mthd, args);
            }catch (Throwable e)
            {
            	throw new ServiceControlException(ControlResources.getString("svc_unable_load_policy", new Object[] {port,operation}),e);
            }
        }
    }

    protected InputStream[] getPolicyStreams(ServiceControl.Policy[] policies, boolean outbound) {
        // This makes two passes, first counting and then filling. Example: directions both,
        // outbound and inbound give two outbound streams (both, outbound) and two inbound streams
        // (both, inbound). Every call opens fresh streams.
        int len = 0;
        for (int i = 0; i < policies.length; i++){
            switch (policies[i].direction()){
                case both: len++; break;
                case  outbound: if (outbound) len++; break;
                case inbound: if (!outbound) len++; break;
                default: break;
            }
        }
        InputStream[] strms = new InputStream[len];
        len = 0;
        for (int i = 0; i < policies.length; i++){
            switch (policies[i].direction()){
                case both: strms[len++] = getInputStream(policies[i].uri()); break;
                case  outbound:  if (outbound) strms[len++] = getInputStream(policies[i].uri()); break;
                case inbound:  if (!outbound) strms[len++] = getInputStream(policies[i].uri()); break;
                default:
            }
        }
        return strms;
    }

    protected InputStream getInputStream(String uri){
        InputStream is = null;

        URL url = null;
        try
        {
            // A URI that is not an absolute URL, or cannot be opened, falls back to a resource
            // resolved relative to the control interface's class.
            url = new URL(uri);
            is = url.openStream();
        } catch (Exception e)
        {
            //unable to open as URL
        }

        if (is == null) is = context.getControlInterface().getResourceAsStream(uri);

        if (is == null) throw new ControlException(ControlResources.getString("svc_unable_load_policy_file", new Object[] {uri}));

        return is;
    }

    protected ServiceControl.Policy[] getPolicies(Method method) {
        ServiceControl.Policies mpolicies = null;
        ServiceControl.Policies cpolicies = null;

        //get policies at the interface level
        cpolicies = (ServiceControl.Policies) context.getControlInterface().getAnnotation(ServiceControl.Policies.class);

        //get policies at the method level
        mpolicies = method.getAnnotation(ServiceControl.Policies.class);

        ServiceControl.Policy[] policies = null;
        if (mpolicies != null) policies = mpolicies.value();
        if (cpolicies != null) {
            ServiceControl.Policy p[] = cpolicies.value();
            // When both levels carry policies, the method-level ones come first, followed by the
            // interface-level ones.
            if (p!= null && policies != null && p.length != 0 && policies.length != 0) {
                //if both are set, combine them
                ServiceControl.Policy np[] = new ServiceControl.Policy[p.length + policies.length];
                System.arraycopy(policies, 0, np, 0, policies.length);
                System.arraycopy(p, 0, np, policies.length, p.length);
                policies = np;
            }
            else if (policies == null || policies.length == 0){
                //otherwise, the interface's when the method has none
                policies = p;
            }
        }

        // An empty array is normalized to null, so callers need only check for null.
        if (policies != null && policies.length == 0) policies = null;

        return policies;
    }

    protected ServiceControl.Conversation.Phase getConversationPhase(Method method) {
    	Conversation convAnn = context.getMethodPropertySet(method, Conversation.class);
        if (convAnn == null) {
            return null; // not part of a conversation
        } else {
        	return convAnn.phase();
        }
    } //getConversationPhase

    /**
     * Set up the conversation ID for the stub if it has been
     * previously set, else persist the newly generated ID
     */
    protected void setupConversationID(Method method, Stub stub, ServiceClass svcClass) {
        ServiceControl.Conversation.Phase convPhase = getConversationPhase(method);
        boolean startingConv = ServiceControl.Conversation.Phase.START.equals(convPhase);

        // use implicit addressing for SOAP
        stub._setProperty("weblogic.wsee.use_addressing", "true");

        // if it's a trivial method or has no conversation defined, then we don't care about conversation id
        if (convPhase == null) {
			return;
		}

        //set up conversation version
        Integer convVersion = _conversationVersion;
        // The version is recomputed only when a conversation starts and is otherwise carried over.
        // It is 2 when the runtime assigns the ID (no client ID and no 8.1 conversation), and 1
        // otherwise.
        if (convVersion == null || startingConv) {
            if (!_clientAssignedConvId && !svcClass.has81Conversation()) {
                convVersion = 2;
            }
            else {
				convVersion = 1;
			}
        }
        stub._setProperty("weblogic.wsee.conversation.ConversationVersion", convVersion);
        _conversationVersion = convVersion;

        if (!_clientAssignedConvId && startingConv) {
            String conversationId = null;
            // Only 8.1-style conversations get a locally generated GUID. Otherwise the ID stays
            // null for the runtime to assign, and postInvoke reads it back from the stub.
            if (svcClass.has81Conversation()) {
				conversationId = Guid.generateGuid();
			}
            stub._setProperty("weblogic.wsee.conversation.ConversationId", conversationId);
            _conversationID = conversationId;
            // set property, so that new conversation can be differentiated from continuing conversation.
            stub._setProperty("weblogic.wsee.conversation.started", null);
        }
        else if (_conversationID != null) {
            // A null "started" value marks a new conversation, and "true" marks one already in
            // progress.
            stub._setProperty("weblogic.wsee.conversation.ConversationId", _conversationID);
            if (startingConv) {
                stub._setProperty("weblogic.wsee.conversation.started", null);
            }
            else {
                stub._setProperty("weblogic.wsee.conversation.started", "true");
            }
        }else if (!startingConv) {
            //if convPhase is a continue phase or a finish phase, we first try to check whether conversation has started from invoke properties,
            // if yes we complete this invocation like an invocation for a started conversation, if no we will throw an exeption.
            Map invokeProperties = (Map) _stub._getProperty("weblogic.wsee.invoke_properties");
            // With no recorded ID and no started marker in the restored invoke properties,
            // continuing or finishing a conversation is refused.
            if(invokeProperties == null || invokeProperties.get("weblogic.wsee.conversation.started") == null){
                String errMsg = ControlResources.getString("svc_unable_call_null_conv_id",
                                                       new Object[] {method.getName(), convPhase.toString(), context.getControlInterface().getName() });
                _logger.error(errMsg); //$JL-EXC$ // returning the correct/validated exception immediately below
                throw new ServiceControlException(errMsg);
            }
            else {
                //the conversation has been started, so set conversation started property for this invocation.
                stub._setProperty("weblogic.wsee.conversation.started", "true");
            }
        }
    }

    /**
     * Set the endpoint address to write to the soap:location element
     * of the WSDL description. This method is called during the
     * javax.xml.rpc method invocation.
     */
    protected void setupEndpoint(Stub stub, String location) {
    	  //  encode the URL (body only) if the multi-byte characters are used
        location = ServiceControlUtils.urlMultiByteEncodePath(location);
        stub._setProperty(JAX_RPC_ENDPOINT_ADDRESS_PROPERTY, location);
    }

    /**
     *
     * @param svcClass
     * @param svcMethod
     * @param info
     * @return endpoint address used to call the web service method
     */
    protected String calculateEndpointAddress(ServiceClass svcClass,
            ServiceMethod svcMethod, InvocationInfo info) {
        // Priority: an explicit endpoint address comes first. Next is a user-chosen port's
        // location, used only when some location annotation shares its scheme. Then comes the
        // first location annotation consistent with the protocol, and last the first annotation
        // after re-picking the port. Having no annotation at all is an error.
        String epa;
        if (_endpointAddress != null) {
            // if user set endpoint address, it has the highest priority
            boolean check = checkLocationAndProtocolConsistent(
                    _endpointAddress, info.protocol);
            if (! check ) {
            	// An address set through setEndPoint(URL) must match the selected protocol as it
            	// stands. One set through setEndpointAddress may re-pick the port first.
            	if (!_use81endpointValidation) {
            		// try to find a match
                	adjustInvocationInfoBasedOnEndpoint(_endpointAddress, svcClass, svcMethod, info);
                	check = checkLocationAndProtocolConsistent(_endpointAddress, info.protocol);
                }
                if (! check) {
					String em = "svc_endpoint_inconsistent_epa"; 
					if (_use81endpointValidation) {
						em = "svc_endpoint_inconsistent_ep";
					}
					String errMsg = ControlResources.getString(
							em,
							new Object[] {
									_endpointAddress,
									info.protocol.getName(),
									context.getControlInterface().getName() });
					_logger.error(errMsg);
					throw new ServiceControlException(errMsg);
                }
            }
           epa = calculateRelativeURL(_endpointAddress, info);
            return epa;
        }

        // second, determine endpoint from chosen port.
        if (_userWsdlPort != null) {
        	String loc = svcClass.getPortLocation(_userWsdlPort);
            if (loc == null) {
            	String errMsg = ControlResources.getString("svc_wsdlport_not_in_wsdl", new Object [] {_userWsdlPort});
            	_logger.error(errMsg); //$JL-EXC$
            	throw new ServiceControlException(errMsg);
			}
            // check consistency.
			if ( !checkLocationAndProtocolConsistent(loc, info.protocol) ) {
				String errMsg = ControlResources.getString("svc_wsdlport_inconsistent",
						new Object[] { _userWsdlPort, loc, info.protocol.getName(),
								context.getControlInterface().getName() });
				throw new ServiceControlException(errMsg);
			}
					
            // check whether the location address has the same transport protocol
            // with some control annotations.
            String [] locationUrls = getLocationAnnotationUrls();
            loc = loc.trim();
            int colonPos = loc.indexOf(":");
            if (colonPos >= 0 && locationUrls != null) {
            	String loctprot = loc.substring(0, colonPos+1);
            	for (String url : locationUrls) {
            		if ((url != null) && (url.trim().startsWith(loctprot))) {
            			epa = calculateRelativeURL(loc, info);
       	            	return epa;
            		}
            	}
            }
        }
        
        // choose the first available location annotation
        String [] locationUrls = getLocationAnnotationUrls();
        if (locationUrls != null && locationUrls.length >= 1) {

            for (String location: locationUrls) {
                boolean check = checkLocationAndProtocolConsistent(location, info.protocol);
                if (check) {
                	epa = calculateRelativeURL(location, info);
                	return epa;
                }
            }

            // no one matches, simply choose the first location
            epa = locationUrls[0];

            // The first annotation is only used after the port has been re-picked to suit its
            // transport; if it still does not fit, the call fails.
            adjustInvocationInfoBasedOnEndpoint(epa, svcClass, svcMethod, info);
            boolean check = checkLocationAndProtocolConsistent(epa, info.protocol);
        	if (check) {
        		epa = calculateRelativeURL(epa, info);
        		return epa;
        	}
        	throw new ServiceControlException(ControlResources.getString("svc_location_inconsistent",
						new Object[] { info.protocol.getName() }));
        } else {
        	String errMsg = ControlResources.getString("svc_missing_location_urls", new Object [] {context.getControlInterface().getName()});
        	throw new ServiceControlException(errMsg);
        }
    }

    protected void setupCallbackEndpointAddress(InvocationInfo info, Stub stub, ServiceClass svcClass) {
        ServiceClass cb = _svcClass.getCallbackServiceClass();
        if (cb == null && !_svcClass.hasEightOneCallbackMethods()) {
            return;
        }
        // Callbacks need a handle implementing ServiceControlCallbackEnabled. Otherwise a warning
        // goes to standard error when warn logging is enabled, and no callback address is set.
        ControlHandle ch = context.getControlHandle();
        // check for ServiceControlCallbackEnabled
        if (ch != null && ch instanceof ServiceControlCallbackEnabled) {
        }  else {
            if (_logger.isWarnEnabled()) {
                String msg = ControlResources.getString("svc_callback_maynot_supported",
                                                        new Object[] { _svcClass.getQualifiedClassName() });
                System.err.println(msg);
            } 
            return;
        }
        String cbEpAddr = computeCallbackEndpointAddress(info, ch, stub, svcClass);
        // The trimmed address must be longer than one character.
        if (cbEpAddr != null && cbEpAddr.trim().length() > 1) {
            stub._setProperty("weblogic.wsee.complex", "1"); //enable WS-Addressing
            // get the existing CallbackTo EPR if present (contains extended properties)
            EndpointReference epr = (EndpointReference) stub._getProperty("weblogic.wsee.addressing.CallbackTo");
            // An existing CallbackTo reference is reused so its extra properties survive; only its
            // address is replaced.
            if (epr == null) {
                epr = new EndpointReference(cbEpAddr);
                stub._setProperty("weblogic.wsee.addressing.CallbackTo", epr);
            } else {
                epr.setAddress(cbEpAddr);
            }
            setControlCallbackHeaderInfo(stub, ch, epr);
        }
    }

	/**
     * @param locationURL
     * @param p
     * @return True if location Protocol matches the protocol used to invoke the web service
     */
    protected static boolean checkLocationAndProtocolConsistent(String locationURL, Protocol p) {
        // Protocols with the HTTP scheme accept http and https locations, and the JMS scheme
        // accepts jms. Any other scheme is never consistent.
        int schemeFromProtocol =  Protocol.getSchemeForProtocol(p);
        switch (schemeFromProtocol) {
            case 1: // HTTP scheme
                if (ServiceControlUtils.isUrlHttp(locationURL) ||  ServiceControlUtils.isUrlHttps(locationURL)) {
                    return true;
                }
                break;
            case 2: // JMS scheme
                if (ServiceControlUtils.isUrlJms(locationURL)) {
                    return true;
                }
                break;
        }
        return false;
    } //checkLocationAndProtocolConsistent





    /**
     * Retrieve the service class from the cache, or if that doesn't exist,
     * construct the object (and put it into the cache), after reading all of
     * the necessary annotations. This function will also cause entries to be
     * read from the cache that weren't there previously
     */
    protected ServiceClass getServiceClass() {
        // The service class is resolved once per instance; reset() forces a new lookup.
        if (_svcClass != null) {
            return _svcClass; // we've been initialized
        }

        WSDL wsdlAnn = context.getControlPropertySet(WSDL.class);
        if (wsdlAnn == null) {
        	String errMsg = ControlResources.getString("svc_missing_wsdl_anno", new Object[]
			{ WSDL.class.getName(), context.getControlInterface().getName() });
        	throw new ServiceControlException(errMsg);
        }

        boolean wsdlIsResourceLoaded = false;

        String wsdlPathFromAnn = wsdlAnn.path();
        // path wins. resourcePath is consulted only when path is blank, and the WSDL is then
        // located as a resource.
        if (wsdlPathFromAnn == null || wsdlPathFromAnn.trim().length() < 1) {
            // There is a possibility that path isn't specified and that resourcePath is specified instead.
            wsdlPathFromAnn = wsdlAnn.resourcePath();
            if (wsdlPathFromAnn != null && wsdlPathFromAnn.trim().length() > 0) {
                wsdlIsResourceLoaded = true;
            }
        }
            
     
        String wsdlService = wsdlAnn.service();
        // An empty service name means none was specified.
        if ("".equals(wsdlService)) {
            wsdlService = null;
        }

        Class ctrlInterface = context.getControlInterface();
        Package ctrlPackage = ctrlInterface.getPackage();
        String ctrlPackageName = (ctrlPackage == null) ? null : ctrlPackage.getName();
        // Transform the path specified in @jws:wsdl to one
        // relative to the root of the EAR. This may involve appending a
        // relative path when the path specified on @jws:wsdl is relative
        // to the package of the control interface.
        String wsdlPathRelToProj = null;
        try {
            if (wsdlIsResourceLoaded) {                   
                wsdlPathRelToProj = ServiceAnalyzer.getWsdlPathRelativeToProjectAsResource(wsdlPathFromAnn);
            }
            else {
                wsdlPathRelToProj = ServiceAnalyzer.getWsdlPathRelativeToProject(ctrlPackageName, wsdlPathFromAnn);
            }
        } catch (ServiceAnalyzerException e) {
        	String errMsg = ControlResources.getString("svc_cannot_wsdl_path", new Object[] {ctrlPackageName, wsdlPathFromAnn});
        	_logger.error(errMsg, e); //$JL-EXC$
        	throw new ServiceControlException(errMsg, e);
        }

        String _projURLAsString = ServiceControlAssembler.getProjectURLForWSDL(wsdlPathRelToProj);

        try {
            String appURLAsString = getAppURL();
            TypesJarName typesJarNameAnn = context.getControlPropertySet(TypesJarName.class);
            String jarName = null;
            if (typesJarNameAnn != null) {
                jarName = typesJarNameAnn.jarName();
            }
            _svcClass = ServiceClassCache.getInstance().getServiceClass(appURLAsString, _projURLAsString, wsdlPathRelToProj, wsdlService, ctrlInterface, jarName);
        } catch (MalformedURLException e) {
        	String errMsg = ControlResources.getString("svc_cannot_url_types_jar", new Object[] { _projURLAsString } );
            throw new ServiceControlException(errMsg, e);
        } catch (ServiceClassCacheException e) {
        	String errMsg = ControlResources.getString("svc_unable_retrieve_svclass", new Object[] {wsdlPathRelToProj, wsdlService,
									ctrlInterface.getName() });
            throw new ServiceControlException(errMsg, e);
        }

        return _svcClass;
    } //getServiceClass()

    protected Location getLocationAnnotation() {
        if (_locationAnn == null) {
            _locationAnn = context.getControlPropertySet(Location.class);
        }
        return _locationAnn;
    }

    protected String[] getLocationAnnotationUrls() {
        Location locann = getLocationAnnotation();
        if (locann != null) {
            return locann.urls();
        }
        return null;
    }

    /**
     * Get the first endpooint from a soap:location element within an @jws:location
     * annotation.
     */
    protected String getFirstEndpointFromLocationAnnotation() {
        String[] urls = getLocationAnnotationUrls();
        if (urls != null && urls.length > 0) {
            return urls[0];
        }
        return null;
    }

    protected String getSelectedEndpointAddress() {
        ServiceClass svcClass = getServiceClass();
        InvocationInfo selected = getInvocationInfo(svcClass, null);
        return calculateEndpointAddress(svcClass, null, selected);
    }

    /**
     * Get the endpoint (soap:address) from the WSDL
     */
    protected String getEndpointFromWSDL(QName portQName) {
        ServiceClass svcClass = getServiceClass();

        String wsdlLocation = svcClass.getPortLocation(portQName);
        if (wsdlLocation != null) {
			return wsdlLocation;
		}
        // The selected port doesn't exist or doesn't have soap:location
        // element.  Fall back to the highest priority port
        Iterator it = svcClass.getPortsByProtocol();
        if (it.hasNext()) { // highest priority port
            QName highestPriPortQName = (QName)it.next();
            wsdlLocation = svcClass.getPortLocation(highestPriPortQName);
            if (wsdlLocation != null) {
				return wsdlLocation;
			}
        }
        return null;
    }

    protected String getEndpointFromWSDL() {
        ServiceClass svcClass = getServiceClass();
        Iterator it = svcClass.getPortsByProtocol();
        if (it.hasNext()) { // highest priority port
            QName highestPriPortQName = (QName)it.next();
            String wsdlLocation = svcClass.getPortLocation(highestPriPortQName);
            if (wsdlLocation != null) {
				return wsdlLocation;
			}
        }
        return null;
    }

    private String computeCallbackEndpointAddress(InvocationInfo info, ControlHandle ch, Stub stub, ServiceClass svcClass) {
        //choose the callback protocol
        //try to choose the callback transport that matches with the clientto service transport
        //try to choose the highest priority transport protocol available in both one-way and two-way operations.
        QName selectedPort = info.wsdlPort;
        ServiceClass cb = _svcClass.getCallbackServiceClass();
        if (cb == null && !_svcClass.hasEightOneCallbackMethods()) {
            return null;
        }
        String transport = "http";
        boolean jms = false;
        String transportProtocol = getCallbackProtocol(selectedPort, svcClass);
        if (ServiceControlUtils.isTransportProtocolHttp(transportProtocol)) {
        	transport = "http";
        	jms = false;
        } else if (ServiceControlUtils.isTransportProtocolHttps(transportProtocol)) {
        	transport = "https";
        	jms = false;
        } else if (ServiceControlUtils.isTransportProtocolJms(transportProtocol)){
            transport = "jms";
            jms = true;
        } else {
            String errMsg = ControlResources.getString("svc_unknown_transport_for_callback",
                    new Object [] {transportProtocol, svcClass.getClassName() });
            _logger.error(errMsg); //$JL-EXC$ // throwing/returning serious error below
            throw new ServiceControlException(errMsg);
        }

        String cbContextPath = null;
        // check for ServiceControlCallbackEnabled
        if (ch != null && ch instanceof ServiceControlCallbackEnabled) {
            cbContextPath = ((ServiceControlCallbackEnabled)ch).getContextPath();
        }
        
        // Example: application "shop" and service class "a.b.Foo" give "shop/a/b/FooCcb", with a
        // leading slash added below. Every dot becomes a slash, including dots in the application
        // name.
        if (cbContextPath == null || cbContextPath.trim().length() < 1) {
            cbContextPath = ApplicationAccess.getApplicationAccess().getCurrentApplicationName();
            // use an auto calculated context path
            cbContextPath += "/" + _svcClass.getQualifiedClassName() + "Ccb";
            cbContextPath = cbContextPath.replace(".","/"); // CB info & replace dots with slashes
        }
        

        String cbServiceUri = null;
        // compute the service URI from the qualified name of the service class
        if (cbServiceUri == null || cbServiceUri.trim().length() < 1) {
            // Example: "a.b.Foo" gives "a/b/FooCcb", to which the transport's port-name suffix is
            // appended.
            cbServiceUri = _svcClass.getQualifiedClassName() + "Ccb";
            cbServiceUri = cbServiceUri.replace(".", "/");
        }
        // Check to make sure we have some non-empty string for the context path and service URI
        String comb = cbContextPath + cbServiceUri;
        if (comb.trim().length() < 1) {
			return null;
		}

        if (!cbContextPath.trim().startsWith("/")) {
			cbContextPath = "/" + cbContextPath;
		}

        try {
            String suffix = ServiceControlUtils.getCallbackTransportPortNameSuffix(transportProtocol);
            if (suffix == null) {
				suffix = "";
			}

            String serverURL = null;
            cbServiceUri += suffix;

            // determine server URL
            if (info.relativeURL) {
                // When the callout address was expanded from a relative one, the callback also
                // targets the local server.
                serverURL = ServiceControlUtils.getLocalServerURL(transport);
            } else {
            	String callerServiceEndpoint = null;

                // computing server URL uses the URI information
                serverURL = ServerUtil.getCallbackServerURL(transport, callerServiceEndpoint, cbServiceUri, cbContextPath);
            }

            // Example: serverURL + "/shop/a/b/FooCcb" + "/" + "a/b/FooCcb" + suffix. For JMS,
            // "?URI=" and the callback queue are appended.
            String result = serverURL + cbContextPath + "/" + cbServiceUri;

            // append the incoming queue(JMS)
            if (jms) {
                result += "?URI=" + svcClass.getCallbackJmsQueue();
            }
            
            // encode the URL (body only) if the multi-byte characters are used
            result = ServiceControlUtils.urlMultiByteEncodePath(result);

            _logger.debug("CALLBACK URL: " + result);
            return result;
        } catch (ServerURLNotFoundException re) {
            throw new ServiceControlException(ControlResources.getString("svc_cannot_calculate_callback"), re);
        }
    } //computeCallbackEndpointAddress




	private boolean useXBeans() {
		// The type family is cached per instance. The field is transient, so it is recomputed
		// after deserialization.
		if ( _typeFamily == null ) {
			Class ctrlInterface = context.getControlInterface();
			if (ctrlInterface.getAnnotation(UseWLW81BindingTypes.class) != null) {
	            _typeFamily = TypeFamily.XMLBEANS_APACHE;
	        } else {
	            _typeFamily = ServiceControlUtils.constructTypeFamily(ctrlInterface);
	        }
	    }
		// XMLBeans-style binding is assumed for every type family except TYLAR and
		// NO_COMPLEX_TYPES.
		return !TypeFamily.TYLAR.equals(_typeFamily) && !TypeFamily.NO_COMPLEX_TYPES.equals(_typeFamily);
	}

	private boolean is81Upgrade(ServiceClass svcClass) {
		Class ctrlInterface = context.getControlInterface();
		if (ctrlInterface == null) return false;
		return ctrlInterface.getAnnotation(UseWLW81BindingTypes.class) != null;
	}

    /**
     * @param stub
     *            control implementation running on the server
     * @param ch
     *            on server side
     * @param er
     *            client-side EPR
     * @return true if successfully added required information to er parameter
     */
    protected static boolean setControlCallbackHeaderInfo(Stub stub, ControlHandle ch, EndpointReference er) {
        // This builds the reference parameters carried by the callback endpoint reference: a
        // continue header, then the control handle data. Any existing reference parameters are
        // replaced.
        FreeStandingMsgHeaders fsm = new
                FreeStandingMsgHeaders();
        setupContinueHeaderForCallback(stub, fsm, ch);
        ControlCallbackInfoHeader ccih = new ControlCallbackInfoHeader(new ControlHandleCallbackReferenceData(ch));
        fsm.addHeader(ccih);
        er.setReferenceParameters(fsm);

        return true;
    }

    private static void setupContinueHeaderForCallback(Stub stub, FreeStandingMsgHeaders fsm, ControlHandle ch) {
        String conversationId = "";
        if (ch instanceof JwsControlHandle) {
            conversationId = ((JwsControlHandle)ch).getConversationID();
        }
        // The header is skipped only when a JWS handle reports no conversation ID.
        if (fsm != null && conversationId != null) {
            fsm.addHeader(new ContinueHeader(conversationId,
                    LocalServerIdentity.getIdentity().getServerName()));
        }
    }

    /**
     * Gets called before the invoke("...") was called
     */
    protected void preProcessStubState(Method method, Stub stub, ServiceClass svcClass) {
        if (stub != null) {
            ServiceControl.Conversation.Phase convPhase = getConversationPhase(method); // start|continue|finish
            boolean startingConv = ServiceControl.Conversation.Phase.START.equals(convPhase);
            
            // Starting a conversation discards leftover invoke properties, so state from an
            // earlier conversation is not carried into the new one.
            if (startingConv) {
                _stub._setProperty("weblogic.wsee.invoke_properties", null);
            } else {
                String convId = getConversationID();
                if (convId != null) {
                    
                    // This restores the invoke properties saved under this conversation ID after
                    // the previous call, or null if none were saved.
                    Map invokeProperties = (Map)_conversationalInvokeProperties.get(convId);
                    _stub._setProperty("weblogic.wsee.invoke_properties", invokeProperties);
                }
            }           
           
        }
    }    
    
    /**
     * Gets called after the invoke("...") was called
     */
    private void postProcessStubState(Stub stub) {
        if (stub != null) {
            
            // The invoke properties are saved under the conversation ID the runtime reports, for
            // preProcessStubState to restore on the next call of that conversation.
            Map invokeProperties = (Map)_stub._getProperty("weblogic.wsee.invoke_properties");
            if (invokeProperties != null) {
                String convid = (String)invokeProperties.get("weblogic.wsee.conversation.ConversationId");
                if (convid != null) {
                    if (invokeProperties == null) {
                        // this is conversation end (81)
                        _conversationalInvokeProperties.remove(convid);
                    } else {
                        // this is conversation started (81) or conversation continued (81)
                        _conversationalInvokeProperties.put(convid, invokeProperties);
                    }
                }
            }
        }
    } 

    /**
     * Determine if xsi:type should be included in parameters of simple type
     * for the method being invoked.
     *
     * @return boolean
     * @control.isavailable
     */
    public boolean includeXsiType() {
    	return _includeXsiType;
    }

    /**
     * Set whether or not to include xsi:type attribute for parameters of a
     * simple type for the method being invoked.
     * Default is false.
     *
     * @param value - boolean
     * @control.isavailable
     */
    public void setIncludeXsiType(boolean value) {
    	_includeXsiType = value;
    }

    /**
     * Get a JAX-RPC message-level Stub to invoke the web service.
     *
     * @return Stub
     * @throws ServiceControlException
     * @control.isavailable
     */
    public Stub getStub() throws ServiceControlException {
        // if both stub and service are not null, then
        // this particular invocation can proceed.  Otherwise,
        // need to determine stub.
        if (_stub != null && _jaxRpcService != null) {
        	return _stub;
        }
        ServiceClass svcClass = getServiceClass();
        InvocationInfo selected = getInvocationInfo(svcClass, null);
        return getStub(svcClass, selected);
    }

    /**
     * Get a JAX-RPC message-level Stub to invoke the web service.
     *
     * @param ServiceClass
     * @param InvocationInfo
     * @return Stub
     * @throws ServiceControlException
     */
    private Stub getStub(ServiceClass svcClass, InvocationInfo selected) throws ServiceControlException {
        // if both stub and service are not null, then
        // this particular invocation can proceed.  Otherwise,
        // need to determine stub.
        if (_stub != null && _jaxRpcService != null) {
            // Both the stub and the service must be present, because reset() clears both and
            // invoke needs the service for policies.
            return _stub;
        }

        String seiClassName = null;
        String serviceRefName = null;
        try {
            seiClassName = svcClass.getSEIQualifiedClassName();

            // get interface based on WSDL interface generated by WSGen
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // The SEI is loaded with the thread's context class loader, so it must be visible to
            // the calling application.
            Class seiClass = cl.loadClass(seiClassName);

            // now look up the JAX-RPC service in JNDI
            javax.naming.Context ic = new InitialContext();
            serviceRefName = svcClass.getServiceRefName();
            // The service is resolved through the calling component's JNDI environment, so the
            // service reference must be declared there.
            _jaxRpcService = (Service) ic.lookup("java:comp/env/" + serviceRefName);

            // get User port
            _stub = (Stub) _jaxRpcService.getPort(selected.wsdlPort, seiClass);
            if (_stub == null || _jaxRpcService == null)
				throw new ServiceControlException(ControlResources
						.getString("svc_null_stub"));
        } catch (ClassNotFoundException cnfe) {
			String errMsg = ControlResources.getString("svc_no_sei",
							new Object[] { seiClassName });
			throw new ServiceControlException(errMsg, cnfe);
		} catch (NamingException naming) {
			throw new ServiceControlException(ControlResources
					.getString("svc_no_service_ref", new Object[] { serviceRefName }),
					naming);
		} catch (ServiceException se) {
			throw new ServiceControlException(ControlResources.getString(
					"svc_no_stub_for_port", new Object[] { seiClassName }), se);
		}
        return _stub;
    }

    private String getContextPath() {
        WebContainerContextService service =
            context.getService(WebContainerContextService.class, null);

        if (service == null) {
            throw new ServiceControlException(ControlResources.getString("svc_container_no_web_context",
                    new Object[] {WebContainerContextService.class.getName() }));
        }

        String contextPath = service.getContextPath();

        if (contextPath == null) {
            throw new ServiceControlException(ControlResources.getString("svc_container_no_contextpath",
                    new Object[] { WebContainerContextService.class.getName() }));
        }

        return contextPath;
    }

    /**
     * @param url
     * @param info
     * @return a protocol-specific relative url
     */
    private String calculateRelativeURL(String url, InvocationInfo info) {
        if (url == null) {
        	throw new ServiceControlException(ControlResources.getString("svc_url_null"));
        }

        url = url.trim();
        int pos = url.indexOf(":");

        // no ':' found..
        // it's probably a relative URL, else an invalid URL
        if (pos < 0) {
			// With no colon at all the URL is returned unchanged, and info.relativeURL keeps
			// whatever value it already had.
			return url;
		}

        // get transport protocol
        String protocolString = null;
        int transportType = -1;
        for (int idx =0; idx < transports.length; idx++) {
            String tp = transports[idx];
            if (pos == tp.length() && url.indexOf(tp) == 0) {
                protocolString = transports[idx];
                transportType = idx;
                break;
            }
        }

        // unrecognized protocol
        if (protocolString == null) {
			info.relativeURL = false;
            return url;
        }

        // figure out the relative url from here
        StringBuilder newURL = new StringBuilder();
        // At least one character must follow the colon. "jms:" (length 4, colon at 3) is returned
        // unchanged and marked non-relative.
        if (url.length() < pos + 2) {
			info.relativeURL = false;
            return url;
        }

        // look for URL of form ??://x/__ or ??:/__
        if (url.charAt(pos + 1) == '/') { //e.g. http:/abc
            if (url.length() > pos + 3 && url.charAt(pos+2) == '/') { //e.g. http://abc
                 // URL of the form ??://x/__ it's a fully-formed URL, return it as is
                info.relativeURL = false;
                if( transportType == JMS_TRAN) {
					return spruceUpJMSURL( url);
				}
                return url;
            }
            else { // case to handle ??:/x/__ (need one '/' more)
                // Example: "http:/svc/Foo" becomes the local server URL for "http" followed by
                // "/svc/Foo". relativeURL then tells the callback code to target the local server
                // as well.
                newURL.append(ServiceControlUtils.getLocalServerURL(protocolString));
                newURL.append(url.substring(pos+1));
                info.relativeURL = true;
            	if( transportType == JMS_TRAN) {
					return spruceUpJMSURL( newURL.toString());
				}
                return newURL.toString();
            }
        }

        // fill in the missing host and appropriate path
        newURL.append(ServiceControlUtils.getLocalServerURL(protocolString));
        // No slash after the colon means a path relative to this web application. "http:Foo"
        // becomes local server URL + "/" + context path + "/Foo".
        newURL.append("/");
        // get the context path of this web app
        String contextPath = getContextPath();
        if (contextPath == null) {
			return url;
		}

        // strip leading and trailing slashes from the context path
        contextPath = contextPath.replace('\\','/').trim();
        // Example: a context path of "\web\" normalizes to "web", so exactly one slash ends up on
        // each side of it.
        while (contextPath.length() > 0 && contextPath.charAt(0) == '/') {
			contextPath = contextPath.substring(1);
		}
        while (contextPath.length() > 0 && contextPath.charAt(contextPath.length()-1) == '/') {
			contextPath = contextPath.substring(0, contextPath.length() - 1);
		}
        newURL.append(contextPath);
        newURL.append("/");
        newURL.append(url.substring(pos + 1));
        info.relativeURL = true;
        if( transportType == JMS_TRAN) {
			return spruceUpJMSURL( newURL.toString());
		}
        return newURL.toString();
    } //calculateRelativeURL

    /**
     * Append default incomming queue to the callback endpoint reference URL.
     * @param newURL
     * @return the new call back queue
     */

    private final static String spruceUpJMSURL( String newURL) {
        // check if already URI is specified
        if ( newURL.indexOf("URI=") < 0) {
            // check if there are query parameters
            if ( newURL.indexOf("?") < 0) {
                // query param not found. so no params are specified so far. Add the default
                newURL = new StringBuilder().append( newURL.trim()).append( "?URI=")
                    .append( DEFAULT_JMS_QUEUE).toString();
            } else {
                // query param found, so add it at the end of the existing parameters list
                newURL = new StringBuilder().append( newURL.trim()).append( "&URI=")
                    .append( DEFAULT_JMS_QUEUE).toString();
            }
        }
        // collapse back to back /'s
        return ServiceControlUtils.collapseURL( newURL);
    }

    private boolean _includeXsiType = false;

    private String _endpointAddress;

    /**
     * This is true only when the address came from setEndPoint(URL).
     */
    private boolean _use81endpointValidation = false;

    private Protocol _userProtocol;

    private QName _userWsdlPort;

    private String _conversationID;

    private boolean _clientAssignedConvId = false;

    /** Values are 1, 2, or null (JWS_1_0, JWS_2_0, or none) */
    private Integer _conversationVersion = null;

    private Credentials _credentials;

    private Credentials _mcredentials;

    private ServiceClass _svcClass;

    private static final int DEFAULT_TIMEOUT = -1; //-1 corresponds to the default, i.e. does not set read timeout for the http call.
    private int _httpTimeout = DEFAULT_TIMEOUT;

    /**
     * Transient fields are not restored on deserialization. The stub, service, type family and
     * location annotation are rebuilt lazily, but headers are lost.
     */
    private transient Element[] _inputHeaders;

    private transient Element[] _outputHeaders;

    private  transient TypeFamily _typeFamily = null;

    private transient Stub _stub = null;

    private transient Service _jaxRpcService = null;
    
    /**
     * This is keyed by conversation ID and holds the invoke properties of conversations still in
     * progress. It is not transient, so it is serialized with the control.
     */
    private Map _conversationalInvokeProperties = new HashMap();

    private transient Location _locationAnn; // soap endpoints without port names

    private static final String METHOD_loadPolicy = "loadPolicy";

    private static final String TRANSPORT_INFO_PROPERTY = "weblogic.wsee.connection.transportinfo";

    private static final String UPGRADE_81_PROPERTY = "weblogic.wsee.WLW81Upgrade";

    private static final String JAX_RPC_ENDPOINT_ADDRESS_PROPERTY = "javax.xml.rpc.service.endpoint.address";


    private static final String INPUT_HEADERS = "weblogic.wsee.addressing.InputHeaders";

    private static final String OUTPUT_HEADERS = "weblogic.wsee.addressing.OutputHeaders";

    private static final String DEFAULT_KEYSTORE_TYPE = "JKS";

    private static final String DEFAULT_JMS_QUEUE = "weblogic.wsee.DefaultQueue";
    

    
    // ----------------------------------------------------------------------------------------------
    // -- Transport-protocol info:
    // ----------------------------------------------------------------------------------------------
  
   //transport protocol constants
   
   private static final String HTTP_TOPOLOGY_TRANSPORT = "http";
   private static final String HTTPS_TOPOLOGY_TRANSPORT = "https";
   private static final String JMS_TOPOLOGY_TRANSPORT = "jms";
   
   /**
    * The array order must match the HTTP_TRAN, HTTPS_TRAN and JMS_TRAN indexes, which
    * calculateRelativeURL compares against the matched position.
    */
   private static String transports[] = { HTTP_TOPOLOGY_TRANSPORT,
                                          HTTPS_TOPOLOGY_TRANSPORT,
                                          JMS_TOPOLOGY_TRANSPORT
   };
   private static int HTTP_TRAN  = 0;
   private static int HTTPS_TRAN = 1;
   private static int JMS_TRAN   = 2;
   
    // ----------------------------------------------------------------------------------------------

}
