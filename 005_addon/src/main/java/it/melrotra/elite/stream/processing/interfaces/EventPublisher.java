package it.melrotra.elite.stream.processing.interfaces;

/**
 * Delivers its events to every registered {@link EventConsumer}.
 */
public interface EventPublisher
{
	public void addConsumer(EventConsumer consumer);
	
	public void removeConsumer(EventConsumer consumer);
}
