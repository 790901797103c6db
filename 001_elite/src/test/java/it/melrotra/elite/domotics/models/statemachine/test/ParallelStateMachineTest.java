/*
 * JUnit 3 tests for ParallelStateMachine that build two device instances from inline SCXML, a
 * button and a lamp. They add both to one machine and check the key sets of its incoming and
 * outgoing event maps. A connector linking the button's output to the lamp's input is then added,
 * and the tests check which events remain exposed.
 */
package it.melrotra.elite.domotics.models.statemachine.test;

import it.melrotra.elite.domotics.models.statemachine.ParallelStateMachine;
import it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceConnector;
import it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance;
import it.melrotra.elite.domotics.models.statemachine.exceptions.SCXMLDeviceInstanceDOMException;

import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class ParallelStateMachineTest extends TestCase 
{
	/**
	 * Ids already carry the "Button1_" prefix, so no placeholder substitution is needed. The one
	 * state loops on Button1_push and sends Button1_pressed, so the expected events are incoming
	 * {Button1_push} and outgoing {Button1_pressed}.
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
	 * Two states toggled by Lamp1_on and Lamp1_off; with no send element, the lamp has no outgoing
	 * events.
	 */
	private static String scxml2 = 
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
	  + "<!-- this template models the state machine of a DogOnt SimpleLamp device -->"
	  + "<!-- @device=SimpleLamp -->"
	  + "<scxml xmlns=\"http://www.w3.org/2005/07/scxml\" version=\"1.0\">"
	  + "<state id=\"Lamp1_lampMachine\">"
	  + "<state id=\"Lamp1_onState\">"
	  + "<!-- The Lamp here is on, i.e. it emits light -->"
	  + "<transition event=\"Lamp1_off\" target=\"Lamp1_offState\"/>"
	  + "</state>"
	  + "<state id=\"Lamp1_offState\">"
      + "<transition event=\"Lamp1_on\" target=\"Lamp1_onState\"/>"
      + "</state>"
      + "<initial>"
      + "<transition target=\"Lamp1_offState\"/>"
      + "</initial>"
      + "</state>"
      + "</scxml>";	

	private static String devId="Button1";
	private static String devType="button";
	
	private static String devId2="Lamp1";
	private static String devType2="lamp";

	public void testParallelStateMachine() 
	{
		ParallelStateMachine machine = new ParallelStateMachine("dogontTrial1");
		assertNotNull(machine);
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.ParallelStateMachine#addMachine(it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance, boolean)}.
	 */
	public void testAddMachine() 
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
		
		ParallelStateMachine machine = new ParallelStateMachine("dogontTrial1");
		machine.addMachine(inst, false);
		
		// With a single machine added, the map keys are expected to equal exactly that instance's
		// events.
		assertEquals(inst.getInEvents(),machine.getIncomingEvents().keySet());
		assertEquals(inst.getOutEvents(),machine.getOutgoingEvents().keySet());
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.ParallelStateMachine#addConnector(it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceConnector, boolean, boolean)}.
	 */
	public void testAddConnector() 
	{
		SCXMLDeviceInstance inst = null;
		SCXMLDeviceInstance inst2 = null;
		
		try
		{
			inst = new SCXMLDeviceInstance (devId,devType,scxml);
			inst2= new SCXMLDeviceInstance (devId2,devType2,scxml2);
		}
		catch (SCXMLDeviceInstanceDOMException e)
		{
			e.printStackTrace();
			fail("Error during instantiation");
		}	
		
		// Expected sets before any connector: incoming {Button1_push, Lamp1_on, Lamp1_off},
		// outgoing {Button1_pressed}.
		Set<String> inEvents = inst.getInEvents();
		inEvents.addAll(inst2.getInEvents());
		Set<String> outEvents = inst.getOutEvents();
		outEvents.addAll(inst2.getOutEvents());
		
		
		ParallelStateMachine machine = new ParallelStateMachine("dogontTrial1");
		machine.addMachine(inst, false);
		machine.addMachine(inst2, false);
		
		SCXMLDeviceConnector conn = new SCXMLDeviceConnector("conn1");
		// Routes the button's Button1_pressed output to the lamp's Lamp1_on input.
		conn.addConnection("Button1_pressed", "Lamp1_on");
		
		machine.addConnector(conn,true,false);
		
		// With the third flag false, adding the connector is expected to leave both key sets
		// unchanged.
		assertEquals(outEvents,machine.getOutgoingEvents().keySet());
		assertEquals(inEvents,machine.getIncomingEvents().keySet());
		
		// The same connector is added again, this time with the third flag true. Both ends of the
		// connection are then expected to drop out: outgoing becomes empty, and incoming shrinks
		// to {Button1_push, Lamp1_off}.
		machine.addConnector(conn,true,true);
		
		outEvents = new HashSet<String>();
		inEvents = new HashSet<String>();
		
		inEvents.add("Button1_push");
		inEvents.add("Lamp1_off");
		
		assertEquals(outEvents,machine.getOutgoingEvents().keySet());
		assertEquals(inEvents,machine.getIncomingEvents().keySet());
	}

}
