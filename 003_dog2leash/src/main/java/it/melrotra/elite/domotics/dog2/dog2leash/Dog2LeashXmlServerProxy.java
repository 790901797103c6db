package it.melrotra.elite.domotics.dog2.dog2leash;

/**
 * XML-RPC handler registered as "DogApi". Instances are created by the library, so all state comes
 * from the static core.
 */
public class Dog2LeashXmlServerProxy {
	private static Dog2JLeash core;

	/**
	 * The message is passed to the Dog2JLeash core
	 * @param xmlMessage
	 * @return
	 */
	public boolean updateStatus(String xmlMessage) {
		// Requires a Dog2JLeash to have been constructed first. Returns true only if some listener
		// accepted the message.
		return(Dog2LeashXmlServerProxy.core.updateStatus(xmlMessage));
	}

	/**
	 * @return the core
	 */
	protected static Dog2JLeash getCore() {
		return core;
	}

	/**
	 * @param core the core to set
	 */
	protected static void setCore(Dog2JLeash core) {
		Dog2LeashXmlServerProxy.core = core;
	}

}
