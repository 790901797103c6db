package it.melrotra.elite.domotics.dog2.dog2leash;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import it.melrotra.elite.domotics.dog2.dog2leash.interfaces.Dog2MessageListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServer;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Links this client to a concentrator over XML-RPC in both directions. Outgoing calls go to the
 * concentrator's DogApi methods. Incoming calls arrive at a local WebServer on portNumber, whose
 * "DogApi" handler forwards them to the registered listeners.
 */
public class Dog2JLeash {

	// XMLRPC method and handler names
	private final static String DOG2_CONNECT = "DogApi.connect";
	/**
	 * These must match the method names the concentrator exposes. DOGAPI is also the handler name
	 * of the local server and the path segment of clientUrl.
	 */
	private final static String DOG2_NEWMESSAGE = "DogApi.newDogXmlMessage";
	private final static String DOG2_DISCONNECT = "DogApi.disconnect";
	private final static String DOGAPI = "DogApi";
	
	// Path name for the dogmessage grammar used to check the validity of the xml 
	// message
	private final static String DOGMESSAGE_GRAMMAR = "DogMessage.xsd";
	/**
	 * Unprefixed element names; addSession prefixes them when the parsed message uses a namespace
	 * prefix.
	 */
	private static String XML_DOGMESSAGE = "dogmessage";
	private static String XML_SESSION = "session";
	
