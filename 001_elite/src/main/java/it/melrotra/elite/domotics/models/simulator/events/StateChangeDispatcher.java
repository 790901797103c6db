/*
 * Delivers StateChangeEvents asynchronously. Each fired event becomes a task on a single worker
 * thread, and that task calls every registered listener in turn, so listeners get the events one
 * at a time and in the order they were fired.
 */
package it.melrotra.elite.domotics.models.simulator.events;

import it.melrotra.elite.domotics.models.simulator.StateChangeListener;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StateChangeDispatcher
{
	/**
	 * Dispatch iterates a snapshot of this copy-on-write set, so listeners can be added or removed
	 * during delivery, and a listener added twice is called once.
	 */
	private CopyOnWriteArraySet<StateChangeListener> listeners;
	private ExecutorService exec;

	public StateChangeDispatcher()
	{
		this.listeners = new CopyOnWriteArraySet<>();
		this.exec = Executors.newSingleThreadExecutor();
	}

	/**
	 * adds a listener
	 * 
	 * @param l
	 */
	public void addListener(StateChangeListener l)
	{
		this.listeners.add(l);
	}

	/**
	 * removes a listener
	 * 
	 * @param l
	 */
	public void removeListener(StateChangeListener l)
	{
		this.listeners.remove(l);
	}

	/**
	 * fire an event
	 * 
	 * @param e
	 */
	public void fireEvent(StateChangeEvent e)
	{
		// Returns at once; after stopDispatcher the pool rejects new tasks with
		// RejectedExecutionException until startDispatcher replaces it.
		this.exec.execute(new DispatcherTask(e));
	}

	public void stopDispatcher()
	{
		// shutdown still lets queued and running deliveries finish.
		this.exec.shutdown();
	}

	public void startDispatcher()
	{
		if (this.exec.isShutdown())
			this.exec = Executors.newSingleThreadExecutor();
	}

	/**
	 * class that maintains the task of dispatching the event callbacks
	 */
	private class DispatcherTask implements Runnable
	{
		private StateChangeEvent e;

		/**
		 * @param e
		 */
		public DispatcherTask(StateChangeEvent e)
		{
			this.e = e;
		}

		@Override
		public void run()
		{
			System.err.println("Dispatching: " + this.e);
			for (StateChangeListener listener : StateChangeDispatcher.this.listeners)
				listener.stateChanged(this.e);
		}
	}
}
