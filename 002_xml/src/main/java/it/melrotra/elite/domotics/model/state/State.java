package it.melrotra.elite.domotics.model.state;

/**
 * A device state and its current value (a String, a number, a Measure ...).
 */
public class State
{
	private Object currentState;
	
	public State(Object currentState)
	{
		this.currentState = currentState;
	}
	
	public Object getCurrentState()
	{
		return currentState;
	}
}
