/*
 * Shows one device as a titled panel, with a button for each incoming event in the left column and
 * a label beside them holding the last reported state. A click passes the button's text to the
 * generator as the event name, and stateChanged updates the label when an event names this device.
 */
package it.melrotra.elite.domotics.models.simulator.gui;

import it.melrotra.elite.domotics.models.simulator.StateChangeListener;
import it.melrotra.elite.domotics.models.simulator.StateMachineEventGenerator;
import it.melrotra.elite.domotics.models.simulator.events.StateChangeEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DevicePanel extends JPanel implements ActionListener, StateChangeListener
{
	private static final long serialVersionUID = -7930353604662112565L;
	private StateMachineEventGenerator generator;
	private JLabel state;
	private String device;
	/**
	 * True once at least one event button exists; JHomeSimulator uses it to choose the column.
	 */
	public boolean hasButtons = false;

	public DevicePanel(String devName, Set<String> events, StateMachineEventGenerator gen)
	{
		super();
		this.generator = gen;
		this.device = devName;
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), devName));

		Set<JButton> buttons = new HashSet<>();

		int largest = 0;
		for (String event : events)
		{
			JButton cButton = new JButton(event);
			cButton.addActionListener(this);
			buttons.add(cButton);

			if (event.length() > largest)
				largest = event.length();
		}
		if (!buttons.isEmpty())
			this.hasButtons = true;

		this.state = new JLabel("Unknown");
		this.state.setForeground(Color.BLUE);
		this.state.setBackground(Color.GRAY);

		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);

		c.gridx = 1;
		// Centers the label against the buttons: 3 buttons give 1+1-1 = 1 and 4 give 2+0-1 = 1,
		// while none gives -1, which is GridBagConstraints.RELATIVE.
		c.gridy = buttons.size() / 2 + buttons.size() % 2 - 1;
		this.add(this.state, c);

		int i = 0;
		c.gridx = 0;
		// The buttons come from a HashSet, so their row order need not match the order of the
		// events.
		for (JButton bt : buttons)
		{
			c.gridy = i;
			this.add(bt, c);
			i++;
		}
		// For example, 3 events whose longest name has 8 characters give 8*10+180 = 260 wide and
		// 40*4 = 160 high.
		this.setPreferredSize(new Dimension(largest * 10 + 180, 40 * (1 + buttons.size())));
	}

	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		this.generator.fireEvent(((JButton) arg0.getSource()).getText());
	}

	@Override
	public void stateChanged(final StateChangeEvent e)
	{
		// Called on the dispatcher's thread: the label is changed on the event thread, in the order
		// the events arrive.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Device names are compared ignoring case; the parent is invalidated whether or not
				// the label changed.
				if (e.getDevice().equalsIgnoreCase(DevicePanel.this.device))
					DevicePanel.this.state.setText(e.getCurrentState());
				DevicePanel.this.getParent().invalidate();
			}
		});
	}
}
