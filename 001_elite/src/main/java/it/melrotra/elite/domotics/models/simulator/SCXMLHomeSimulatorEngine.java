/*
 * Runs the SCXML text of a ParallelStateMachine on a Commons SCXML executor that evaluates
 * expressions with JEXL, and turns the states it enters into StateChangeEvent notifications for
 * registered listeners. The executor calls back onTransition and then onEntry. onTransition marks
 * each target reached from a different state in changedStates, and onEntry dispatches an event for
 * a marked state whose id yields a device name, then unmarks it. The constructor parses the text
 * and builds the executor, so context objects can be added right after it. startSimulation then
 * starts the dispatcher, runs the machine and announces every active state, after which fireEvent
 * drives it.
 */
package it.melrotra.elite.domotics.models.simulator;

import it.melrotra.elite.domotics.models.dogont.DogOnt2SCXML;
import it.melrotra.elite.domotics.models.simulator.events.StateChangeDispatcher;
import it.melrotra.elite.domotics.models.simulator.events.StateChangeEvent;
import it.melrotra.elite.domotics.models.statemachine.ParallelStateMachine;
import it.melrotra.elite.utilities.cmd.Options;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.scxml.SCXMLExecutor;
import org.apache.commons.scxml.SCXMLListener;
import org.apache.commons.scxml.TriggerEvent;
import org.apache.commons.scxml.env.SimpleDispatcher;
import org.apache.commons.scxml.env.SimpleErrorHandler;
import org.apache.commons.scxml.env.SimpleErrorReporter;
import org.apache.commons.scxml.env.SimpleScheduler;
import org.apache.commons.scxml.env.jexl.JexlContext;
import org.apache.commons.scxml.env.jexl.JexlEvaluator;
import org.apache.commons.scxml.io.SCXMLParser;
import org.apache.commons.scxml.model.ModelException;
import org.apache.commons.scxml.model.SCXML;
import org.apache.commons.scxml.model.State;
import org.apache.commons.scxml.model.Transition;
import org.apache.commons.scxml.model.TransitionTarget;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

