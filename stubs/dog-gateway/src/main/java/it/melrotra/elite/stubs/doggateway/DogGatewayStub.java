/*
 * Serves the DogApi XML-RPC handler from one shared DogApi instance, so every call reads and
 * writes the same three maps of sessions, device states and schedule timers. handle parses each
 * incoming message, refuses all of them while no client is connected, and routes the rest to
 * command or schedule. Replies are built by newMessage, serialised once per broadcast, and posted
 * to each stored callback URL on a new thread.
 */
package it.melrotra.elite.stubs.doggateway;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.RequestProcessorFactoryFactory;
import org.apache.xmlrpc.webserver.WebServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * STAND-IN for the home gateway, for tests and local runs only: not the real gateway.
 * An XML-RPC server (handler "DogApi") serving the calls Dog2JLeash makes: connect(callbackUrl)
 * gives a session id, newDogXmlMessage(xml) answers whether the message was accepted,
 * disconnect(callbackUrl, session) ends the session. Replies go to every connected client's
 * DogApi.updateStatus: a command message sets the named devices' states and sends them back as a
 * state notification; a SCHEDULE message sends a data object for the named sensor every sampleTime
 * ms, with a value computed here, until a STOP message with the same name.
 * Port: argument, or system property doggateway.port (default 8080).
 */
public class DogGatewayStub {

	private static final String NS = "http://elite.melrotra.it/domotics/dog2/DogMessage";

	// session id -> client callback url
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	// device uri -> state name -> value
	private final Map<String, Map<String, String>> deviceStates = new ConcurrentHashMap<String, Map<String, String>>();
	// schedule name -> running job
	private final Map<String, Timer> schedules = new ConcurrentHashMap<String, Timer>();
	private WebServer webServer;

	/** Starts the stand-in on the given port and returns it. */
	public static DogGatewayStub start(int port) throws Exception {
		final DogGatewayStub stub = new DogGatewayStub();
		stub.webServer = new WebServer(port);
		PropertyHandlerMapping phm = new PropertyHandlerMapping();
		final DogApi api = stub.new DogApi();
		phm.setRequestProcessorFactoryFactory(new RequestProcessorFactoryFactory() {
			public RequestProcessorFactory getRequestProcessorFactory(@SuppressWarnings("rawtypes") Class c) {
				return new RequestProcessorFactory() {
					public Object getRequestProcessor(XmlRpcRequest request) {
						return api;
					}
				};
			}
		});
		phm.addHandler("DogApi", DogApi.class);
		stub.webServer.getXmlRpcServer().setHandlerMapping(phm);
		stub.webServer.start();
		return stub;
	}

	public void stop() {
		for (Timer t : schedules.values())
			t.cancel();
		schedules.clear();
		webServer.shutdown();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("doggateway.port", 8080);
		start(port);
		System.out.println("Gateway stand-in listening on http://localhost:" + port + "/ (handler DogApi)");
	}

	/** The remote methods, as Dog2JLeash calls them. */
	public class DogApi {
		public String connect(String callbackUrl) {
			String session = UUID.randomUUID().toString();
			sessions.put(session, callbackUrl);
			return session;
		}

		public boolean disconnect(String callbackUrl, String session) {
			return session != null && callbackUrl.equals(sessions.get(session)) && sessions.remove(session) != null;
		}

		public boolean newDogXmlMessage(String xml) {
			return handle(xml);
		}
	}

