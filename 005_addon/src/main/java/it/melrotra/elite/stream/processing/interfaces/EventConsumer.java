package it.melrotra.elite.stream.processing.interfaces;

import it.melrotra.elite.stream.processing.events.GenericEvent;

/**
 * Receives the events delivered by an {@link EventPublisher}.
 */
public interface EventConsumer
{
	/**
	 * Called, on the publisher's thread, for each event the publisher delivers.
	 * 
	 * @param event the event
	 */
	public void newEvent(GenericEvent event);
}
