package it.melrotra.elite.domotics.dog2.dog2leash.interfaces;

/**
 * Invoked while an incoming XML-RPC request is being handled. Exceptions thrown here are caught
 * and logged by Dog2JLeash.updateStatus.
 */
public interface Dog2MessageListener {

	/**
	 * Notifies the listeners whenever a newMessage arrives
	 * @param xmlMessage
	 */
	public void newMessage(String xmlMessage);

}
