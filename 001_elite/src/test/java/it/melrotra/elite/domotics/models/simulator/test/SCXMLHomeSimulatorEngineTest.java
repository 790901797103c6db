/*
 * Runs the machine converted from the shipped simpleRoom instance: pushing button1 reaches lamp2
 * through their connector and switches it on, while lamp1 stays off; with the switch and its lamp
 * renamed in mixed case, toggling the switch still switches the lamp on.
 */
package it.melrotra.elite.domotics.models.simulator.test;

import it.melrotra.elite.domotics.models.dogont.DogOnt2SCXML;
import it.melrotra.elite.domotics.models.simulator.SCXMLHomeSimulatorEngine;
import it.melrotra.elite.domotics.models.simulator.StateChangeListener;
import it.melrotra.elite.domotics.models.simulator.events.StateChangeEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

public class SCXMLHomeSimulatorEngineTest extends TestCase
{
	public void testButtonPushSwitchesItsLamp() throws Exception
	{
		Set<String> states = simulate("ontologies/simpleRoom.owl", "button1_push", "lamp2_onState");
		assertFalse(states.contains("lamp1_onState"));
	}

	// device names keep their case in the events that the connector waits for and sends
	public void testMixedCaseSwitchDrivesItsLamp() throws Exception
	{
		File house = File.createTempFile("mixedCaseRoom", ".owl");
		house.deleteOnExit();
		String room = new String(Files.readAllBytes(Paths.get("ontologies/simpleRoom.owl")), "UTF-8");
		Files.write(house.toPath(), room.replace("switch1", "WallSwitch").replace("lamp1", "CeilingLamp").getBytes("UTF-8"));

		simulate(house.getPath(), "WallSwitch_toggle", "CeilingLamp_onState");
	}

	// fires the event on the simulated house and waits for the expected state
	private Set<String> simulate(String house, String event, final String expectedState) throws Exception
	{
		SCXMLHomeSimulatorEngine engine = new SCXMLHomeSimulatorEngine(new DogOnt2SCXML("ontologies/DOGHouseModel.owl",
				house, "machineTemplates", false).getOntologyMachineFull());

		final Set<String> states = ConcurrentHashMap.newKeySet();
		final CountDownLatch reached = new CountDownLatch(1);
		engine.addSCXMLStateChangeListener(new StateChangeListener()
		{
			@Override
			public void stateChanged(StateChangeEvent e)
			{
				states.add(e.getCurrentState());
				if (e.getCurrentState().equals(expectedState))
					reached.countDown();
			}
		});
		engine.startSimulation();
		engine.fireEvent(event);

		assertTrue(reached.await(5, TimeUnit.SECONDS));
		engine.stopSimulation();
		return states;
	}
}
