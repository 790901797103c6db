/*
 * A state machine that links devices: for each incoming event (sent by one device) it sends the
 * events that other devices react to. It has a single state, named after the connector id, which
 * loops on every incoming event and sends that event's targets in the order they were added.
 */
package it.melrotra.elite.domotics.models.statemachine;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SCXMLDeviceConnector
{
	// the connector id
	private String id;
	// the connections (key = incoming event, value = the events sent for it)
	private Map<String, Set<String>> connections;

	public SCXMLDeviceConnector(String id)
	{
		this.id = id;
		this.connections = new LinkedHashMap<String, Set<String>>();
	}

	/**
	 * Connects an incoming event to an outgoing one. A connection whose incoming event is already
	 * sent by this connector, or whose outgoing event is already received by it, is ignored: the
	 * connector would trigger itself with its own sends.
	 * 
	 * @param inEvent
	 *            the event the connector reacts to
	 * @param outEvent
	 *            the event the connector sends
	 */
	public void addConnection(String inEvent, String outEvent)
	{
		if (this.getOutEvents().contains(inEvent) || this.connections.containsKey(outEvent))
			return;

		Set<String> targets = this.connections.get(inEvent);
		if (targets == null)
		{
			targets = new LinkedHashSet<String>();
			this.connections.put(inEvent, targets);
		}
		targets.add(outEvent);
	}

	public String getId()
	{
		return this.id;
	}

	/**
	 * @return the events the connector reacts to
	 */
	public Set<String> getInEvents()
	{
		return new LinkedHashSet<String>(this.connections.keySet());
	}

	/**
	 * @return the events the connector sends
	 */
	public Set<String> getOutEvents()
	{
		Set<String> outEvents = new LinkedHashSet<String>();
		for (Set<String> targets : this.connections.values())
			outEvents.addAll(targets);
		return outEvents;
	}

	/**
	 * @return the connector state, to be placed inside a parallel machine
	 */
	public String getSCXMLSpecString()
	{
		String stateId = this.id + "_State";
		StringBuffer spec = new StringBuffer();

		spec.append("<state id=\"" + this.id + "_connector\">\n");
		spec.append("<state id=\"" + stateId + "\">\n");
		for (String inEvent : this.connections.keySet())
		{
			spec.append("<transition event=\"" + inEvent + "\" target=\"" + stateId + "\">\n");
			for (String outEvent : this.connections.get(inEvent))
				spec.append("<send event=\"'" + outEvent + "'\"/>\n");
			spec.append("</transition>\n");
		}
		spec.append("</state>\n");
		spec.append("<initial>\n<transition target=\"" + stateId + "\"/>\n</initial>\n");
		spec.append("</state>\n");

		return spec.toString();
	}
}
