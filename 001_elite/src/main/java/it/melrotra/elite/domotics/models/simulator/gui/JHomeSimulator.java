/*
 * Swing front end that converts the DogOnt ontology and instance files into a
 * ParallelStateMachine, runs it in SCXMLHomeSimulatorEngine and shows a DevicePanel for each
 * device inside a scroll pane. Each panel sends events to the engine and also listens for its
 * state changes. The simulation starts only after every panel is registered, so the initial states
 * announced by startSimulation reach them. Closing the window stops dispatching and exits.
 */
package it.melrotra.elite.domotics.models.simulator.gui;

import it.melrotra.elite.domotics.models.dogont.DogOnt2SCXML;
import it.melrotra.elite.domotics.models.simulator.SCXMLHomeSimulatorEngine;
import it.melrotra.elite.domotics.models.statemachine.ParallelStateMachine;
import it.melrotra.elite.utilities.cmd.Options;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class JHomeSimulator extends JFrame
{
	private static final long serialVersionUID = 4456782192205844589L;
	private static final String PREFERRED_LOOK_AND_FEEL = "javax.swing.plaf.nimbus.NimbusLookAndFeel";
	private JScrollPane container;
	private SCXMLHomeSimulatorEngine simulator;
	private ParallelStateMachine machine;

	public JHomeSimulator(String dogont, String instance, String template, boolean pellet)
	{
		super();

		DogOnt2SCXML converter = null;

		try
		{
			converter = new DogOnt2SCXML(dogont, instance, template, pellet);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Without a converter nothing can be built, so the process exits with status -1.
			System.exit(-1);
		}

		this.machine = converter.getOntologyMachineFull();

		// Times only the engine construction, which means SCXML parsing and executor setup.
		long eTime = System.currentTimeMillis();

		this.simulator = new SCXMLHomeSimulatorEngine(this.machine);

		eTime = (System.currentTimeMillis() - eTime);

		System.err.println("Machine Loading time: " + eTime + "ms");

		this.initVisualComponents();

		this.setTitle("JHomeSimulator - DogOnt2SCXML simulation");

		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent winEvt)
			{
				JHomeSimulator.this.simulator.stopSimulation();
				System.exit(0);
			}
		});

		// Must follow initVisualComponents, which registers every panel as a listener.
		this.simulator.startSimulation();
	}

	private void initVisualComponents()
	{
		this.container = new JScrollPane();

		JPanel devicePanel = new JPanel();
		devicePanel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		int i = 0;
		int j = 0;
		Map<String, Set<String>> devMap = this.getAllDevices();

		int hSize = 0;
		int vSize = 0;
		int vSizeMax = this.getToolkit().getScreenSize().height;
		int hSizeMax = this.getToolkit().getScreenSize().width;

		for (String dev : devMap.keySet())
		{
			DevicePanel panel = new DevicePanel(dev, devMap.get(dev), this.simulator);
			this.simulator.addSCXMLStateChangeListener(panel);

			// devices with buttons go in the left column, the others in the right one
			if (panel.hasButtons)
			{
				// i and j count rows separately for the two columns, so each column fills from row
				// 0.
				c.gridy = i;
				c.gridx = 0;
				i++;
			}
			else
			{
				c.gridy = j;
				c.gridx = 1;
				j++;
			}

			devicePanel.add(panel, c);

			Dimension devicePanelDim = devicePanel.getPreferredSize();

			// The width follows the grid's widest preferred width that is still narrower than the
			// screen.
			if (hSize < devicePanelDim.width && devicePanelDim.width < hSizeMax)
			{
				hSize = devicePanelDim.width;
			}

			// vSize adds the grid's current total preferred height after each panel and stops
			// growing once it reaches the screen height.
			if (vSize < vSizeMax)
				vSize += devicePanelDim.height;
		}

		this.container.getViewport().add(devicePanel);

		this.getContentPane().add(this.container);

		// pack in main sizes the frame from this preferred size.
		this.setPreferredSize(new Dimension(hSize,
				vSize));
	}

	/**
	 * Inverts the event-to-device map into device-to-events, so {on=lamp, off=lamp} gives
	 * {lamp=[on, off]}. It then adds every machine id that has no incoming events with an empty
	 * set, so that device also gets a panel, one without buttons.
	 */
	private Map<String, Set<String>> getAllDevices()
	{
		// get events for each device
		Map<String, String> events = this.machine.getIncomingEvents();
		Map<String, Set<String>> devMap = new HashMap<>();
		for (String event : events.keySet())
		{
			String device = events.get(event);

			if (devMap.containsKey(device))
			{
				devMap.get(device).add(event);
			}
			else
			{
				Set<String> newSet = new HashSet<>();
				newSet.add(event);
				devMap.put(device, newSet);
			}
		}

		Set<String> devices = this.machine.getIds();

		for (String dev : devices)
		{
			if (!devMap.containsKey(dev))
			{
				devMap.put(dev, new HashSet<String>());
			}
		}

		return devMap;
	}

	private static void installLnF()
	{
		try
		{
			String lnfClassname = PREFERRED_LOOK_AND_FEEL;
			if (lnfClassname == null)
				lnfClassname = UIManager.getCrossPlatformLookAndFeelClassName();
			// If the class cannot be loaded or is unsupported, the exception is reported below and
			// Swing keeps its default look and feel.
			UIManager.setLookAndFeel(lnfClassname);
		}
		catch (Exception e)
		{
			System.err.println("Cannot install " + PREFERRED_LOOK_AND_FEEL + " on this platform:" + e.getMessage());
		}
	}

	/**
	 * Needs all four options, otherwise the usage text goes to standard error; the look and feel
	 * is installed before any component is created so that the components use it.
	 */
	public static void main(String[] args)
	{
		// define available options
		Options options = new Options(new String[] { "-o file", "the dogont ontology file", "-i file",
				"the dogont instance file", "-t file", "the template directory", "-p pellet[true/false]",
				"use pellet or jena" }, "JHomeSimulator", args);
		// check options
		if ((options.getValue('o') != null) && (options.getValue('i') != null) && (options.getValue('t') != null)
				&& (options.getValue('p') != null))
		{

			installLnF();

			JHomeSimulator sim = new JHomeSimulator(options.getValue('o'), options.getValue('i'),
					options.getValue('t'), (Boolean.parseBoolean(options.getValue('p'))));

			sim.getContentPane().setPreferredSize(sim.getSize());
			sim.pack();

			System.out.println(sim.getSize());
			// Passing null centers the frame on the screen.
			sim.setLocationRelativeTo(null);
			sim.setVisible(true);
		}
		else
		{
			options.usage(System.err, "JHomeSimulator");
		}

	}
}
