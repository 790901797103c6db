/*
 * The state machine of one device, taken from an SCXML document whose device ids are already
 * filled in (see SCXMLDeviceTemplate). The constructor parses the document and keeps only the
 * device's own state subtree, so that it can sit beside the other devices in a
 * ParallelStateMachine. Incoming events are the event attributes of its transitions, outgoing
 * events the events of its send elements, without the quotes that make them expressions.
 */
package it.melrotra.elite.domotics.models.statemachine;

import it.melrotra.elite.domotics.models.statemachine.exceptions.SCXMLDeviceInstanceDOMException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SCXMLDeviceInstance
{
	// the device id, e.g. Lamp1
	private String id;
	// the DogOnt device type
	private String type;
	// the device state subtree, preceded by a comment naming the device
	private String scxmlSpec;
	// the events the device reacts to
	private Set<String> inEvents;
	// the events the device sends
	private Set<String> outEvents;

	/**
	 * Builds the instance from a complete SCXML document
	 * 
	 * @param id
	 *            the device id
	 * @param type
	 *            the device type
	 * @param scxml
	 *            the SCXML document of the device
	 * @throws SCXMLDeviceInstanceDOMException
	 *             if the document cannot be parsed or holds no state
	 */
	public SCXMLDeviceInstance(String id, String type, String scxml) throws SCXMLDeviceInstanceDOMException
	{
		this.id = id;
		this.type = type;
		this.inEvents = new HashSet<String>();
		this.outEvents = new HashSet<String>();

		Element state = null;
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(scxml)));

			// the device machine is the first state below the scxml root
			NodeList children = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < children.getLength() && state == null; i++)
			{
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("state"))
					state = (Element) child;
			}

			if (state == null)
				throw new SCXMLDeviceInstanceDOMException("No state defined for device " + id);

			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter spec = new StringWriter();
			serializer.transform(new DOMSource(state), new StreamResult(spec));

			this.scxmlSpec = "<!-- Device Instance for " + id + " -->\n" + spec.toString();
		}
		catch (SCXMLDeviceInstanceDOMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SCXMLDeviceInstanceDOMException((Throwable) e);
		}

		NodeList transitions = state.getElementsByTagName("transition");
		for (int i = 0; i < transitions.getLength(); i++)
		{
			String event = ((Element) transitions.item(i)).getAttribute("event");
			if (!event.isEmpty())
				this.inEvents.add(event);
		}

		NodeList sends = state.getElementsByTagName("send");
		for (int i = 0; i < sends.getLength(); i++)
		{
			String event = ((Element) sends.item(i)).getAttribute("event").replace("'", "");
			if (!event.isEmpty())
				this.outEvents.add(event);
		}
	}

	public String getId()
	{
		return this.id;
	}

	public String getType()
	{
		return this.type;
	}

	/**
	 * @return a copy of the incoming events
	 */
	public Set<String> getInEvents()
	{
		return new HashSet<String>(this.inEvents);
	}

	/**
	 * @return a copy of the outgoing events
	 */
	public Set<String> getOutEvents()
	{
		return new HashSet<String>(this.outEvents);
	}

	/**
	 * @return the device state subtree, to be placed inside a parallel machine
	 */
	public String getSCXMLSpecString()
	{
		return this.scxmlSpec;
	}
}
