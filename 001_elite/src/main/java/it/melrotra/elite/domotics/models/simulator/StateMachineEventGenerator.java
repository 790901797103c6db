/*
 * Named-event input used by DevicePanel; SCXMLHomeSimulatorEngine implements it.
 */
package it.melrotra.elite.domotics.models.simulator;

public interface StateMachineEventGenerator
{
	public boolean fireEvent(String event);
}
