/*
 * Headless: the panels JHomeSimulator builds for button1 and lamp2 on the shipped simpleRoom
 * machine; clicking button1's button shows lamp2's new state on lamp2's panel. And a panel shows
 * the states it is sent in order, setting its label on the event thread.
 */
package it.melrotra.elite.domotics.models.simulator.gui.test;

import it.melrotra.elite.domotics.models.dogont.DogOnt2SCXML;
import it.melrotra.elite.domotics.models.simulator.SCXMLHomeSimulatorEngine;
import it.melrotra.elite.domotics.models.simulator.StateChangeListener;
import it.melrotra.elite.domotics.models.simulator.events.StateChangeDispatcher;
import it.melrotra.elite.domotics.models.simulator.events.StateChangeEvent;
import it.melrotra.elite.domotics.models.simulator.gui.DevicePanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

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

	/**
	 * A listener ahead of the panel holds the first event, so lamp_on and lamp_off must still
	 * reach the label in order, and on the event thread.
	 */
	public void testStatesReachLabelInOrderOnEventThread() throws Exception
	{
		StateChangeDispatcher dispatcher = new StateChangeDispatcher();
		final CountDownLatch delivered = new CountDownLatch(2);
		final boolean[] offEventThread = { false };
		DevicePanel lamp = new DevicePanel("lamp", Collections.<String> emptySet(), null);
		new JPanel().add(lamp);
		JLabel lampState = (JLabel) lamp.getComponent(0);
		lampState.addPropertyChangeListener("text", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				offEventThread[0] |= !SwingUtilities.isEventDispatchThread();
			}
		});
		dispatcher.addListener(new StateChangeListener()
		{
			@Override
			public void stateChanged(StateChangeEvent e)
			{
				if (e.getCurrentState().equals("lamp_on"))
					try
					{
						Thread.sleep(300);
					}
					catch (InterruptedException ie)
					{
						Thread.currentThread().interrupt();
					}
			}
		});
		dispatcher.addListener(lamp);
		dispatcher.addListener(new StateChangeListener()
		{
			@Override
			public void stateChanged(StateChangeEvent e)
			{
				delivered.countDown();
			}
		});
		dispatcher.fireEvent(new StateChangeEvent(this, "lamp_on", "lamp"));
		dispatcher.fireEvent(new StateChangeEvent(this, "lamp_off", "lamp"));
		assertTrue(delivered.await(5, TimeUnit.SECONDS));
		dispatcher.stopDispatcher();
		// let the event thread run what the panel handed it
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
		assertEquals("lamp_off", lampState.getText());
		assertFalse(offEventThread[0]);
	}

	private static boolean waitFor(JLabel label, String text) throws InterruptedException
	{
		for (int i = 0; i < 100 && !text.equals(label.getText()); i++)
			Thread.sleep(50);
		return text.equals(label.getText());
	}
}
