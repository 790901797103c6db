/*
 * JUnit 3 tests for SCXMLDeviceInstance, built from a complete SCXML document for a button with id
 * Button1. The tests expect incoming events to come from transition event attributes and outgoing
 * ones from send elements. They also expect id and type to be returned as passed, and the
 * generated spec to be only the device's own state subtree.
 */
package it.melrotra.elite.domotics.models.statemachine.test;

import it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance;
import it.melrotra.elite.domotics.models.statemachine.exceptions.SCXMLDeviceInstanceDOMException;

import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class SCXMLDeviceInstanceTest extends TestCase 
{
	/**
	 * A full document with the XML declaration, template comments and the scxml root; only the
	 * Button1_buttonMachine state is expected to survive into the spec.
	 */
	private static String scxml = 
		  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
		+ "<!-- this template models the state machine of a DogOnt ShutterActuator device -->"
		+ "<!-- @device=ShutterActuator -->"
		+ "<scxml xmlns=\"http://www.w3.org/2005/07/scxml\" version=\"1.0\">"
		+ "<state id=\"Button1_buttonMachine\">"
		+ "<state id=\"Button1_off\">"
		+ "<!-- The Button has only one state -->"
		+ "<transition event=\"Button1_push\" target=\"Button1_off\">"
		+ "<send event=\"\'Button1_pressed\'\"/>"
		+ "</transition>"
		+ "</state>"
		+ "<initial>"
		+ "<transition target=\"Button1_off\"/>"
		+ "</initial>"
		+ "</state>"
		+ "</scxml>";
	
	/**
	 * Expected spec: a "Device Instance for Button1" comment, then the outer state unchanged with
	 * its inner comment kept. The declaration, the template comments and the scxml wrapper are
	 * gone.
	 */
	private static String outSCXML =		
		  "<!-- Device Instance for Button1 -->\n"
		+ "<state id=\"Button1_buttonMachine\">\n"
		+ "<state id=\"Button1_off\">\n"
		+ "<!-- The Button has only one state -->\n"
		+ "<transition event=\"Button1_push\" target=\"Button1_off\">\n"
		+ "<send event=\"\'Button1_pressed\'\"/>\n"
		+ "</transition>\n"
		+ "</state>\n"
		+ "<initial>\n"
		+ "<transition target=\"Button1_off\"/>\n"
		+ "</initial>\n"
		+ "</state>";	
	
	private static String devId="Button1";
	private static String devType="button";

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance#SCXMLDeviceInstance(java.lang.String, java.lang.String, java.lang.String)}.
	 */
	public void testSCXMLDeviceInstance() 
	{
		SCXMLDeviceInstance inst = null;
		
		try
		{
			inst = new SCXMLDeviceInstance (devId,devType,scxml);
		}
		catch (SCXMLDeviceInstanceDOMException e)
		{
			e.printStackTrace();
			fail("Error during instantiation");
		}	
		
		assertNotNull(inst);
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance#getInEvents()}.
	 */
	public void testGetInEvents() 
	{
		SCXMLDeviceInstance inst = null;
		
		try
		{
			inst = new SCXMLDeviceInstance (devId,devType,scxml);
		}
		catch (SCXMLDeviceInstanceDOMException e)
		{
			e.printStackTrace();
			fail("Error during instantiation");
		}	
		
		Set<String> inEvents = new HashSet<String>();
		
		inEvents.add("Button1_push");
		
		// The only transition with an event attribute gives {Button1_push}; the initial transition
		// has none.
		assertEquals(inEvents,inst.getInEvents());
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance#getOutEvents()}.
	 */
	public void testGetOutEvents() 
	{
		SCXMLDeviceInstance inst = null;
		
		try
		{
			inst = new SCXMLDeviceInstance (devId,devType,scxml);
		}
		catch (SCXMLDeviceInstanceDOMException e)
		{
			e.printStackTrace();
			fail("Error during instantiation");
		}	
		
		Set<String> outEvents = new HashSet<String>();
		
		outEvents.add("Button1_pressed");
		
		// The send value "'Button1_pressed'" is expected back without its single quotes.
		assertEquals(outEvents,inst.getOutEvents());
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance#getId()}.
	 */
	public void testGetName() 
	{
		SCXMLDeviceInstance inst = null;
		
		try
		{
			inst = new SCXMLDeviceInstance (devId,devType,scxml);
		}
		catch (SCXMLDeviceInstanceDOMException e)
		{
			e.printStackTrace();
			fail("Error during instantiation");
		}	
		
		// getId is expected to return the first constructor argument.
		assertEquals(devId,inst.getId());
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance#getType()}.
	 */
	public void testGetType() 
	{
		SCXMLDeviceInstance inst = null;
		
		try
		{
			inst = new SCXMLDeviceInstance (devId,devType,scxml);
		}
		catch (SCXMLDeviceInstanceDOMException e)
		{
			e.printStackTrace();
			fail("Error during instantiation");
		}	
		
		// The type is expected to be the passed "button", not the "ShutterActuator" named in the
		// document's @device comment.
		assertEquals(devType,inst.getType());
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance#getSCXMLSpecString()}.
	 */
	public void testGetSCXMLSpecString() 
	{
		SCXMLDeviceInstance inst = null;
		
		try
		{
			inst = new SCXMLDeviceInstance (devId,devType,scxml);
		}
		catch (SCXMLDeviceInstanceDOMException e)
		{
			e.printStackTrace();
			fail("Error during instantiation");
		}	
		
		// Whitespace is removed from both strings before comparing, so line breaks and indentation
		// in the spec do not matter.
		assertEquals(outSCXML.replaceAll("\\s", ""),inst.getSCXMLSpecString().replaceAll("\\s", ""));
	}
}
