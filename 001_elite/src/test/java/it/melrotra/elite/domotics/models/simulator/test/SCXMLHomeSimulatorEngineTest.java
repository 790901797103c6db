/*
 * Runs the machine converted from the shipped simpleRoom instance: pushing button1 reaches lamp2
 * through their connector and switches it on, while lamp1 stays off.
 */
package it.melrotra.elite.domotics.models.simulator.test;

import it.melrotra.elite.domotics.models.dogont.DogOnt2SCXML;
import it.melrotra.elite.domotics.models.simulator.SCXMLHomeSimulatorEngine;
import it.melrotra.elite.domotics.models.simulator.StateChangeListener;
import it.melrotra.elite.domotics.models.simulator.events.StateChangeEvent;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

public class SCXMLHomeSimulatorEngineTest extends TestCase
{
	public void testButtonPushSwitchesItsLamp() throws Exception
	{
		SCXMLHomeSimulatorEngine engine = new SCXMLHomeSimulatorEngine(new DogOnt2SCXML("ontologies/DOGHouseModel.owl",
				"ontologies/simpleRoom.owl", "machineTemplates", false).getOntologyMachineFull());

		final Set<String> states = ConcurrentHashMap.newKeySet();
		final CountDownLatch lampOn = new CountDownLatch(1);
		engine.addSCXMLStateChangeListener(new StateChangeListener()
		{
			@Override
			public void stateChanged(StateChangeEvent e)
			{
				states.add(e.getCurrentState());
				if (e.getCurrentState().equals("lamp2_onState"))
					lampOn.countDown();
			}
		});
		engine.startSimulation();
		engine.fireEvent("button1_push");

		assertTrue(lampOn.await(5, TimeUnit.SECONDS));
		engine.stopSimulation();
		assertFalse(states.contains("lamp1_onState"));
	}
}
