package it.melrotra.elite.stream.processing.events;

import java.util.GregorianCalendar;

/**
 * An event of a named stream, emitted by a source at a given time.
 */
public abstract class GenericEvent
{
	private String streamName;
	private String sourceId;
	private GregorianCalendar timestamp;
	
	public GenericEvent(String streamName, String sourceId, GregorianCalendar timestamp)
	{
		this.streamName = streamName;
		this.sourceId = sourceId;
		this.timestamp = timestamp;
	}
	
	public String getStreamName()
	{
		return this.streamName;
	}
}