public class SCXMLHomeSimulatorEngine implements SCXMLListener,
		StateMachineEventGenerator
{
	private SCXML stateMachine;
	private SCXMLExecutor engine;
	private Logger logger = Logger.getLogger(SCXMLHomeSimulatorEngine.class);
	private ParallelStateMachine dogontMachine;
	private StateChangeDispatcher changeDisp;
	/**
	 * Ids of states marked by onTransition that are waiting for their onEntry dispatch; a mark is
	 * removed once it is dispatched.
	 */
	private Set<String> changedStates;
	/**
	 * When true, every entered state with a device part is dispatched, including self-transitions,
	 * whether or not it was marked.
	 */
	private boolean fireAll;

	public SCXMLHomeSimulatorEngine(ParallelStateMachine machine)
	{
		// By default only states reached from a different state are dispatched.
		this(machine, false);
	}

	public SCXMLHomeSimulatorEngine(ParallelStateMachine machine, boolean fireAll)
	{
		this.fireAll = fireAll;
		this.dogontMachine = machine;

		SimpleErrorHandler errHandler = new SimpleErrorHandler();
		try
		{
			// The SCXML text is parsed from memory; a parse failure is logged, and stateMachine
			// keeps its null default.
			this.stateMachine = SCXMLParser.parse(new InputSource(new StringReader(dogontMachine.getSCXML())),
					errHandler);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
		}
		// the parser also returns null for a document it rejects: there is no machine to run
		if (this.stateMachine == null)
			throw new IllegalArgumentException("The machine's SCXML cannot be parsed");

		this.changedStates = new HashSet<>();
		this.changeDisp = new StateChangeDispatcher();

		// initialize hands the parsed stateMachine to the executor, so it must come after parsing.
		initialize();

	}

	public void addContextObject(Object key, Object value)
	{
		// Values go into the root JEXL context, so expressions and conditions in the machine can
		// read them by key; a later put with the same key replaces the earlier value.
		this.engine.getRootContext().getVars().put(key, value);
	}

	public Object getContextObject(Object key)
	{
		return this.engine.getRootContext().getVars().get(key);
	}

	/**
	 * Builds the executor: JEXL evaluates expressions, a SimpleScheduler replaces the plain
	 * dispatcher so that delayed sends are timed, and this object is registered on the SCXML root
	 * so it is told about every entry and transition.
	 */
	private void initialize()
	{
		JexlEvaluator eval = new JexlEvaluator();

		JexlContext contextRoot = new JexlContext();

		// Statemachine Engine construction
		this.engine = new SCXMLExecutor(eval, new SimpleDispatcher(),
				new SimpleErrorReporter());
		// Scheduler required to manage the delayed events

		this.engine.setEventdispatcher(new SimpleScheduler(this.engine));

		/* Sets this engine's current state machine. */
		this.engine.setStateMachine(this.stateMachine);

		// With super step on, each trigger keeps taking eventless transitions until none is
		// enabled, so a single fireEvent can pass through several states.
		this.engine.setSuperStep(true);// Sets whether this engine should step
										// through SCXML execution.

		/* Sets this engine's root context. */
		this.engine.setRootContext(contextRoot);

		/* Enables the listener notifications. */
		this.engine.addListener(this.stateMachine, this);

	}

	/**
	 * starts the simulation
	 */
	public void startSimulation()
	{
		if (this.engine != null)
		{
			try
			{
				this.logger.info("Loaded "
						+ this.engine.getStateMachine().getTargets().size()
						+ " states");
				// The dispatcher pool is recreated here if a previous stopSimulation shut it down,
				// so that the notifications fired during go() and by the loop below are accepted.
				this.changeDisp.startDispatcher();
				this.engine.go();
			}
			catch (ModelException me)
			{
				this.logger.error(me.getMessage());
			}

		}
		else
		{
			this.logger.warn("No StateMachine engine!!");
		}

		@SuppressWarnings("unchecked")
		Set<State> states = this.engine.getCurrentStatus().getStates();
		// Announces each state active after go(); its device part comes from getChangedDevice and
		// is null for an id without one.
		for (State state : states)
		{
			this.changeDisp.fireEvent(new StateChangeEvent(this, state.getId(),
					this.getChangedDevice(state.getId())));
		}

	}

	/**
	 * stops the simulation, the engine will maintain the current context
	 */
	public void stopSimulation()
	{
		// Shuts down only the dispatcher pool, so notifications already queued still finish; the
		// executor and its states are left untouched.
		this.changeDisp.stopDispatcher();
	}

	/**
	 * resets the simulation, the engine will reset to the original state
	 * machine status
	 * @return true if the reset succeeded
	 */
	public boolean resetSimulation()
	{
		try
		{
			// reset returns the executor to the machine's initial configuration; a ModelException
			// is logged and reported as false.
			this.engine.reset();
			return true;
		}
		catch (ModelException me)
		{
			this.logger.error(me.getMessage());
			return false;
		}
	}

	@Override
	public boolean fireEvent(String event)
	{
		// DevicePanel buttons call this version, which sends the event without a payload.
		return this.fireEvent(event, null);
	}

	/**
	 * Fires the provided event on the statemachine
	 * @param event
	 * @param param
	 * @return true if the simulation has entered a final state
	 */
	public boolean fireEvent(String event, Object param)
	{
		// The event is wrapped as a single SIGNAL_EVENT carrying param as its payload; a
		// ModelException is logged, and the final-state check below still runs on whatever
		// configuration the executor holds.
		TriggerEvent[] evts = { new TriggerEvent(event,
				TriggerEvent.SIGNAL_EVENT, param) };
		try
		{
			this.engine.triggerEvents(evts);
		}
		catch (ModelException me)
		{
			this.logger.error(me.getMessage());
		}

		return this.engine.getCurrentStatus().isFinal();
	}

	/**
	 * Return the device corresponding to the provided statemachine id
	 * @param current
	 * @return the device name, or null if the id contains no device part
	 */
	private String getChangedDevice(String current)
	{
		String device = null;

		// The device is everything before the last underscore: "lamp_on" has index 4 and gives
		// "lamp", while "_on" (index 0) and "lamp" (index -1) both give null.
		int index = current.lastIndexOf("_");

		if (index > 0)
			device = current.substring(0, index);

		return device;
	}

	/**
	 * adds a GUI listener to the engine
	 * @param l
	 */
	public void addSCXMLStateChangeListener(StateChangeListener l)
	{
		this.changeDisp.addListener(l);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.commons.scxml.SCXMLListener#onEntry(org.apache.commons.scxml
	 * .model.TransitionTarget)
	 */
	@Override
	public void onEntry(TransitionTarget entered)
	{
		String stateId = entered.getId();
		this.logger.info("Entered: " + stateId);

		String device = this.getChangedDevice(stateId);

		if (device != null)
		{
			// A state is dispatched only if onTransition marked it or fireAll is set; removing the
			// mark means a later entry needs a new transition before it fires again.
			if (this.changedStates.contains(stateId) || this.fireAll)
			{
				// fire state change
				this.changedStates.remove(stateId);
				this.changeDisp.fireEvent(new StateChangeEvent(this, stateId,
						device));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.commons.scxml.SCXMLListener#onExit(org.apache.commons.scxml
	 * .model.TransitionTarget)
	 */
	@Override
	public void onExit(TransitionTarget exited)
	{

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.commons.scxml.SCXMLListener#onTransition(org.apache.
	 * commons.scxml.model.TransitionTarget,
	 * org.apache.commons.scxml.model.TransitionTarget,
	 * org.apache.commons.scxml.model.Transition)
	 */
	@Override
	public void onTransition(TransitionTarget from, TransitionTarget to,
			Transition transition)
	{
		String source = from.getId();
		String target = to.getId();

		this.logger.info("Transition from [" + source + "] to [" + target + "]");

		// A self-transition (ids equal ignoring case) does not mark its target unless fireAll is
		// set, so re-entering the same state does not notify.
		if (!source.equalsIgnoreCase(target) || this.fireAll)
		{
			this.changedStates.add(target);
		}
	}

	/**
	 * Console demo that needs all of -o, -i, -t and -p. It converts the ontology, starts the
	 * engine, prints the machine ids and fires each incoming event with a one-second pause, then
	 * stops and repeats the whole pass once.
	 */
	public static void main(String[] args) throws IOException,
			InterruptedException
	{
		// define available options
		Options options = new Options(new String[] { "-o file",
				"the dogont ontology file", "-i file",
				"the dogont instance file", "-t file",
				"the template directory", "-p pellet[true/false]",
				"use pellet or jena" }, "SCXMLHomeSimulatorEngine", args);
		// check options
		if ((options.getValue('o') != null) && (options.getValue('i') != null)
				&& (options.getValue('t') != null)
				&& (options.getValue('p') != null))
		{
			DogOnt2SCXML converter = new DogOnt2SCXML(options.getValue('o'),
					options.getValue('i'), options.getValue('t'), (Boolean
							.parseBoolean(options.getValue('p'))));

			ParallelStateMachine ontoMachine = converter
					.getOntologyMachineFull();

			SCXMLHomeSimulatorEngine simEngine = new SCXMLHomeSimulatorEngine(
					ontoMachine);
			simEngine.startSimulation();

			Set<String> stateMachines = ontoMachine.getIds();

			System.out.println("Available Machines:");

			for (String machine : stateMachines)
				System.out.println(machine);

			Map<String, String> inEvents = ontoMachine.getIncomingEvents();

			for (String ev : inEvents.keySet())
			{
				System.out.println("FIRING [" + ev + "] ON DEVICE ["
						+ inEvents.get(ev) + "]");
				simEngine.fireEvent(ev);
				Thread.sleep(1000);
			}

			simEngine.stopSimulation();

			// Restarting recreates the dispatcher pool that stopSimulation shut down, so the
			// second pass can dispatch again.
			simEngine.startSimulation();

			stateMachines = ontoMachine.getIds();

			System.out.println("Available Machines:");

			for (String machine : stateMachines)
				System.out.println(machine);

			inEvents = ontoMachine.getIncomingEvents();

			for (String ev : inEvents.keySet())
			{
				System.out.println("FIRING [" + ev + "] ON DEVICE ["
						+ inEvents.get(ev) + "]");
				simEngine.fireEvent(ev);
				Thread.sleep(1000);
			}

			simEngine.stopSimulation();
		}
		else
		{
			options.usage(System.err, "SCXMLHomeSimulatorEngine");
		}

	}

	/**
	 * @return the fireAll
	 */
	public boolean isFireAll()
	{
		return this.fireAll;
	}

	/**
	 * @param fireAll the fireAll to set
	 */
	public void setFireAll(boolean fireAll)
	{
		// Takes effect on the next callbacks, since onTransition and onEntry read the flag each
		// time.
		this.fireAll = fireAll;
	}
}