	private boolean handle(String xml) {
		if (sessions.isEmpty())
			return false;
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			return false;
		}
		if (!"dogmessage".equals(root.getLocalName()))
			return false;
		Element session = child(root, "session");
		if (session != null && !sessions.containsKey(session.getTextContent().trim()))
			return false;
		Element command = child(root, "commandmessage");
		if (command != null)
			return command(command);
		Element schedule = child(root, "schedulemessage");
		if (schedule != null)
			return schedule(schedule);
		return false;
	}

	/** Sets the state of each named device: "state" = command name, or command name = its params. */
	private boolean command(Element commandMessage) {
		boolean done = false;
		for (Element cd : children(commandMessage, "commanddevice")) {
			Element command = child(cd, "command");
			Element devices = child(cd, "devices");
			if (command == null || devices == null)
				continue;
			String name = command.getAttribute("name");
			String params = joinParams(command);
			for (Element device : children(devices, "device")) {
				String uri = device.getAttribute("uri");
				Map<String, String> states = deviceStates.computeIfAbsent(uri, k -> new LinkedHashMap<String, String>());
				synchronized (states) {
					if (params.isEmpty())
						states.put("state", name);
					else
						states.put(name, params);
				}
				notifyState(uri, states);
				done = true;
			}
		}
		return done;
	}

	private boolean schedule(Element schedule) {
		String name = schedule.getAttribute("name");
		String type = schedule.getAttribute("type");
		if ("STOP".equals(type)) {
			Timer t = schedules.remove(name);
			if (t != null)
				t.cancel();
			return t != null;
		}
		if (!"SCHEDULE".equals(type) || schedule.getAttribute("sampleTime").isEmpty())
			return false;
		final int sampleTime = Integer.parseInt(schedule.getAttribute("sampleTime"));
		Element cm = child(schedule, "commandmessage");
		Element cd = cm == null ? null : child(cm, "commanddevice");
		final Element command = cd == null ? null : child(cd, "command");
		Element devices = cd == null ? null : child(cd, "devices");
		final Element device = devices == null ? null : child(devices, "device");
		if (sampleTime <= 0 || command == null || device == null)
			return false;
		final String uri = device.getAttribute("uri");
		final String functionality = command.getAttribute("name");
		final List<String> params = new ArrayList<String>();
		for (Element p : children(command, "param"))
			params.add(p.getAttribute("value"));
		Timer timer = new Timer("schedule " + name, true);
		Timer old = schedules.put(name, timer);
		if (old != null)
			old.cancel();
		final long t0 = System.currentTimeMillis();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// a reading that swings slowly around 100 W with a one-minute period
				double seconds = (System.currentTimeMillis() - t0) / 1000.0;
				double value = Math.round((100 + 20 * Math.sin(2 * Math.PI * seconds / 60)) * 100) / 100.0;
				sendDataObject(uri, functionality, params, value + " W");
			}
		}, 0, sampleTime);
		return true;
	}

	private void notifyState(String uri, Map<String, String> states) {
		Document doc = newMessage();
		Element sn = el(doc, doc.getDocumentElement(), "statenotification");
		sn.setAttribute("uri", uri);
		synchronized (states) {
			for (Map.Entry<String, String> s : states.entrySet()) {
				Element cs = el(doc, sn, "currentstate");
				cs.setAttribute("name", s.getKey());
				cs.setAttribute("value", s.getValue());
			}
		}
		broadcast(doc);
	}

	private void sendDataObject(String uri, String functionality, List<String> params, String value) {
		Document doc = newMessage();
		Element dobj = el(doc, doc.getDocumentElement(), "dataobject");
		dobj.setAttribute("deviceuri", uri);
		dobj.setAttribute("class", "javax.measure.DecimalMeasure");
		el(doc, dobj, "dataObjectValue").setTextContent(value);
		Element command = el(doc, dobj, "command");
		command.setAttribute("name", functionality);
		for (String p : params)
			el(doc, command, "param").setAttribute("value", p);
		broadcast(doc);
	}

	private Document newMessage() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElementNS(NS, "dogmessage");
			root.setAttribute("id", UUID.randomUUID().toString());
			javax.xml.datatype.XMLGregorianCalendar now = javax.xml.datatype.DatatypeFactory.newInstance()
					.newXMLGregorianCalendar(new java.util.GregorianCalendar());
			root.setAttribute("date", now.toXMLFormat());
			doc.appendChild(root);
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void broadcast(Document doc) {
		String xml;
		try {
			StringWriter sw = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(sw));
			xml = sw.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (final String url : new ArrayList<String>(sessions.values())) {
			final String message = xml;
			// called back outside the current request, so the client's reply is not held up
			new Thread(() -> {
				try {
					XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
					config.setServerURL(new URL(url));
					XmlRpcClient client = new XmlRpcClient();
					client.setConfig(config);
					Vector<String> p = new Vector<String>();
					p.add(message);
					client.execute("DogApi.updateStatus", p);
				} catch (Exception e) {
					System.err.println("Gateway stand-in: callback to " + url + " failed: " + e);
				}
			}).start();
		}
	}

	private static String joinParams(Element command) {
		StringBuilder sb = new StringBuilder();
		for (Element p : children(command, "param")) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(p.getAttribute("value"));
		}
		return sb.toString();
	}

	private static Element el(Document doc, Element parent, String name) {
		Element e = doc.createElementNS(NS, name);
		parent.appendChild(e);
		return e;
	}

	private static Element child(Element parent, String localName) {
		List<Element> c = children(parent, localName);
		return c.isEmpty() ? null : c.get(0);
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName.equals(n.getLocalName()))
				list.add((Element) n);
		return list;
	}
}
