/*
 * Builds a Swing dashboard with one SingleStreamVisualizer per stream source and per stream drain,
 * each registered as a consumer on its EventPublisher. Visualizers are first gathered by
 * addSources and addDrains into title-ordered sets. initGUI then sizes two grids from those set
 * sizes and places them side by side. Later, sourceChanged and drainChanged add or remove single
 * visualizers on the live panels, so they rely on initGUI having created those panels. Closing the
 * window shuts down the optional ProcessorManager and ends the JVM.
 */
package it.melrotra.elite.stream.processing.addon.ui;

import it.melrotra.elite.stream.processing.addon.event.drain.SingleStreamVisualizer;
import it.melrotra.elite.stream.processing.addon.management.ProcessorManager;
import it.melrotra.elite.stream.processing.core.ChangeTypeEnum;
import it.melrotra.elite.stream.processing.interfaces.EventPublisher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXFrame;
import org.jdesktop.swingx.JXTitledPanel;

public class StreamProcessorDashboard extends JXFrame implements WindowListener
{
	private static final long serialVersionUID = 1L;
	
	public static String testerTitle = "spChains Dashboard";
	
	/**
	 * Both sets order visualizers by title, which fixes their placement order in the grids; two
	 * titles that compare equal count as a single entry.
	 */
	private TreeSet<SingleStreamVisualizer> outVisualizers;
	private TreeSet<SingleStreamVisualizer> sourceVisualizers;
	
	private JPanel drainsPanel;
	private JPanel sourcesPanel;
	
	/**
	 * Stays null with the constructors that take no manager; the window handlers then skip the
	 * shutdown calls and only exit.
	 */
	private ProcessorManager manager = null;

	
	public StreamProcessorDashboard(ProcessorManager manager) throws Exception
	{
		super(testerTitle);
		this.manager = manager;
		this.initCommon(200);
	}
	
	public StreamProcessorDashboard() throws Exception
	{
		super(testerTitle);
		this.initCommon(200);
	}

	public StreamProcessorDashboard(int nSamples)
	{
		super(testerTitle);
		this.initCommon(nSamples);
	}
	
	public StreamProcessorDashboard(int nSamples, ProcessorManager manager)
	{
		super(testerTitle);
		this.manager = manager;
		this.initCommon(nSamples);
	}

	public void initCommon(int nSamples)
	{	
		
		// Comparing titles with compareTo keeps the set alphabetical, and TreeSet.add returns
		// false for a visualizer whose title is already present.
		this.sourceVisualizers = new TreeSet<SingleStreamVisualizer>(new Comparator<SingleStreamVisualizer>()
		{

			@Override
			public int compare(SingleStreamVisualizer first, SingleStreamVisualizer second)
			{
				return first.getTitle().compareTo(second.getTitle());
			}
		});
		
		this.outVisualizers = new TreeSet<SingleStreamVisualizer>(new Comparator<SingleStreamVisualizer>()
		{

			@Override
			public int compare(SingleStreamVisualizer first, SingleStreamVisualizer second)
			{
				return first.getTitle().compareTo(second.getTitle());
			}
		});
		
	}
	
	/**
	 * Attach this monitor to each stream drain
	 * 
	 * @param drains
	 */
	public void addDrains(Map<String, EventPublisher> drains)
	{
		// Stream Drain(s) creation and start
		for (Map.Entry<String, EventPublisher> drain : drains.entrySet())
		{
			SingleStreamVisualizer drainVisualizer = new SingleStreamVisualizer(
					drain.getKey());
			
			// The consumer is registered before the set insert, so a visualizer rejected as a
			// duplicate title still receives events from its publisher but is never placed by
			// initGUI.
			drain.getValue().addConsumer(drainVisualizer);
			
			this.outVisualizers.add(drainVisualizer);
		}
	}
	
