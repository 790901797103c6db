package it.melrotra.elite.stream.processing;

import it.melrotra.elite.stream.processing.events.GenericEvent;
import it.melrotra.elite.stream.processing.interfaces.EventConsumer;
import it.melrotra.elite.stream.processing.interfaces.EventPublisher;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The stream processor the event sources push their events into. It runs no processing chain:
 * each event pushed into one of its sources is delivered unchanged to its consumers, which see
 * the processor as a single drain.
 */
public class StreamProcessor implements EventPublisher
{
	private CopyOnWriteArraySet<EventConsumer> consumers = new CopyOnWriteArraySet<EventConsumer>();
	
	/**
	 * Push an event into the source with the given id.
	 * 
	 * @param event the event
	 * @param sourceId the id of the source, the name of the event's stream
	 */
	public void pushEventToSource(GenericEvent event, String sourceId)
	{
		for (EventConsumer consumer : this.consumers)
			consumer.newEvent(event);
	}
	
	@Override
	public void addConsumer(EventConsumer consumer)
	{
		this.consumers.add(consumer);
	}
	
	@Override
	public void removeConsumer(EventConsumer consumer)
	{
		this.consumers.remove(consumer);
	}
}