	String clientUrl;
	String connectionUrl;
	private String sessionID;
	private XmlRpcClient dogClient;
	private XmlRpcServer xmlRpcServer;
	private WebServer webserver;
	/**
	 * When true, sendMessage inserts a session element into each outgoing message.
	 */
	private boolean autoAddSession = false;
	private CopyOnWriteArraySet<Dog2MessageListener> listeners;
	/**
	 * clientUrl is built in the constructor from this value. Changing the port later moves only
	 * the server, so clientUrl must be set again to match.
	 */
	private int portNumber = 60001;
	/**
	 * Recomputed by every addSession call from the prefix of the message just parsed.
	 */
	private String XML_SESSION_DOC;
	private String XML_DOGMESSAGE_DOC;
	
	
	/**
	 * Registers this instance as the proxy's static core, so the most recently constructed
	 * Dog2JLeash receives all incoming calls.
	 */
	public Dog2JLeash() {
		//initialize the listeners sets 
		this.listeners = new CopyOnWriteArraySet<Dog2MessageListener>();
		//set the core Dog2JLeash in the proxy
		Dog2LeashXmlServerProxy.setCore(this);	
		//get ip address
		try {
			InetAddress localAddress = InetAddress.getLocalHost();
			this.clientUrl = "http://" + localAddress.getHostAddress() + ":" + portNumber + "/" + DOGAPI;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connect to a dog2Concentrator, composed of the xml-rpc client and the xml-rpc server
	 * @param dogConcentratorUrl
	 * @throws XmlRpcException
	 * @throws IOException
	 */
	public final String connect(String dogConcentratorUrl)  throws XmlRpcException, IOException {
		// init connect parameters
		this.connectionUrl = dogConcentratorUrl;
		// setup the server xml-rpc
		this.StartXmlRpcServer();
		// setup and call the xmlrpc server.connect method exposed by the concentrator 
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		// The local server is already running at this point, so the concentrator can call back on
		// clientUrl as soon as it registers it. A malformed URL throws MalformedURLException,
		// which is an IOException.
		config.setServerURL(new URL(dogConcentratorUrl));
		this.dogClient = new XmlRpcClient();
		this.dogClient.setConfig(config);
		Vector<String> params = new Vector<String>();
		// The callback URL is the only parameter; the returned token is kept for addSession and
		// disconnect.
		params.add(this.clientUrl);
		// actually call the method and store session token
		this.sessionID = (String) dogClient.execute(DOG2_CONNECT, params);
		// set the result
		return this.sessionID;
	}

	/**
	 * calls the newMessage method offered by the XMLRPCServer
	 * @param xmlMessage
	 * @return 
	 * @throws IOException
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public final boolean sendMessage(String xmlMessage) throws IOException, ParserConfigurationException, SAXException, XmlRpcException  {
		// Stays false, with no network call, until connect has created the client; otherwise it is
		// the concentrator's boolean reply.
		boolean sessionCorrect = false;
		if(this.dogClient != null) {
			// instantiate params
			Vector<String> params = new Vector<String>();
			// if: if autoAddSession check if the session field is already present 
			if(this.autoAddSession) 
				xmlMessage = addSession(xmlMessage);
			params.add(xmlMessage);
			sessionCorrect = (Boolean) this.dogClient.execute(DOG2_NEWMESSAGE,params);
		}
		return sessionCorrect;
	}


	/**
	 * Inserts a session element holding the current sessionID, but only if the single dogmessage
	 * has none; an existing session is kept. If there is not exactly one dogmessage, nothing is
	 * added. Either way the document is re-serialized, so formatting and encoding declaration can
	 * change.
	 */
	public final String addSession(String xmlMessage) throws ParserConfigurationException, SAXException, IOException  { 
		// instantiate the document builder		
		DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance(); 
		// Needed so getPrefix reports the prefix of the root element.
		parserFactory.setNamespaceAware(true);
		// refuse DOCTYPE declarations to prevent external entity resolution
		parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder parser = parserFactory.newDocumentBuilder();
		// parse the xmlMessage
		Document document = parser.parse(new InputSource(new StringReader(xmlMessage)));
		// get the message prefix
		String prefix = document.getFirstChild().getPrefix();
		// For example, root "d:dogmessage" gives "d:dogmessage" and "d:session".
		// getElementsByTagName matches qualified names, so the prefix must be included.
		if(prefix != null && prefix.length() > 0) {
			XML_DOGMESSAGE_DOC = prefix + ":" + XML_DOGMESSAGE;
			XML_SESSION_DOC = prefix + ":" + XML_SESSION;
		} else {
			XML_DOGMESSAGE_DOC = XML_DOGMESSAGE;
			XML_SESSION_DOC = XML_SESSION;
		}
		// get the root element
		NodeList nodeList = document.getElementsByTagName(XML_DOGMESSAGE_DOC);
		// there must be only one dogmessage
		if (nodeList.getLength() == 1) {
			// get the element
			Element dogMessage = (Element) nodeList.item(0);
			// search for a session element in the message
			NodeList searchSession = dogMessage.getElementsByTagName(XML_SESSION_DOC);
			// get the number of occourences
			int nSession = searchSession.getLength();
			// no sessionID
			if (nSession == 0) {
				// create a session element
				Element session = document.createElement(XML_SESSION_DOC);
				// set its value
				session.setTextContent(this.sessionID);
				// append the element
				dogMessage.appendChild(session);
			}
		}
		// The result is indented output, not the caller's original text.
		return (serializeXml(document));
	}

		/**
		 * Serializes the message document
		 * @param xmldoc
		 * @return
		 */
		private static String serializeXml(Document xmldoc) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// Declares ISO-8859-1 and indents one space per level. Only the document element is
			// written, so nodes outside it are dropped. On an IOException, whatever was written so
			// far is returned.
			OutputFormat of = new OutputFormat("XML","ISO-8859-1",true);
			of.setIndent(1);
			of.setIndenting(true);
			XMLSerializer serializer = new XMLSerializer(outStream,of);
			// As a DOM Serializer
			try {
				serializer.asDOMSerializer();
				serializer.serialize(xmldoc.getDocumentElement());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return (new String(outStream.toByteArray(), StandardCharsets.ISO_8859_1));

		}

	/**
	 * Disconnect from the dog2-Concentrator
	 * @throws IOException 
	 * @throws XmlRpcException 
	 */
	public final boolean disconnect() throws XmlRpcException, IOException { 
		// set return value
		boolean sessionCorrect = false;
		// if there is actually a concentrator remove yourself
		try {
			if (this.dogClient!=null) {
				// instantiate vector for params
				Vector<String> params = new Vector<String>();
				// set params
				params.add(this.clientUrl);
				// The concentrator identifies this client by callback URL plus session token.
				params.add(this.sessionID);
				// The local server is stopped afterwards even when no client exists or execute
				// throws.
				sessionCorrect = (Boolean) this.dogClient.execute(DOG2_DISCONNECT,params);
			}
		} finally {
			// stop the server
			this.StopXmlRpcServer();
		}
		return(sessionCorrect);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected final void finalize() throws Throwable {
		// Disconnecting here can issue a network call during garbage collection.
		this.disconnect();
	}

	/**
	 * Adds a MessageListener object to the list of this class 
	 * @param listener
	 */
	public final void addDog2MessageListener(Dog2MessageListener listener) {
		// The set keeps each listener once, as decided by the listener's equals.
		this.listeners.add(listener);
	}
	
	/**
	 * Remove a MessageListener object from the list of this class
	 * @param listener
	 */
	public final void removeDog2MessageListener(Dog2MessageListener listener) {
		if(this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Notifies all the listeners of the new message
	 * @param xmlMessage
	 */
	public final boolean updateStatus(String xmlMessage) {
		// Returns true if at least one listener accepted the message, and false when there are no
		// listeners. A failing listener does not stop the others. A listener added or removed meanwhile
		// takes effect from the next message.
		boolean notification = false;
		for(Dog2MessageListener listener: this.listeners) {
			try {
				listener.newMessage(xmlMessage);
				notification = true;
			} catch (Exception e) {
				System.err.println("Error while notifying message ");
				e.printStackTrace();
			}
		}
		return(notification);
	}
	
	// GETTER AND SETTER
	public final String getClientUrl() {
		return clientUrl;
	}

	public final void setClientUrl(String clientUrl) {
		this.clientUrl = clientUrl;
	}

	public final int getPortNumber() {
		return portNumber;
	}
	/**
	 * Takes effect only when the server is next created; clientUrl is not updated.
	 */
	public final void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public final String getConnectionUrl() {
		return connectionUrl;
	}

	public final void setConnectionUrl(String connectionUrl) {
		this.connectionUrl = connectionUrl;
	}
	
	/**
	 * Null until connect returns.
	 */
	public final String getSessionID() {
		return sessionID;
	}

	// PRIVATE INTERNAL METHODS
	// STOP the local XMLRPC server
	private void StopXmlRpcServer() {
		// STOP the Server of the proxy
		if (this.webserver != null) {
			this.webserver.shutdown();
			// Cleared so a later connect builds a fresh WebServer.
			this.webserver = null;
		}
	}

	// START the local XMLRPC server
	private void StartXmlRpcServer() throws XmlRpcException, IOException {
		// try block
		try {
			// START the Server of the proxy
			if (this.webserver == null) {
				// Built only once; later calls just start the existing server again.
				this.webserver = new WebServer(portNumber);
				this.xmlRpcServer = this.webserver.getXmlRpcServer();
				PropertyHandlerMapping phm = new PropertyHandlerMapping();
				// The library creates the handler instances itself, which is why the proxy reaches
				// this object through a static field.
				phm.addHandler(DOGAPI, Dog2LeashXmlServerProxy.class);
				this.xmlRpcServer.setHandlerMapping(phm);
				// configure the server
				XmlRpcServerConfigImpl serverConfig = (XmlRpcServerConfigImpl) this.xmlRpcServer.getConfig();
				// Extensions stay off: they would let any caller send serialized Java objects, and
				// the concentrator sends plain strings. The Content-Length header is not optional.
				serverConfig.setEnabledForExtensions(false);
				serverConfig.setContentLengthOptional(false);
	
			}
			this.webserver.start();
		} catch (Exception e) {
			// A start failure reaches connect, which then does not call the concentrator.
			System.err.print("Exception while Starting XMLRPC WEBSERVER "+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Static test routine to verify whether an xml message complies to the Dog
	 * messaging format
	 * @param xmlMessage
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static boolean validate(String xmlMessage) throws ParserConfigurationException, SAXException, IOException {
		// Malformed XML or a DOCTYPE throws to the caller; only a schema violation returns false.
		boolean valid = false;
		// build the document
		DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		// refuse DOCTYPE declarations to prevent external entity resolution
		parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder parser = parserFactory.newDocumentBuilder();
		Document document = parser.parse(new InputSource(new StringReader(xmlMessage)));
		// instantiate a new schemaFactory
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// load the grammar file from the classpath
		InputStream is = Dog2JLeash.class.getClassLoader().getResourceAsStream(DOGMESSAGE_GRAMMAR);
		Source schemaFile = new StreamSource(is);
		Schema schema = factory.newSchema(schemaFile);
		is.close();
		Validator validator = schema.newValidator();
		try {
			validator.validate(new DOMSource(document));
			valid = true;
		} catch (SAXException e) {
			e.printStackTrace();
			valid = false;
		}
		
		return(valid);
	}

	public final boolean isAutoAddSession() {
		return autoAddSession;
	}

	/**
	 * Controls session insertion in sendMessage.
	 */
	public final void setAutoAddSession(boolean autoAddSession) {
		this.autoAddSession = autoAddSession;
	}
}
