/*
 * Notification naming the state just entered and the device taken from its id, with the emitting
 * engine as its source.
 */
package it.melrotra.elite.domotics.models.simulator.events;

import java.util.EventObject;

public class StateChangeEvent extends EventObject
{
    private static final long serialVersionUID = -5817563463688236169L;
    private String currentState;
    private String device;

    /**
     * @param source
     */
    public StateChangeEvent(Object source, String currentState, String device)
    {
	super(source);
	this.currentState = currentState;
	this.device = device;
    }

    /**
     * @return the currentState
     */
    public String getCurrentState()
    {
        return currentState;
    }

    /**
     * @return the device
     */
    public String getDevice()
    {
        return device;
    }

    @Override
    public String toString()
    {
	String toString = super.toString();
	// Drops the closing bracket of EventObject's text and appends the fields: with source text S,
	// "...StateChangeEvent[source=S]" becomes
	// "...StateChangeEvent[source=ScurrentState=lamp_on;device=lamp]".
	toString = toString.substring(0, toString.length() - 1);

	toString += "currentState=" + currentState + ";device=" + device + "]";

	return toString;
    }

}
