/*
 * Checks that DogMessageXml.createXmlMessage turns each kind of DogMessage content into XML that
 * validates against the DogMessage.xsd grammar, and then looks for expected fragments in the text.
 * Every message goes through the xml helper, which sets id m1 and priority 2, validates the result
 * and checks both attributes. Each test then asserts only what its content type adds. The contents
 * are configuration responses built with the generated ObjectFactory, device states sent as state
 * messages or as OSGi event notifications, device notifications, data objects, and OK and ERROR
 * texts.
 */
package it.melrotra.elite.domitcs.dog2.xml;

import it.melrotra.elite.domotics.dog2.doglibrary.DeviceState;
import it.melrotra.elite.domotics.dog2.doglibrary.DogCommand;
import it.melrotra.elite.domotics.dog2.doglibrary.message.DogMessage;
import it.melrotra.elite.domotics.dog2.doglibrary.message.DogMessage.MessageTypes;
import it.melrotra.elite.domotics.dog2.doglibrary.message.MessageConfigurationRequest.ConfigurationTypes;
import it.melrotra.elite.domotics.dog2.doglibrary.message.MessageConfigurationResponse;
import it.melrotra.elite.domotics.dog2.doglibrary.message.MessageDataObject;
import it.melrotra.elite.domotics.dog2.doglibrary.message.MessageState;
import it.melrotra.elite.domotics.dog2.dogmessage.*;
import it.melrotra.elite.domotics.model.notification.Notification;
import it.melrotra.elite.domotics.model.state.State;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import junit.framework.TestCase;

import org.osgi.service.event.Event;

public class DogMessageXmlTest extends TestCase
{
	/** Builds the XML of a message and checks it against the DogMessage grammar. */
	private static String xml(MessageTypes type, Object content) throws Exception
	{
		String xml = DogMessageXml.createXmlMessage(new DogMessage("m1", 2, type, content));
		// Any schema violation makes validate throw, which fails the test before the text checks
		// run; the leading slash looks the grammar up from the classpath root.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(DogMessageXmlTest.class.getResource("/DogMessage.xsd"))
				.newValidator().validate(new StreamSource(new StringReader(xml)));
		assertTrue(xml, xml.contains("id=\"m1\"") && xml.contains("priority=\"2\""));
		return xml;
	}

	private static DeviceState lampState()
	{
		// Each call builds a new DeviceState for Lamp_1, with OnOffState set to "on" through the
		// live map from getStates.
		DeviceState ds = new DeviceState("Lamp_1");
		ds.getStates().put("OnOffState", new State("on"));
		return ds;
	}

	public void testConfigurationResponses() throws Exception
	{
		// One device, Lamp_1 of class Lamp, with an OnOffFunctionality holding an OnCommand whose
		// realCommandName param is "on"; the home also gets one empty building environment.
		ObjectFactory f = new ObjectFactory();
		Configparam realName = f.createConfigparam();
		realName.setName("realCommandName");
		realName.setValue("on");
		Configcommand command = f.createConfigcommand();
		command.setClazz("OnCommand");
		command.getParam().add(realName);
		ControlFunctionality cf = f.createControlFunctionality();
		cf.setClazz("OnOffFunctionality");
		cf.setCommands(f.createCommands());
		cf.getCommands().getCommand().add(command);
		Device device = f.createDevice();
		device.setName("Lamp_1");
		device.setClazz("Lamp");
		device.getControlFunctionality().add(cf);
		Controllables controllables = f.createControllables();
		controllables.getDevice().add(device);
		DogHomeConfiguration home = f.createDogHomeConfiguration();
		home.getControllables().add(controllables);
		home.getBuildingEnvironment().add(f.createBuildingEnvironment());

		String all = xml(MessageTypes.CONFIGURATION, new MessageConfigurationResponse(ConfigurationTypes.ALLDEVICES, home));
		// ALLDEVICES is written as configtype "alldevice" and carries the device and its command
		// but no buildingEnvironment.
		assertTrue(all, all.contains("configtype=\"alldevice\"") && all.contains("name=\"Lamp_1\""));
		assertTrue(all, all.contains("name=\"on\"") && all.contains("class=\"OnCommand\""));
		assertFalse(all, all.contains("buildingEnvironment"));

		String describe = xml(MessageTypes.CONFIGURATION, new MessageConfigurationResponse(ConfigurationTypes.DESCRIBE, home));
		// DESCRIBE on the same home gives the reverse: the building environment is there and the
		// device is not.
		assertTrue(describe, describe.contains("configtype=\"describe\"") && describe.contains("buildingEnvironment"));
		assertFalse(describe, describe.contains("Lamp_1"));

		String svg = xml(MessageTypes.CONFIGURATION, new MessageConfigurationResponse(ConfigurationTypes.SVGPLAN, "plan &lt;svg/&gt;"));
		// The content already holds escaped markup, so only the start of the element's text is
		// checked.
		assertTrue(svg, svg.contains("configtype=\"svgplan\"") && svg.contains("<dm:svgplan>plan"));
	}

