package it.melrotra.elite.domotics.dog2.dog2leash.wrapper.messages;

import it.melrotra.elite.domotics.dog2.dog2leash.wrapper.exception.WrongMessageTypeException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Cron message, can be extended towards multiple cron types
 */
public class Dog2XMLCronScheduleMessage extends Dog2XMLMessage {
	/**
	 * Element name of this message type.
	 */
	public static String MSG_TYPE = "monitormessage";
	private static String CRON_TYPE = "SCHEDULE_CRON";
	private static String CRON_SPEC = "cron";
	private static String REQ_MSG_TYPE = "statemessage";
	// the cron specifier
	private String cronSchedule;

	// the set of devices whose state should be retrieved on schedule
	private Set<String> deviceIDs;

	/**
	 * @param cron
	 * @param deviceID
	 */
	public Dog2XMLCronScheduleMessage(String cron, String deviceID) {
		// A single device is wrapped in an immutable singleton set, which getDeviceIDs then
		// returns.
		buildDog2XMLCronScheduleMessage(cron, Collections.singleton(deviceID));
	}

	/**
	 * The set is kept by reference, not copied.
	 */
	public Dog2XMLCronScheduleMessage(String cron, Set<String> deviceIDs) {
		buildDog2XMLCronScheduleMessage(cron, deviceIDs);
	}

	/**
	 * Builds <monitormessage name="uuid" type="SCHEDULE_CRON"
	 * cron="..."><statemessage><devices><device uri="..."/>… inside the envelope.
	 */
	private void buildDog2XMLCronScheduleMessage(String cronSchedule, Set<String> deviceIDs) {

		// init internal variables
		this.cronSchedule = cronSchedule;
		this.deviceIDs = deviceIDs;
		Element messageType = this.messageDOM.createElement(MSG_TYPE);

		// add name
		String jobId = UUID.randomUUID().toString();
		Attr name = this.messageDOM.createAttribute("name");
		name.setValue(jobId);
		messageType.setAttributeNode(name);

		// set schedule type
		Attr scheduleType = this.messageDOM.createAttribute("type");
		scheduleType.setValue(CRON_TYPE);
		messageType.setAttributeNode(scheduleType);

		// add schedule
		Attr cronSpecifier = this.messageDOM.createAttribute(CRON_SPEC);
		// The cron text is stored as given, without checking.
		cronSpecifier.setValue(cronSchedule);
		messageType.setAttributeNode(cronSpecifier);

		// create statemessage element
		Element statesElement = this.messageDOM.createElement(REQ_MSG_TYPE);
		messageType.appendChild(statesElement);

		// create a device element containing all the devices
		Element devices = this.messageDOM.createElement("devices");
		statesElement.appendChild(devices);

		// cycle over all devices
		for(String deviceID : deviceIDs) {
			// create the various device elements
			Element device = this.messageDOM.createElement("device");
			// add uri
			Attr uri = this.messageDOM.createAttribute("uri");
			uri.setValue(deviceID);
			device.setAttributeNode(uri);
			// append element to devices
			devices.appendChild(device);
		}
		
		// append messageType to the envelope
		this.messageEnvelope.appendChild(messageType);
	}

	/**
	 * Reads only the first monitormessage. A missing cron attribute yields "", and device elements
	 * are found at any depth below it.
	 */
	@Override
	public void parse(String domString) throws Exception {
		// call superclass method
		super.parseOpaque(domString);

		// search for tagged cron messages
		NodeList crons = this.messageDOM.getElementsByTagName(MSG_TYPE);
		int nCrons = crons.getLength();
		if (nCrons > 1) {
			// issue warning
			this.logger.log(Level.WARNING,"More than one <" + MSG_TYPE + "> tag found in message XML, ignoring everything but the first...");
		} else if (nCrons < 1) {
			this.logger.log(Level.SEVERE, "Empty or wrong monitor message");
			// The exception reports the root element name as the actual type.
			throw new WrongMessageTypeException("Empty or wrong monitor message", super.inferMessageType());	
		}
		// set the cron message
		Element cronMessage = (Element) crons.item(0);
		// set the cron schedule
		this.cronSchedule = cronMessage.getAttribute(CRON_SPEC);

		// get all devices:
		NodeList deviceNodes = cronMessage.getElementsByTagName("device");
		int nDevices = deviceNodes.getLength();
		if (nDevices < 1) {
			this.logger.log(Level.SEVERE, "Empty monitor message: no device element");
			// No devices raises a plain Exception, not WrongMessageTypeException.
			throw new Exception("Empty monitor message: no device element");
		}

		Set<String> devices = new HashSet<String>();
		
		for(int i = 0; i < nDevices; i++) {
			// cycle through the devices
			Element device = (Element) deviceNodes.item(i);
			// A missing uri adds "" to the set; duplicate URIs collapse into one entry.
			String uri = device.getAttribute("uri");
			// put device in the set
			devices.add(uri);
		}
		
		// set the deviceIDs
		this.deviceIDs = devices;
	}

	/**
	 * @return the cronSpec
	 */
	public String getCronSchedule() {
		return cronSchedule;
	}

	/**
	 * @return the deviceIDs
	 */
	public Set<String> getDeviceIDs() {
		return deviceIDs;
	}

}
