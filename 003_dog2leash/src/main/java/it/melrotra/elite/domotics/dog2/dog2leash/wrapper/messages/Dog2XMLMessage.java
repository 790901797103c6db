package it.melrotra.elite.domotics.dog2.dog2leash.wrapper.messages;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Mapping to the xml message containing controller values
 */
public abstract class Dog2XMLMessage {
	/**
	 * Base class owning a DOM with a dogmessage envelope; subclasses append their type element to
	 * it.
	 */
	protected DocumentBuilder builder;
	protected Document messageDOM;
	protected Element messageEnvelope;
	protected Logger logger;
	
	public Dog2XMLMessage() {
		this.logger = Logger.getLogger(Dog2XMLMessage.class.getCanonicalName());
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// getLocalName, used by inferMessageType, is set only by a namespace-aware parser
			factory.setNamespaceAware(true);
			// refuse DOCTYPE declarations to prevent external entity resolution
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			this.builder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e) {
			System.err.println("[Dog2XMLMessage]: Error while instantiating the XML documentbuilder\n" + e);
		}

		// create the envelope
		this.messageDOM = this.builder.newDocument();
		this.messageEnvelope = this.messageDOM.createElement("dogmessage");
		
		// add namespace attributes to the envelope
		Attr xmlns = this.messageDOM.createAttribute("xmlns");
		xmlns.setValue("http://elite.melrotra.it/domotics/dog2/DogMessage");
		Attr xsi = this.messageDOM.createAttribute("xmlns:xsi");
		xsi.setValue("http://www.w3.org/2001/XMLSchema-instance");
		Attr xsiLocation = this.messageDOM.createAttribute("xsi:schemaLocation");
		xsiLocation.setValue("http://elite.melrotra.it/domotics/dog2/DogMessage DogMessage.xsd");
		
		this.messageEnvelope.setAttributeNode(xmlns);
		this.messageEnvelope.setAttributeNode(xsi);
		this.messageEnvelope.setAttributeNode(xsiLocation);
		
		// append envelope to root of document
		this.messageDOM.appendChild(this.messageEnvelope);
	}

	/**
	 * Provides a string serialization of the DOM wrapped by this class
	 * 
	 */
	@Override
	public String toString() {
		// Any transformation failure yields "".
		String xmlString = "";
		try {
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			// Output includes the XML declaration and is indented.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			// create a string writer
			StringWriter sw = new StringWriter();
			// create a result
			StreamResult result = new StreamResult(sw);
			// create the DOM source
			DOMSource source = new DOMSource(this.messageDOM);

			trans.transform(source, result);
			xmlString = sw.toString();
		}
		catch (Exception e) {
		}
		return xmlString;
	}

	/**
	 * Retrieves the type of the incoming message (the name of the first element)
	 * @return
	 */
	public String inferMessageType() {
		Node msgType = this.messageDOM.getFirstChild();
		// Skips comments and processing instructions that precede the root element.
		while (msgType.getNodeType() != Node.ELEMENT_NODE)
			msgType = msgType.getNextSibling();
		
		return msgType.getLocalName();
	}

	/**
	 * Provides a common method for parsing the incoming XML-as-a-string
	 * @param String
	 *            containing the XML
	 * @throws Exception 
	 * 
	 */
	public abstract void parse(String xmlString) throws Exception;
	
	/**
	 * Message-specific parsing, in case the message is of interest in its
	 * entirety
	 * @param xmlString
	 */
	protected void parseOpaque(String xmlString) throws SAXException, IOException {
		// Replaces messageDOM; messageEnvelope still refers to the envelope built by the
		// constructor. Parse errors are logged and thrown to the caller.
		StringReader domReader = new StringReader(xmlString);
		InputSource domSource = new InputSource(domReader); 
		
		try {
			this.messageDOM = this.builder.parse(domSource);
		}
		catch (SAXException e) {
			this.logger.log(Level.SEVERE, "Error while parsing the XML message: " + e);
			throw e;
		}
		catch (IOException e) {
			this.logger.log(Level.SEVERE, "Error while handling the XML message as input source: " + e);
			throw e;
		}
	}

	/**
	 * Gets an instance of a Dog2XMLMessage. The class has a parse() method that
	 * must be called by the client
	 * 
	 * @return
	 * @throws Exception 
	 */
	public static Dog2XMLMessage getInstance(String domString) throws Exception {
		// Always yields an opaque message; callers use inferMessageType to pick a specific class.
		Dog2XMLMessage newInstance = new Dog2XMLMessageOpaque();
		newInstance.parse(domString);
		return newInstance;
	}
}
