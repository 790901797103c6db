package it.melrotra.elite.stream.processing.addon.management;

import it.melrotra.elite.domotics.dog2.dog2leash.Dog2JLeash;
import it.melrotra.elite.stream.processing.addon.event.source.PollingSource;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stops what feeds the stream processor: the polling sources and the gateway connection.
 */
public class ProcessorManager
{
	private Dog2JLeash leash;
	private Collection<? extends PollingSource> sources;
	
	private Logger logger = Logger.getLogger(ProcessorManager.class.getName());
	
	public ProcessorManager(Dog2JLeash leash, Collection<? extends PollingSource> sources)
	{
		this.leash = leash;
		this.sources = sources;
	}
	
	/**
	 * Stop polling every source, so the gateway sends no more data.
	 */
	public void disconnect()
	{
		for (PollingSource source : this.sources)
			source.stopPolling();
	}
	
	/**
	 * Close the gateway session and its callback server.
	 */
	public void stop()
	{
		try
		{
			this.leash.disconnect();
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Unable to disconnect from the gateway", e);
		}
	}
}
