package it.melrotra.elite.domotics.dog2.dog2leash.wrapper.messages;

/**
 * Final class for opaque message (keeps the message whole and exposes the inferMessageType() method
 *
 */
public final class Dog2XMLMessageOpaque extends Dog2XMLMessage {

	/* (non-Javadoc)
	 * @see it.melrotra.elite.domotics.dog2.dog2leash.wrapper.messages.Dog2XMLMessage#parse(java.lang.String)
	 */
	@Override
	public void parse(String xmlString) throws Exception {
		// Keeps the whole parsed document with no type checks.
		super.parseOpaque(xmlString);
	}
	
}
