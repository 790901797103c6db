/*
 * Runs Dog2JLeash end to end against a DogGatewayStub on a free local port, with the leash's own
 * callback server on a second free port at /DogApi. setUp builds a fresh gateway and leash for
 * each test, and tearDown stops both afterwards. Every message handed to the leash's listeners
 * lands in the received queue, which the tests poll to see what came back through updateStatus.
 * The tests cover the command round trip, session insertion by addSession, refusal to send before
 * connect, a taken callback port, XML-RPC faults, grammar validation and listener isolation.
 */
package it.melrotra.elite.domotics.dog2.dog2leash;

import static org.junit.Assert.*;

import it.melrotra.elite.domotics.dog2.dog2leash.wrapper.messages.Dog2XMLStateChangeNotificationMessage;
import it.melrotra.elite.stubs.doggateway.DogGatewayStub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.SAXException;

/** Dog2JLeash against the gateway stand-in (stubs/dog-gateway), callbacks on a free local port. */
public class Dog2JLeashTest {

	/**
	 * A command message asking device Lamp_1 to turn on; the gateway stub is expected to answer it
	 * with a state notification for Lamp_1 whose state is on, as the first test asserts.
	 */
	private static final String COMMAND = "<dogmessage xmlns=\"http://elite.melrotra.it/domotics/dog2/DogMessage\" id=\"m1\">"
			+ "<commandmessage><commanddevice><devices><device uri=\"Lamp_1\"/></devices>"
			+ "<command name=\"on\"/></commanddevice></commandmessage></dogmessage>";

	private DogGatewayStub gateway;
	private String gatewayUrl;
	private Dog2JLeash leash;
	/**
	 * Bounded to 10 entries; add throws IllegalStateException once the queue is full.
	 */
	private final BlockingQueue<String> received = new ArrayBlockingQueue<String>(10);

	@Before
	public void setUp() throws Exception {
		// Two separate ports: one for the gateway stub and one that the leash binds for the
		// gateway's callbacks, so the client URL must name that same callback port.
		int port = freePort();
		gateway = DogGatewayStub.start(port);
		gatewayUrl = "http://localhost:" + port + "/";
		leash = new Dog2JLeash();
		int callbackPort = freePort();
		leash.setPortNumber(callbackPort);
		leash.setClientUrl("http://localhost:" + callbackPort + "/DogApi");
		leash.addDog2MessageListener(m -> received.add(m));
	}

	@After
	public void tearDown() throws Exception {
		// Also runs after tests that never connected, such as the validate tests, so disconnect
		// must not throw when there is no session.
		leash.disconnect();
		gateway.stop();
	}

	@Test
	public void sentCommandComesBackAsStateNotificationThroughUpdateStatus() throws Exception {
		leash.connect(gatewayUrl);
		assertTrue(Dog2JLeash.validate(COMMAND));
		assertTrue(leash.sendMessage(COMMAND));
		// Waits up to 5 seconds for the callback; null means the gateway never reached
		// updateStatus.
		String xml = received.poll(5, TimeUnit.SECONDS);
		assertNotNull("no updateStatus callback", xml);
		Dog2XMLStateChangeNotificationMessage n = new Dog2XMLStateChangeNotificationMessage();
		n.parse(xml);
		assertEquals("Lamp_1", n.getDeviceURI());
		assertEquals("on", n.getStateValues().get("state"));
	}

	@Test
	public void disconnectEndsTheSession() throws Exception {
		leash.connect(gatewayUrl);
		assertTrue(leash.disconnect());
	}

	@Test
	public void sendBeforeConnectIsRefusedWithoutCallingTheGateway() throws Exception {
		// No connect has happened, so there is no session and sendMessage must return false.
		assertFalse(leash.sendMessage(COMMAND));
	}

