/*
 * Tests the service-control call path against an in-process HTTP server. The server records the
 * Authorization header, request body and raw path of each call to /hello, and answers every call
 * with the one fixed SOAP envelope. Static volatile fields carry what the server saw back to the
 * test thread, and delay lets a test slow the answer. Nested control interfaces, each beside a
 * matching Remote interface, cover a missing location, policies, conversations and handler chains.
 * Bean drives any of them through Extensible.invoke. start must run first, since it picks the
 * port, builds address and binds the WSDL service the controls look up.
 */
package svc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import com.bea.control.ServiceControl;
import com.bea.control.ServiceControlBean;
import com.bea.control.ServiceControlException;
import com.bea.control.servicecontrol.util.ServiceAnalyzer;
import com.bea.control.servicecontrol.util.ServiceClass;
import com.bea.control.servicecontrol.util.ServiceClassCache;
import com.bea.control.servicecontrol.util.memento.ServiceClassMementoUtil;
import com.sun.net.httpserver.HttpServer;
import container.JaxRpcService;
import org.apache.beehive.controls.api.ControlException;
import org.apache.beehive.controls.api.bean.Extensible;
import org.apache.beehive.controls.api.properties.PropertyMap;
import org.apache.beehive.controls.runtime.assembly.ModuleAssembler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import weblogic.wsee.jws.Protocol;

/** The rules the call rests on, against a recording SOAP server that answers hello with "hi" and a header. */
class ServiceControlRulesTest {
    /**
     * The reply has one trace header in urn:trace, which the input-header check reads back, and a
     * helloResponse whose return element holds the encoded bytes hello yields. Its UTF-8 byte
     * length is sent as the content length.
     */
    static final String ANSWER = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Header>"
        + "<t:trace xmlns:t=\"urn:trace\">t1</t:trace></S:Header><S:Body><b:helloResponse xmlns:b=\"http://bong/\">"
        + "<return>aGk=</return></b:helloResponse></S:Body></S:Envelope>";
    /**
     * Bound to port 0, so the system picks a free port; address is built from the port actually
     * bound.
     */
    static HttpServer server;
    static String address;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile. Each
     * field keeps only the latest request, so a test reads it right after its own call.
     */
    static volatile String authorization;
    static volatile String request;
    static volatile String path;
    /**
     * Milliseconds the handler sleeps before answering. It is zero unless a test sets it, and the
     * timeout test resets it in finally.
     */
    static volatile int delay;

    /** Without @Location; its goodbye is no operation of the WSDL. */
    @ServiceControl.WSDL(path = "HelloWebService.wsdl")
    public interface UnplacedControl extends ServiceControl {
        /**
         * Serves two tests: with no endpoint and no LocationUrlsKey the call fails, and with
         * LocationUrlsKey set it reaches the server.
         */
        byte[] hello(String arg0);
        void goodbye();
    }

    /**
     * Same hello signature as the control, but declaring RemoteException as a java.rmi.Remote
     * interface requires.
     */
    public interface UnplacedControlSEI extends java.rmi.Remote {
        byte[] hello(String arg0) throws java.rmi.RemoteException;
    }

    /** Its interface has an empty policy list; its hello names a policy file that does not exist. */
    @ServiceControl.WSDL(path = "HelloWebService.wsdl")
    @ServiceControl.Policies({})
    public interface PolicedControl extends ServiceControl {
        // The call must load this method-level list. The test expects the failure as a
        // ControlException naming missing-policy.xml, carried as the cause of a RuntimeException.
        @ServiceControl.Policies(@ServiceControl.Policy(uri = "missing-policy.xml"))
        byte[] hello(String arg0);
    }

    public interface PolicedControlSEI extends java.rmi.Remote {
        byte[] hello(String arg0) throws java.rmi.RemoteException;
    }

    public interface NoWsdlControl extends ServiceControl {
        byte[] hello(String arg0);
    }

