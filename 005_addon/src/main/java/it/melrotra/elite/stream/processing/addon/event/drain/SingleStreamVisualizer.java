/*
 * Consumes stream events and plots RealEvent values in a rolling window of at most 200 samples;
 * other event types are ignored. newEvent runs on the publisher's thread, appends under a lock on
 * the list and requests a repaint. Plot, on the paint thread, copies the list and label under the
 * same lock before drawing.
 */
package it.melrotra.elite.stream.processing.addon.event.drain;

import it.melrotra.elite.stream.processing.events.GenericEvent;
import it.melrotra.elite.stream.processing.events.RealEvent;
import it.melrotra.elite.stream.processing.interfaces.EventConsumer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.LinkedList;

import javax.swing.JComponent;

import org.jdesktop.swingx.JXTitledPanel;

/**
 * A titled panel that plots the values of one stream as its events arrive, the last ones on the
 * right, with the latest value and unit written on top.
 */
public class SingleStreamVisualizer extends JXTitledPanel implements EventConsumer
{
	private static final long serialVersionUID = 1L;
	
	private static final int N_SAMPLES = 200;
	
	private LinkedList<Double> values = new LinkedList<Double>();
	private String lastValue = "";
	
	public SingleStreamVisualizer(String title)
	{
		super(title);
		this.setContentContainer(new Plot());
		this.setPreferredSize(new Dimension(300, 150));
	}
	
	@Override
	public void newEvent(GenericEvent event)
	{
		if (event instanceof RealEvent)
		{
			RealEvent realEvent = (RealEvent) event;
			synchronized (this.values)
			{
				this.values.add(realEvent.getValue());
				// The window never exceeds N_SAMPLES: adding the 201st value drops the oldest.
				if (this.values.size() > N_SAMPLES)
					this.values.removeFirst();
				this.lastValue = realEvent.getValue() + " " + realEvent.getUnitOfMeasure();
			}
			this.repaint();
		}
	}
	
	private class Plot extends JComponent
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		protected void paintComponent(Graphics g)
		{
			Double[] samples;
			String label;
			synchronized (values)
			{
				samples = values.toArray(new Double[0]);
				label = lastValue;
			}
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (samples.length == 0)
				return;
			double min = samples[0], max = samples[0];
			for (double v : samples)
			{
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			// A flat series (max equals min) uses range 1 so the division is defined; every point
			// then sits at y = 15.
			double range = (max > min) ? (max - min) : 1;
			int h = getHeight() - 20;
			// N_SAMPLES slots span the width with 199 gaps; at a width of 300, dx ≈ 1.51.
			double dx = (double) getWidth() / (N_SAMPLES - 1);
			g.setColor(Color.BLUE);
			for (int i = 1; i < samples.length; i++)
			{
				// Samples are right-aligned: with 50 samples the first lands in slot 150 and the
				// last in slot 199, at the right edge.
				int x1 = (int) ((N_SAMPLES - samples.length + i - 1) * dx);
				int x2 = (int) ((N_SAMPLES - samples.length + i) * dx);
				// Maps max to y = 15 and min to 15 + h, leaving the top strip for the label drawn
				// at y = 12.
				int y1 = 15 + (int) (h * (max - samples[i - 1]) / range);
				int y2 = 15 + (int) (h * (max - samples[i]) / range);
				g.drawLine(x1, y1, x2, y2);
			}
			g.setColor(Color.BLACK);
			g.drawString(label, 5, 12);
		}
	}
}