	/**
	 * Attach this monitor to each stream source
	 * 
	 * @param sources
	 */
	public void addSources(Map<String, EventPublisher>  sources)
	{
		for (Map.Entry<String, EventPublisher> source : sources.entrySet())
		{
			SingleStreamVisualizer sourceVisualizer = new SingleStreamVisualizer(source.getKey());
			
			source.getValue().addConsumer(sourceVisualizer);
			
			this.sourceVisualizers.add(sourceVisualizer);
		}
	}
	
	
	/**
	 * Build the GUI
	 */
	public void initGUI()
	{
		// Call after addSources and addDrains: the grid sizes are computed from the set sizes at
		// this moment, and visualizers added later only reach the panels through sourceChanged or
		// drainChanged.
		this.getContentPane().setLayout(new BorderLayout());

		// Create the main container
		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(new BoxLayout(centralPanel,
				BoxLayout.X_AXIS));
		
		// create the sources panel
		JXTitledPanel sources = new JXTitledPanel("Sources");
		this.sourcesPanel = new JPanel();
		// Rows are ceil(sqrt(n)) and the column count is n / rows. For example, 5 sources give 3
		// rows and a requested 1 column. GridLayout then ignores the column count and lays them
		// out 3x2. With no sources there is one row and a column count of 0, which GridLayout
		// takes as any number of columns; the same holds for the drains.
		int nRowsSources = Math.max(1, (int) Math.ceil(Math.sqrt(this.sourceVisualizers.size())));
		this.sourcesPanel.setLayout(new GridLayout(nRowsSources,this.sourceVisualizers.size() / nRowsSources, 2,2));
		sources.setContentContainer(this.sourcesPanel);
		
		// create the drains panel
		JXTitledPanel drains = new JXTitledPanel("Drains");
		this.drainsPanel = new JPanel();
		int nRowsDrains = Math.max(1, (int) Math.ceil(Math.sqrt(this.outVisualizers.size())));
		this.drainsPanel.setLayout(new GridLayout(nRowsDrains,this.outVisualizers.size() / nRowsDrains, 2,2));
		drains.setContentContainer(this.drainsPanel);
		
		centralPanel.add(sources);
		centralPanel.add(drains);
		
		getContentPane().add(centralPanel, BorderLayout.CENTER);
		
		// now add all the watchdogs...
		for(SingleStreamVisualizer sourceViz: this.sourceVisualizers)
		{
			this.sourcesPanel.add(sourceViz);
		}

		
		for(SingleStreamVisualizer drainViz: this.outVisualizers)
		{
			this.drainsPanel.add(drainViz);
		}
		
		this.setPreferredSize(new Dimension(800, 600));
		this.addWindowListener(this);
		// pack lays the frame out at the 800x600 preferred size; the frame is not made visible
		// here.
		this.pack();

	}
	
	public void drainChanged(String drainId, EventPublisher publisher,
			ChangeTypeEnum changeType)
	{
		System.err.println("Detected change for drain: " + drainId + " changeType: " + changeType);
		
		SingleStreamVisualizer toRemove = null;
		
		switch (changeType)
		{
			// Needs drainsPanel from initGUI. The new visualizer is appended at the end of the
			// grid rather than in title order; validate and repaint make an already displayed
			// panel show it.
			case CREATE:
				
				SingleStreamVisualizer drainVisualizer = new SingleStreamVisualizer(drainId);
				
				publisher.addConsumer(drainVisualizer);
				
				this.outVisualizers.add(drainVisualizer);
				
				this.drainsPanel.add(drainVisualizer);
				this.drainsPanel.validate();
				this.drainsPanel.repaint();
				break;
				
			case DELETE:
				
				// Scans every visualizer and keeps the last one whose title equals drainId; that
				// same object is then taken off the panel, out of the set and off the publisher's
				// consumers.
				for(SingleStreamVisualizer visualizer : this.outVisualizers)
				{
					if(visualizer.getTitle().equals(drainId))
						toRemove = visualizer;
				}
				this.drainsPanel.remove(toRemove);
				this.outVisualizers.remove(toRemove);
				publisher.removeConsumer(toRemove);
				this.drainsPanel.validate();
				this.drainsPanel.repaint();
				break;
				
			default:
				break;
		}
		
	}

	public void sourceChanged(String sourceId, EventPublisher publisher,
			ChangeTypeEnum changeType)
	{
		System.err.println("Detected change for source: " + sourceId + " changeType: " + changeType);
		
		SingleStreamVisualizer sourceVisualizer;
		SingleStreamVisualizer toRemove = null;
		
		switch (changeType)
		{
			// Same steps as drainChanged, applied to the sources panel and set; sourcesPanel must
			// already exist from initGUI.
			case CREATE:
				
				sourceVisualizer = new SingleStreamVisualizer(sourceId);
				
				publisher.addConsumer(sourceVisualizer);
				
				this.sourceVisualizers.add(sourceVisualizer);
				
				this.sourcesPanel.add(sourceVisualizer);
				this.sourcesPanel.validate();
				this.sourcesPanel.repaint();
				break;
				
			case DELETE:
				
				for(SingleStreamVisualizer visualizer : this.sourceVisualizers)
				{
					if(visualizer.getTitle().equals(sourceId))
						toRemove = visualizer;
				}
				this.sourcesPanel.remove(toRemove);
				this.sourceVisualizers.remove(toRemove);
				publisher.removeConsumer(toRemove);
				
				
				this.sourcesPanel.validate();
				this.sourcesPanel.repaint();
				break;
				
			default:
				break;
		}
		
	}
	
	@Override
	public void windowActivated(WindowEvent event)
	{
		
	}
	@Override
	public void windowClosed(WindowEvent event)
	{
		// The manager is disconnected before it is stopped; the exit below runs whether or not a
		// manager was given.
		if(this.manager!=null)
		{
			this.manager.disconnect();
			this.manager.stop();
		}
		
		System.exit(0);
	}
	
	@Override
	public void windowClosing(WindowEvent event)
	{
		// Same shutdown as windowClosed: disconnect, then stop, then exit the process.
		if(this.manager!=null)
		{
			this.manager.disconnect();
			this.manager.stop();
		}
		
		System.exit(0);
	}
	
	@Override
	public void windowDeactivated(WindowEvent event)
	{
		
	}
	@Override
	public void windowDeiconified(WindowEvent event)
	{
		
	}
	@Override
	public void windowIconified(WindowEvent event)
	{
		
	}
	@Override
	public void windowOpened(WindowEvent event)
	{
		
	}
	
	
}
