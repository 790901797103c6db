/*
 * JUnit 3 tests for SCXMLDeviceConnector that feed it event-to-event connections. They compare its
 * generated SCXML and its event sets with fixed expectations. The expected strings show the shape:
 * one state named after the connector id, which loops on each source event and sends that event's
 * targets.
 */
package it.melrotra.elite.domotics.models.statemachine.test;

import it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceConnector;

import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class SCXMLDeviceConnectorTest extends TestCase 
{
	/**
	 * Expected output for the single connection event1 to event2: a self-transition on event1 with
	 * one send of 'event2'.
	 */
	private static String connector1 = "<state id=\"conn1_connector\">"
		+ "<state id=\"conn1_State\">"
		+ "<transition event=\"event1\" target=\"conn1_State\">"
		+ "<send event=\"'event2'\"/>"
		+ "</transition>"
		+ "</state>"
		+ "<initial>"
		+ "<transition target=\"conn1_State\"/>"
		+ "</initial>"
		+ "</state>";
	
	/**
	 * Expected output when event1 fans out to event2 and event3: both sends sit in the one event1
	 * transition, in the order they were added.
	 */
	private static String connector2 = "<state id=\"conn1_connector\">"
		+ "<state id=\"conn1_State\">"
		+ "<transition event=\"event1\" target=\"conn1_State\">"
		+ "<send event=\"'event2'\"/>"
		+ "<send event=\"'event3'\"/>"
		+ "</transition>"
		+ "</state>"
		+ "<initial>"
		+ "<transition target=\"conn1_State\"/>"
		+ "</initial>"
		+ "</state>";
	
	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceConnector#SCXMLDeviceConnector(java.lang.String)}.
	 */
	public void testSCXMLDeviceConnector() 
	{
		SCXMLDeviceConnector conn = new SCXMLDeviceConnector("conn1");
		assertNotNull(conn);
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceConnector#addConnection(java.lang.String, java.lang.String)}.
	 */
	public void testSCXMLDeviceConnectorAddConnection() 
	{
		SCXMLDeviceConnector conn = new SCXMLDeviceConnector("conn1");
		assertNotNull(conn);
		
		conn.addConnection("event1", "event2");
		conn.addConnection("event2", "event3");
		conn.addConnection("event1", "event3");
		// The repeated event1 to event2 is expected to add no second send, and event2 to event3 no
		// transition, so the result matches connector2.
		conn.addConnection("event1", "event2");
		
		// All whitespace is stripped on both sides, including spaces inside tags, so only the
		// non-space characters must match.
		assertEquals(connector2.replaceAll("\\s", ""),conn.getSCXMLSpecString().replaceAll("\\s", ""));
		
		System.out.println(conn.getSCXMLSpecString());
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceConnector#getSCXMLSpecString()}.
	 */
	
	public void testSCXMLDeviceConnectorGetSCXMLSpecString() 
	{
		SCXMLDeviceConnector conn = new SCXMLDeviceConnector("conn1");
		assertNotNull(conn);
		
		conn.addConnection("event1", "event2");
		
		assertEquals(connector1.replaceAll("\\s", ""),conn.getSCXMLSpecString().replaceAll("\\s", ""));
	}

	public void testSCXMLDeviceConnectorGetInEvents() 
	{
		SCXMLDeviceConnector conn = new SCXMLDeviceConnector("conn1");
		assertNotNull(conn);
		
		conn.addConnection("event1", "event2");
		conn.addConnection("event2", "event3");
		conn.addConnection("event1", "event3");
		conn.addConnection("event1", "event2");
		
		Set<String> validInEvents = new HashSet<String>();
		validInEvents.add("event1");		
		// Only event1 is expected as incoming, even though event2 was also given as a source.
		assertEquals(validInEvents, conn.getInEvents());
		
	}
	
	public void testSCXMLDeviceConnectorGetOutEvents() 
	{
		SCXMLDeviceConnector conn = new SCXMLDeviceConnector("conn1");
		assertNotNull(conn);
		
		conn.addConnection("event1", "event2");
		conn.addConnection("event2", "event3");
		conn.addConnection("event1", "event3");
		conn.addConnection("event1", "event2");
		
		Set<String> validOutEvents = new HashSet<String>();
		validOutEvents.add("event2");
		validOutEvents.add("event3");
		
		// The outgoing set is {event2, event3}; the duplicate event2 collapses in the set.
		assertEquals(validOutEvents, conn.getOutEvents());
		
	}
}
