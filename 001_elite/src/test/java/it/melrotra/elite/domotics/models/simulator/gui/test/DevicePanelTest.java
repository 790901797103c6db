/*
 * Headless: the panels JHomeSimulator builds for button1 and lamp2 on the shipped simpleRoom
 * machine; clicking button1's button shows lamp2's new state on lamp2's panel.
 */
package it.melrotra.elite.domotics.models.simulator.gui.test;

import it.melrotra.elite.domotics.models.dogont.DogOnt2SCXML;
import it.melrotra.elite.domotics.models.simulator.SCXMLHomeSimulatorEngine;
import it.melrotra.elite.domotics.models.simulator.gui.DevicePanel;

import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import junit.framework.TestCase;

public class DevicePanelTest extends TestCase
{
	public void testClickingButtonShowsLampOn() throws Exception
	{
		SCXMLHomeSimulatorEngine engine = new SCXMLHomeSimulatorEngine(new DogOnt2SCXML("ontologies/DOGHouseModel.owl",
				"ontologies/simpleRoom.owl", "machineTemplates", false).getOntologyMachineFull());
		DevicePanel button = new DevicePanel("button1", Collections.singleton("button1_push"), engine);
		DevicePanel lamp = new DevicePanel("lamp2", Collections.<String> emptySet(), engine);
		JPanel house = new JPanel();
		house.add(button);
		house.add(lamp);
		engine.addSCXMLStateChangeListener(button);
		engine.addSCXMLStateChangeListener(lamp);
		engine.startSimulation();

		JLabel lampState = (JLabel) lamp.getComponent(0);
		// the initial states are dispatched asynchronously: wait for them before clicking
		assertTrue(waitFor(lampState, "lamp2_offState"));
		for (java.awt.Component c : button.getComponents())
			if (c instanceof JButton)
				((JButton) c).doClick();
		assertTrue(waitFor(lampState, "lamp2_onState"));
		engine.stopSimulation();
	}

	private static boolean waitFor(JLabel label, String text) throws InterruptedException
	{
		for (int i = 0; i < 100 && !text.equals(label.getText()); i++)
			Thread.sleep(50);
		return text.equals(label.getText());
	}
}
