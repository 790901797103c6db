/*
 * Holds the device machines and the connectors of a house side by side, in one parallel state
 * named after the machine id, and writes them out as one SCXML document. It keeps which machine
 * receives each incoming event and which one sends each outgoing event; a connector can hide the
 * events it links, since they no longer need to come from, or go to, the outside.
 */
package it.melrotra.elite.domotics.models.statemachine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ParallelStateMachine
{
	// the id of the parallel state
	private String id;
	// the machines (key = machine id, value = SCXML state)
	private Map<String, String> machines;
	// incoming events (key = event, value = machine id)
	private Map<String, String> incomingEvents;
	// outgoing events (key = event, value = machine id)
	private Map<String, String> outgoingEvents;

	public ParallelStateMachine(String id)
	{
		this.id = id;
		this.machines = new LinkedHashMap<String, String>();
		this.incomingEvents = new HashMap<String, String>();
		this.outgoingEvents = new HashMap<String, String>();
	}

	/**
	 * Adds a device machine and its events
	 * 
	 * @param machine
	 *            the device machine
	 * @param overwrite
	 *            replaces a machine with the same id if true, otherwise such a machine is kept
	 *            and the new one ignored
	 */
	public void addMachine(SCXMLDeviceInstance machine, boolean overwrite)
	{
		if (!this.put(machine.getId(), machine.getSCXMLSpecString(), overwrite))
			return;

		for (String event : machine.getInEvents())
			this.incomingEvents.put(event, machine.getId());
		for (String event : machine.getOutEvents())
			this.outgoingEvents.put(event, machine.getId());
	}

	/**
	 * Adds a connector machine
	 * 
	 * @param connector
	 *            the connector
	 * @param overwrite
	 *            replaces a machine with the same id if true, otherwise such a machine is kept
	 *            and the connector ignored
	 * @param hideEvents
	 *            if true the connected events are removed from the outgoing (source side) and
	 *            incoming (target side) events
	 */
	public void addConnector(SCXMLDeviceConnector connector, boolean overwrite, boolean hideEvents)
	{
		if (!this.put(connector.getId(), connector.getSCXMLSpecString(), overwrite))
			return;

		if (hideEvents)
		{
			for (String event : connector.getInEvents())
				this.outgoingEvents.remove(event);
			for (String event : connector.getOutEvents())
				this.incomingEvents.remove(event);
		}
	}

	/**
	 * @return the ids of all the machines, devices and connectors
	 */
	public Set<String> getIds()
	{
		return this.machines.keySet();
	}

	/**
	 * @return the incoming events (key = event, value = machine id)
	 */
	public Map<String, String> getIncomingEvents()
	{
		return this.incomingEvents;
	}

	/**
	 * @return the outgoing events (key = event, value = machine id)
	 */
	public Map<String, String> getOutgoingEvents()
	{
		return this.outgoingEvents;
	}

	/**
	 * @return the SCXML document running all the machines in parallel
	 */
	public String getSCXML()
	{
		StringBuffer scxml = new StringBuffer();
		scxml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		scxml.append("<scxml xmlns=\"http://www.w3.org/2005/07/scxml\" version=\"1.0\" initialstate=\""
				+ this.id + "\">\n");
		scxml.append("<parallel id=\"" + this.id + "\">\n");
		for (String machine : this.machines.values())
			scxml.append(machine + "\n");
		scxml.append("</parallel>\n");
		scxml.append("</scxml>\n");

		return scxml.toString();
	}

	// stores a machine, dropping the events of the one it replaces; false if it was not stored
	private boolean put(String machineId, String spec, boolean overwrite)
	{
		if (this.machines.containsKey(machineId))
		{
			if (!overwrite)
				return false;
			for (Iterator<String> devices = this.incomingEvents.values().iterator(); devices.hasNext();)
				if (devices.next().equals(machineId))
					devices.remove();
			for (Iterator<String> devices = this.outgoingEvents.values().iterator(); devices.hasNext();)
				if (devices.next().equals(machineId))
					devices.remove();
		}
		this.machines.put(machineId, spec);
		return true;
	}
}
