package it.melrotra.elite.stream.processing.addon.event.source;

/**
 * An event source that samples its data periodically once polling is started.
 */
public interface PollingSource
{
	/**
	 * @return true if polling could be started
	 */
	public boolean startPolling();
	
	/**
	 * @return true if polling could be stopped
	 */
	public boolean stopPolling();
}
