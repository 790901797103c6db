/*
 * Callback for state changes, invoked on StateChangeDispatcher's worker thread.
 */
package it.melrotra.elite.domotics.models.simulator;

import it.melrotra.elite.domotics.models.simulator.events.StateChangeEvent;

public interface StateChangeListener
{
	public void stateChanged(StateChangeEvent e);
}
