/*
 * Wraps a state-change notification inside the dogmessage envelope built by Dog2XMLMessage. The
 * three-argument constructor writes one statenotification element carrying the device uri, with
 * one currentstate child per usable map entry. The no-argument constructor followed by parse reads
 * such a message back: parseOpaque replaces the DOM, then deviceURI and stateValues are filled
 * from the first statenotification element found. getStateValues returns the map the object holds,
 * so callers see and share later changes.
 */
package it.melrotra.elite.domotics.dog2.dog2leash.wrapper.messages;

import it.melrotra.elite.domotics.dog2.dog2leash.wrapper.exception.WrongMessageTypeException;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * State-change message
 */
public class Dog2XMLStateChangeNotificationMessage extends Dog2XMLMessage {
	public static String MSG_TYPE = "statenotification";

	// the uri of the device that triggered the notification
	private String deviceURI;

	// the map holding the notification details
	private Map<String, String> stateValues;

	/**
	 * parse adds entries without creating a map, so it needs this empty one.
	 */
	public Dog2XMLStateChangeNotificationMessage() {
		this.stateValues = new HashMap<String, String>();
	}

	public Dog2XMLStateChangeNotificationMessage(String deviceURI, Map<String, String> stateValues, String messageID) {
	
		// init internal variables
		this.deviceURI = deviceURI;
		// The caller's map is kept, not copied; a null map fails at the keySet loop below.
		this.stateValues = stateValues;

		// create and set message id and time stamp
		if (messageID == null || messageID.length() == 0) {
			// A null or empty id is replaced by a random UUID string.
			messageID = UUID.randomUUID().toString();
		}
		Attr id = this.messageDOM.createAttribute("id");
		id.setValue(messageID);
		this.messageEnvelope.setAttributeNode(id);
		GregorianCalendar thisTime = new GregorianCalendar();
		Attr time = this.messageDOM.createAttribute("time");
		// The time attribute holds the calendar's toString text for the moment of construction.
		time.setValue(thisTime.toString());
		this.messageEnvelope.setAttributeNode(time);
		
		// For example <statenotification uri="dev1"><currentstate name="level"
		// value="50"/></statenotification>.
		Element typeElm = this.messageDOM.createElement(MSG_TYPE);

		Attr uri = this.messageDOM.createAttribute("uri");
		uri.setValue(this.deviceURI);
		typeElm.setAttributeNode(uri);

		this.messageEnvelope.appendChild(typeElm);

		for (String name : this.stateValues.keySet()) {
			String value = this.stateValues.get(name);
			// Entries with a null or empty name or value are skipped, so {"level":"50","mode":""}
			// yields a single currentstate element.
			if(name!=null && name.length() > 0 && value!=null && value.length() > 0) {
				Element stateElm = this.messageDOM.createElement("currentstate");
				Attr nameAttr = this.messageDOM.createAttribute("name");
				nameAttr.setValue(name);
				stateElm.setAttributeNode(nameAttr);
				Attr valueAttr = this.messageDOM.createAttribute("value");
				valueAttr.setValue(value);
				stateElm.setAttributeNode(valueAttr);
				typeElm.appendChild(stateElm);
			}
			
		}
		
	}		

	/**
	 * @throws Exception 
	 * 
	 */
	@Override
	public void parse(String domString) throws Exception {
		// call superclass method
		super.parseOpaque(domString);

		// search for tagged status messages
		NodeList notifications = this.messageDOM.getElementsByTagName(MSG_TYPE);
		int nNotifications = notifications.getLength();
		// Extra statenotification elements only produce a warning; item(0) is used below.
		if (nNotifications > 1) {
			// issue warning
			this.logger.log(Level.WARNING,"More than one <" + MSG_TYPE + "> tag found in message XML, ignoring everything but the first...");
		} else if (nNotifications < 1) {
			this.logger.log(Level.SEVERE, "Empty or wrong notification message");
			// The exception carries the local name of the document's first element, for example
			// "dogmessage".
			throw new WrongMessageTypeException("Empty or wrong notification message", super.inferMessageType());	
		}
		// set the notification
		Element notificationMessage = (Element) notifications.item(0);
		// set the device uri
		this.deviceURI = notificationMessage.getAttribute("uri");

		// getElementsByTagName matches all descendants, so nested currentstate elements are
		// counted too.
		NodeList cStates = notificationMessage.getElementsByTagName("currentstate");
		int nCStates = cStates.getLength();
		if (nCStates < 1) {
			this.logger.log(Level.SEVERE, "Empty notification message: no <currentstate> tag specified");
			throw new Exception("Empty notification message: no <currentstate> tag specified");
		}
		// scan all tags in search for valid state change notifications
		for (int i = 0; i < nCStates; i++) {
			Element cState = (Element) cStates.item(i);
			// getAttribute returns an empty string for a missing attribute, so the length checks
			// below catch absent attributes as well.
			String name = cState.getAttribute("name");
			String value = cState.getAttribute("value");
			if (name != null && name.length() > 0 && value != null && value.length() > 0) {
				this.stateValues.put(name, value);
			} else {
				this.logger.log(Level.WARNING, "Empty current state message: either the name or the value attributes are missing");
			}
		}

		// Reached when every currentstate lacks a name or a value; entries already in the map
		// before parse keep it non-empty.
		if (this.stateValues.isEmpty()) {
			throw new Exception("Empty notification message: no valid state change notification element");
		}
	}

	/**
	 * @return the deviceURI
	 */
	public String getDeviceURI() {
		return deviceURI;
	}

	/**
	 * @return the stateValues
	 */
	public Map<String, String> getStateValues() {
		return stateValues;
	}

}