	@Test
	public void autoAddSessionSendsTheSessionTheGatewayKnows() throws Exception {
		String session = leash.connect(gatewayUrl);
		// addSession inserts the id returned by connect as a session element, and the rewritten
		// message must still pass the grammar.
		String withSession = leash.addSession(COMMAND);
		assertTrue(withSession.contains("<session>" + session + "</session>"));
		assertTrue(Dog2JLeash.validate(withSession));
		// With auto-add on, sendMessage adds the session itself before sending the bare COMMAND.
		leash.setAutoAddSession(true);
		assertTrue(leash.sendMessage(COMMAND));
	}

	@Test
	public void addSessionUsesTheMessagePrefixAndKeepsAnExistingSession() throws Exception {
		leash.connect(gatewayUrl);
		// The message uses the d: prefix and already carries a session, so addSession keeps old
		// rather than the current id; once that element is removed, it adds a d:session holding
		// the current id.
		String prefixed = "<d:dogmessage xmlns:d=\"http://elite.melrotra.it/domotics/dog2/DogMessage\"><d:ok>x</d:ok>"
				+ "<d:session>old</d:session></d:dogmessage>";
		String out = leash.addSession(prefixed);
		assertTrue(out.contains("<d:session>old</d:session>"));
		assertFalse(out.contains(leash.getSessionID()));
		assertTrue(leash.addSession(prefixed.replace("<d:session>old</d:session>", "")).contains("<d:session>" + leash.getSessionID()));
	}

	@Test
	public void addSessionKeepsAccentedCharacters() throws Exception {
		leash.connect(gatewayUrl);
		// Checks that a non-ASCII character in an attribute survives the rewrite unchanged.
		assertTrue(leash.addSession(COMMAND.replace("Lamp_1", "Lampè_1")).contains("\"Lampè_1\""));
	}

	@Test(expected = IOException.class)
	public void connectFailsWhenTheCallbackPortIsTaken() throws Exception {
		// Binding the callback port first makes the leash's own server fail to bind, so connect
		// must throw IOException; try-with-resources closes the socket either way.
		try (ServerSocket taken = new ServerSocket(leash.getPortNumber())) {
			leash.connect(gatewayUrl);
		}
	}

	@Test
	public void callbackServerRefusesSerializedJavaObjects() throws Exception {
		leash.connect(gatewayUrl);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Builds an XML-RPC call to DogApi.updateStatus whose argument is a Java-serialized
		// String, Base64-encoded in the Apache XML-RPC extensions serializable form; the server
		// must answer with a fault, and no listener may see a message.
		new ObjectOutputStream(bytes).writeObject("<dogmessage/>");
		String call = "<methodCall xmlns:ex=\"http://ws.apache.org/xmlrpc/namespaces/extensions\"><methodName>DogApi.updateStatus"
				+ "</methodName><params><param><value><ex:serializable>" + Base64.getEncoder().encodeToString(bytes.toByteArray())
				+ "</ex:serializable></value></param></params></methodCall>";
		HttpURLConnection c = (HttpURLConnection) new URL(leash.getClientUrl()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(call.getBytes("UTF-8"));
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("<fault>"));
		// poll without a timeout returns at once, giving null when the queue is empty.
		assertNull(received.poll());
	}

	@Test
	public void validateRefusesAMessageOutsideTheGrammar() throws Exception {
		assertFalse(Dog2JLeash.validate(COMMAND.replace("commanddevice>", "commanddevic>")));
	}

	@Test(expected = SAXException.class)
	public void validateThrowsOnMalformedXml() throws Exception {
		Dog2JLeash.validate("<dogmessage><ok>");
	}

	@Test
	public void aFailingListenerDoesNotStopTheOthers() {
		// The throwing listener is added after the queueing one from setUp; updateStatus must
		// still return true, and the first listener must have received the message.
		leash.addDog2MessageListener(m -> { throw new IllegalStateException("listener fault"); });
		assertTrue(leash.updateStatus("<dogmessage/>"));
		assertEquals("<dogmessage/>", received.poll());
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed before returning so that
		// the caller can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