    /** A conversation of three calls, each to hello. */
    @ServiceControl.WSDL(path = "HelloWebService.wsdl")
    public interface TalkControl extends ServiceControl {
        /**
         * All three methods map to the one hello operation through EndpointMethodName and differ
         * only in phase. open starts the conversation, more continues it and close finishes it.
         */
        @ServiceControl.EndpointMethodName("hello")
        @ServiceControl.Conversation(phase = ServiceControl.Conversation.Phase.START)
        byte[] open(String arg0);

        @ServiceControl.EndpointMethodName("hello")
        @ServiceControl.Conversation(phase = ServiceControl.Conversation.Phase.CONTINUE)
        byte[] more(String arg0);

        @ServiceControl.EndpointMethodName("hello")
        @ServiceControl.Conversation(phase = ServiceControl.Conversation.Phase.FINISH)
        byte[] close(String arg0);
    }

    public interface TalkControlSEI extends java.rmi.Remote {
        byte[] hello(String arg0) throws java.rmi.RemoteException;
    }

    /** Its handler chain, stamp in svc/handlers.xml, is StampHandler. */
    @ServiceControl.WSDL(path = "HelloWebService.wsdl")
    @ServiceControl.Handler(file = "svc/handlers.xml", operation = "stamp")
    public interface HandledControl extends ServiceControl {
        byte[] hello(String arg0);
    }

    public interface HandledControlSEI extends java.rmi.Remote {
        byte[] hello(String arg0) throws java.rmi.RemoteException;
    }

    /** Adds to each request the header its configuration names, holding its init-param stamp. */
    public static class StampHandler extends GenericHandler {
        /**
         * Set by init before any request. Both getHeaders and handleRequest read it, so init must
         * come first.
         */
        HandlerInfo info;

        public void init(HandlerInfo info) {
            this.info = info;
        }

        public QName[] getHeaders() {
            return info.getHeaders();
        }

        public boolean handleRequest(MessageContext context) {
            try {
                SOAPEnvelope envelope = ((SOAPMessageContext) context).getMessage().getSOAPPart().getEnvelope();
                // Only the first configured header QName is used; a chain configured with no
                // headers would fail here on the array index.
                QName header = info.getHeaders()[0];
                // The element takes the header's local name and namespace with prefix h, and its
                // text is the stamp init-param. The handler test expects urn:stamp and s-7 in the
                // request body.
                envelope.getHeader().addHeaderElement(envelope.createName(header.getLocalPart(), "h", header.getNamespaceURI()))
                    .addTextNode((String) info.getHandlerConfig().get("stamp"));
            } catch (SOAPException e) {
                // SOAPException is checked, so it is wrapped in the unchecked JAXRPCException a
                // handler method may throw.
                throw new JAXRPCException(e);
            }
            // Returning true lets the chain go on and the call proceed.
            return true;
        }
    }

    /** A bean for any of the controls; each call goes to Extensible.invoke as in a generated bean. */
    static class Bean extends ServiceControlBean {
        /**
         * The control interface whose methods call searches by name.
         */
        final Class<?> intf;

        Bean(Class<?> intf, PropertyMap props) {
            // The first two arguments go up as null; props may be null too, as most tests pass.
            super(null, null, props, intf);
            this.intf = intf;
        }

        Object call(String name, Object... args) throws Throwable {
            // Matches by name alone and takes the first hit from getMethods, so overloads are not
            // told apart; each control here has one method per name.
            for (java.lang.reflect.Method m : intf.getMethods()) {
                if (m.getName().equals(name)) {
                    // ensureControl gives the implementation instance, and preInvoke runs before
                    // invoke, in the order a generated bean method uses.
                    Extensible target = (Extensible) ensureControl();
                    preInvoke(m, args);
                    return target.invoke(m, args);
                }
            }
            // A name the interface lacks ends as NoSuchMethodException, not as a control error.
            throw new NoSuchMethodException(name);
        }

