/*
 * Checks that the wrapper message classes write Dog XML that passes Dog2JLeash.validate and that
 * parse reads the same values back. Dog2XMLMessage.getInstance must return a Dog2XMLMessageOpaque
 * for a cron schedule document and keep its whole text. Parsing one message type with the class of
 * another must throw WrongMessageTypeException, and malformed or incomplete input must be refused.
 */
package it.melrotra.elite.domotics.dog2.dog2leash.wrapper.messages;

import static org.junit.Assert.*;

import it.melrotra.elite.domotics.dog2.dog2leash.Dog2JLeash;
import it.melrotra.elite.domotics.dog2.dog2leash.wrapper.exception.WrongMessageTypeException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.xml.sax.SAXException;

/** The wrapper messages build Dog XML within the grammar and parse it back. */
public class Dog2XMLMessagesTest {

	@Test
	public void stateChangeNotificationRoundTrips() throws Exception {
		Map<String, String> states = new LinkedHashMap<String, String>();
		states.put("level", "50");
		states.put("state", "on");
		// Map equality ignores order, so the check passes whatever order parse fills the map in.
		String xml = new Dog2XMLStateChangeNotificationMessage("Dimmer_1", states, "n1").toString();
		assertTrue(Dog2JLeash.validate(xml));
		Dog2XMLStateChangeNotificationMessage back = new Dog2XMLStateChangeNotificationMessage();
		back.parse(xml);
		assertEquals("Dimmer_1", back.getDeviceURI());
		assertEquals(states, back.getStateValues());
	}

	@Test
	public void cronScheduleRoundTrips() throws Exception {
		Set<String> devices = new HashSet<String>(Arrays.asList("Lamp_1", "Meter_2"));
		String xml = new Dog2XMLCronScheduleMessage("0 * * * * ?", devices).toString();
		assertTrue(Dog2JLeash.validate(xml));
		// parse must replace the values given to this constructor: the device set is compared for
		// equality, so a leftover x would fail.
		Dog2XMLCronScheduleMessage back = new Dog2XMLCronScheduleMessage("", "x");
		back.parse(xml);
		assertEquals("0 * * * * ?", back.getCronSchedule());
		assertEquals(devices, back.getDeviceIDs());
	}

	@Test
	public void opaqueMessageKeepsTheWholeDocument() throws Exception {
		String xml = new Dog2XMLCronScheduleMessage("0 0 * * * ?", "Lamp_1").toString();
		Dog2XMLMessage opaque = Dog2XMLMessage.getInstance(xml);
		assertTrue(opaque instanceof Dog2XMLMessageOpaque);
		// inferMessageType gives the root element name, dogmessage, for this document.
		assertEquals("dogmessage", opaque.inferMessageType());
		assertTrue(opaque.toString().contains("cron=\"0 0 * * * ?\""));
	}

	@Test
	public void parsingAnotherMessageTypeThrowsWrongMessageType() {
		String xml = new Dog2XMLCronScheduleMessage("0 0 * * * ?", "Lamp_1").toString();
		try {
			new Dog2XMLStateChangeNotificationMessage().parse(xml);
			fail();
		} catch (WrongMessageTypeException e) {
			// The exception reports the type actually found, here the root name dogmessage.
			assertEquals("dogmessage", e.getActualType());
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	@Test(expected = SAXException.class)
	public void malformedXmlIsRefused() throws Exception {
		Dog2XMLMessage.getInstance("<dogmessage><ok>");
	}

	@Test(expected = Exception.class)
	public void notificationWithoutValidStatesIsRefused() throws Exception {
		// A currentstate with a name but no value; any exception counts as a refusal.
		new Dog2XMLStateChangeNotificationMessage().parse(
				"<dogmessage><statenotification uri=\"d\"><currentstate name=\"level\"/></statenotification></dogmessage>");
	}
}