	public void testStatesAndNotifications() throws Exception
	{
		String state = xml(MessageTypes.STATE, new MessageState(lampState()));
		assertTrue(state, state.contains("<dm:statemessage>") && state.contains("uri=\"Lamp_1\""));
		assertTrue(state, state.contains("name=\"OnOffState\"") && state.contains("value=\"on\""));

		Map<String, Object> props = new HashMap<String, Object>();
		props.put("event", lampState());
		// Together with a DeviceState under "event", a DEVICESTATE property of "true" is expected
		// to yield a statenotification for the device's uri.
		props.put("DEVICESTATE", "true");
		String notified = xml(MessageTypes.NOTIFICATION, new Event("dog/state", props));
		assertTrue(notified, notified.contains("<dm:statenotification uri=\"Lamp_1\">") && notified.contains("value=\"on\""));

		// a set of device states: one notification per device, each under its own uri
		DeviceState fan = new DeviceState("Fan_2");
		fan.getStates().put("SpeedState", new State("high"));
		// Iteration order of the HashSet is not fixed, so each regex checks one device's block on
		// its own; (?s) lets the pattern span lines, and \s* allows for indentation.
		props.put("event", new HashSet<DeviceState>(Arrays.asList(lampState(), fan)));
		String both = xml(MessageTypes.NOTIFICATION, new Event("dog/state", props));
		assertTrue(both, both.matches("(?s).*<dm:statenotification uri=\"Lamp_1\">\\s*<dm:currentstate name=\"OnOffState\" value=\"on\"/>\\s*</dm:statenotification>.*"));
		assertTrue(both, both.matches("(?s).*<dm:statenotification uri=\"Fan_2\">\\s*<dm:currentstate name=\"SpeedState\" value=\"high\"/>\\s*</dm:statenotification>.*"));

		// The clear drops DEVICESTATE, so this event goes through as a notificationmessge element
		// with the topic written as a param.
		props.clear();
		props.put("event", new Notification("Button_1", "PressedNotification"));
		String notification = xml(MessageTypes.NOTIFICATION, new Event("dog/notification", props));
		assertTrue(notification, notification.contains("<dm:notificationmessge uri=\"Button_1\">"));
		assertTrue(notification, notification.contains("name=\"notificationTopic\" value=\"PressedNotification\""));
	}

	public void testDataObject() throws Exception
	{
		// The data 21.5 is boxed to Double and the parameter 5 to Integer; the class attribute has
		// the full name, but the param type has only the simple name.
		String data = xml(MessageTypes.DATA_OBJECT, new MessageDataObject("Meter_1", new DogCommand("getValue", 5), 21.5));
		assertTrue(data, data.contains("deviceuri=\"Meter_1\"") && data.contains("class=\"java.lang.Double\""));
		assertTrue(data, data.contains("<dm:dataObjectValue>21.5</dm:dataObjectValue>"));
		assertTrue(data, data.contains("name=\"getValue\"") && data.contains("value=\"5\" type=\"Integer\""));
	}

	public void testOkAndError() throws Exception
	{
		// For OK and ERROR, a String content becomes the text of the element.
		assertTrue(xml(MessageTypes.OK, "done").contains("<dm:ok>done</dm:ok>"));
		assertTrue(xml(MessageTypes.ERROR, "no such device").contains("<dm:error>no such device</dm:error>"));
	}
}