        /**
         * Returns a new empty map on each call, so nothing put in it is kept for a later call.
         */
        protected Map getPropertyMapCache() {
            return new HashMap();
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Port 0 and backlog 0 leave both choices to the system.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Each exchange records its data before sleeping delay milliseconds, so a timed-out call
        // has still recorded what it sent.
        server.createContext("/hello", exchange -> {
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getRawPath keeps escapes such as %20, which the path check compares against.
            path = exchange.getRequestURI().getRawPath();
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Interruption is rethrown as IOException, the only checked exception the handler
                // may throw.
                throw new IOException(e);
            }
            byte[] answer = ANSWER.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            // Passing the exact byte length makes the reply fixed-length rather than chunked.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        address = "http://localhost:" + server.getAddress().getPort() + "/hello";
        URL wsdl = ServiceControlRulesTest.class.getResource("HelloWebService.wsdl");
        QName service = new QName("http://bong/", "HelloWebServiceService");
        // The names are service/ plus the package and the binary class name, $ included;
        // TalkControl is bound in its own test instead.
        JaxRpcService.bind("service/svc_HelloControl", wsdl, service);
        JaxRpcService.bind("service/svc_ServiceControlRulesTest$UnplacedControl", wsdl, service);
        JaxRpcService.bind("service/svc_ServiceControlRulesTest$PolicedControl", wsdl, service);
    }

    @AfterAll
    static void stop() {
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Each test takes a new bean aimed at the recording server, so settings made in one test do
     * not reach another.
     */
    static HelloControlBean hello() {
        HelloControlBean bean = new HelloControlBean();
        bean.setEndpointAddress(address);
        return bean;
    }

    @Test
    void userNamePasswordHeadersAndTimeoutReachTheCall() throws Exception {
        HelloControlBean bean = hello();
        // Username and password reach the server as a Basic Authorization header: the Base64 of
        // user, colon, password.
        bean.setUsername("ann");
        bean.setPassword("secret");
        // An output header element in urn:out with text x1; the request body must then contain
        // both.
        Element header = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElementNS("urn:out", "o:tag");
        header.setTextContent("x1");
        bean.setOutputHeaders(new Element[] {header});
        assertEquals("hi", new String(bean.hello("world"), StandardCharsets.UTF_8));
        assertEquals("Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes()), authorization);
        assertTrue(request.contains("urn:out") && request.contains("x1"), request);
        // Input headers come from the reply's Header, so the first is trace from ANSWER.
        assertEquals("trace", bean.getInputHeaders()[0].getLocalName());

        // The endpoint path has a raw space and an already encoded %20. The server sees
        // /hello/a%20b/c%20d, so the space is encoded and the existing escape is not encoded
        // twice.
        bean.setEndpointAddress(address + "/a b/c%20d");
        bean.hello("world");
        assertEquals("/hello/a%20b/c%20d", path);

        // A 200 ms timeout against a 1500 ms delay makes the call fail as a RuntimeException whose
        // cause is a RemoteException.
        bean.setTimeout(200);
        delay = 1500;
        try {
            RuntimeException e = assertThrows(RuntimeException.class, () -> bean.hello("late"));
            assertTrue(e.getCause() instanceof java.rmi.RemoteException, String.valueOf(e.getCause()));
        } finally {
            // Reset even when the assertion fails, or every later call would wait 1.5 seconds.
            delay = 0;
        }
    }

    @Test
    void theFirstLocationThatFitsTheProtocolIsCalledWhenNoEndpointIsSet() throws Throwable {
        PropertyMap props = new PropertyMap();
        // The jms location comes first and is passed over. The HTTP address is the first that fits
        // the protocol, so the request reaches the server.
        props.setProperty(ServiceControlBean.LocationUrlsKey, new String[] {"jms://localhost/queue", address});
        // Cleared so that a non-null value shows this call, not an earlier test, reached the
        // server.
        request = null;
        assertNotNull(new Bean(UnplacedControl.class, props).call("hello", "x"));
        assertNotNull(request);
    }

    @Test
    void portAndProtocolChoicesAreChecked() throws Exception {
        HelloControlBean bean = hello();
        // With HTTP_SOAP a stub is returned; switching to JMS_SOAP makes the next call fail with a
        // message naming jms-soap.
        bean.setProtocol(Protocol.HTTP_SOAP);
        assertNotNull(bean.getStub(), "the port of the chosen protocol");
        bean.setProtocol(Protocol.JMS_SOAP);
        ServiceControlException e = assertThrows(ServiceControlException.class, () -> bean.hello("x"));
        assertTrue(e.getMessage().contains("jms-soap"), e.getMessage());

        HelloControlBean other = hello();
        // An unknown port QName fails with a message naming it. Setting HelloWebServicePort on the
        // same bean then calls through, so a failed choice leaves the bean usable.
        other.setWsdlPort(new QName("http://bong/", "NoSuchPort"));
        e = assertThrows(ServiceControlException.class, () -> other.hello("x"));
        assertTrue(e.getMessage().contains("NoSuchPort"), e.getMessage());
        other.setWsdlPort(new QName("http://bong/", "HelloWebServicePort"));
        assertEquals("hi", new String(other.hello("x"), StandardCharsets.UTF_8));
    }

    @Test
    void aConversationRunsWithTheIdTheRuntimeGives() throws Throwable {
        // TalkControl's binding is needed only by this test.
        JaxRpcService.bind("service/svc_ServiceControlRulesTest$TalkControl",
            ServiceControlRulesTest.class.getResource("HelloWebService.wsdl"), new QName("http://bong/", "HelloWebServiceService"));
        Bean bean = new Bean(TalkControl.class, null);
        bean.setEndpointAddress(address);
        bean.call("open", "a");
        // The id comes from the runtime after the START call. The CONTINUE call must carry it in
        // the request, and the FINISH call clears it.
        String id = bean.getConversationID();
        assertNotNull(id);
        bean.call("more", "b");
        assertTrue(request.contains(id), request);
        bean.call("close", "c");
        assertNull(bean.getConversationID());

        Bean unstarted = new Bean(TalkControl.class, null);
        unstarted.setEndpointAddress(address);
        // A CONTINUE call on a bean with no started conversation is refused.
        assertThrows(ServiceControlException.class, () -> unstarted.call("more", "b"));
    }

    @Test
    void theHandlersOfAnAssembledServiceRefRunOnEachCall(@TempDir File module) throws Throwable {
        // A minimal web.xml in a temp module is what the assembler works on; bindServiceRefs then
        // binds the service refs read from that same file.
        File webXml = new File(module, "WEB-INF/web.xml");
        webXml.getParentFile().mkdirs();
        Files.writeString(webXml.toPath(), "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\"/>");
        ModuleAssembler.assembleWebApp(module, module, webXml, HandledControl.class);
        JaxRpcService.bindServiceRefs(webXml, module);
        Bean bean = new Bean(HandledControl.class, null);
        bean.setEndpointAddress(address);
        bean.call("hello", "x");
        // The stamp header in urn:stamp with text s-7 shows StampHandler ran on this call.
        assertTrue(request.contains("urn:stamp") && request.contains(">s-7<"), request);
    }

    @Test
    void errorsNameWhatIsMissing() {
        // Each case uses a fresh Bean with null properties, so no endpoint or location is set.
        ServiceControlException e = assertThrows(ServiceControlException.class, () -> new Bean(UnplacedControl.class, null).call("goodbye"));
        assertTrue(e.getMessage().contains("goodbye") && e.getMessage().contains("no operation"), e.getMessage());
        // hello exists in the WSDL, but with no endpoint and no location the call fails for want
        // of @Location.
        e = assertThrows(ServiceControlException.class, () -> new Bean(UnplacedControl.class, null).call("hello", "x"));
        assertTrue(e.getMessage().contains("no @Location"), e.getMessage());
        e = assertThrows(ServiceControlException.class, () -> new Bean(NoWsdlControl.class, null).call("hello", "x"));
        assertTrue(e.getMessage().contains("WSDL"), e.getMessage());
        Bean policed = new Bean(PolicedControl.class, null);
        policed.setEndpointAddress(address);
        // The policy failure comes back as a RuntimeException whose cause is the ControlException
        // naming the file.
        Throwable p = assertThrows(RuntimeException.class, () -> policed.call("hello", "x")).getCause();
        assertTrue(p instanceof ControlException && p.getMessage().contains("missing-policy.xml"), String.valueOf(p));
    }

    @Test
    void theTypesJarOfAnApplicationInAFolderWithASpaceIsFound(@TempDir File dir) throws Exception {
        // File.toURL leaves the space in my app unescaped. The analyzer gets a URL string with a
        // raw space and must still return the jar's toURI, where the space is %20.
        File app = new File(dir, "my app");
        File jar = new File(app, "APP-INF/lib/types.jar");
        jar.getParentFile().mkdirs();
        // The jar exists on disk but is empty.
        jar.createNewFile();
        assertEquals(jar.toURI(), ServiceAnalyzer.constructTypesJarURI(app.toURL().toString(), "types.jar"));
    }

    @Test
    void theMementoRoundTripsAndANewerOneReplacesTheCachedClass(@TempDir File dir) throws Exception {
        // Two levels above the WSDL file, with a trailing slash: the root under which
        // svc/HelloWebService.wsdl is found.
        String wsdlDir = new File(ServiceControlRulesTest.class.getResource("HelloWebService.wsdl").toURI()).getParentFile().getParent() + "/";
        String proj = new File(wsdlDir).toURI().toString();
        ServiceClassCache cache = ServiceClassCache.getInstance();
        // Builds a ServiceClass from the WSDL with a null fourth argument. It is stored as a
        // memento file named for HelloControl and then loaded back.
        ServiceClass made = cache.getServiceClass(".", proj, "svc/HelloWebService.wsdl", null, HelloControl.class, null);
        File memento = new File(dir, ServiceClassMementoUtil.createResourceFileName(HelloControl.class));
        ServiceClassMementoUtil.storeServiceClass(made, memento.getPath());
        ServiceClass stored = ServiceClassMementoUtil.loadServiceClassFromFile(memento);
        // Class name, hello's operation name and the port location must survive the round trip.
        assertEquals(made.getQualifiedClassName(), stored.getQualifiedClassName());
        assertEquals(made.getServiceMethod("hello").getOperationName(), stored.getServiceMethod("hello").getOperationName());
        assertEquals(made.getPortLocation(new QName("http://bong/", "HelloWebServicePort")),
            stored.getPortLocation(new QName("http://bong/", "HelloWebServicePort")));

        ClassLoader before = Thread.currentThread().getContextClassLoader();
        // The temp directory goes on the context class loader so the memento there can be found,
        // and the old loader comes back in finally.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, before));
        try {
            // With the memento a minute in the past, two lookups give the same cached object. Once
            // its time is a minute ahead, the cache returns a different one.
            memento.setLastModified(System.currentTimeMillis() - 60000);
            ServiceClass first = cache.getServiceClass(".", proj, "svc/HelloWebService.wsdl", "x", HelloControl.class, null);
            assertSame(first, cache.getServiceClass(".", proj, "svc/HelloWebService.wsdl", "x", HelloControl.class, null));
            Files.setLastModifiedTime(memento.toPath(), java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 60000));
            assertNotSame(first, cache.getServiceClass(".", proj, "svc/HelloWebService.wsdl", "x", HelloControl.class, null));
        } finally {
            Thread.currentThread().setContextClassLoader(before);
        }
    }
}
