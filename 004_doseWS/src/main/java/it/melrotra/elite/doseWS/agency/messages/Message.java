package it.melrotra.elite.doseWS.agency.messages;

/**
 * This Class shall be the parent class of all the other
 * messages. Every childclass should implement a
 * "public static String getID()" that returns the ID
 * of the implemented message. The class should also
 * implement "public static Message parse(String)"
 * in order to create a Messageobject from an xml string
 *
 */
public abstract class Message {
	/**
	 * @param msg The Xml representation of the message
	 * @return An instance of the correspondent message
	 * in case of error returns null
	 */
	public static Message parse( String msg)
	{
		// The base returns null. MsgParser looks up getID and parse per class with
		// getDeclaredMethod, so every subclass must declare its own.
		return null;
	}
	/**
	 * @return The ID of the Message. Used to correctly route
	 * the messages
	 */
	public static String getID() 
	{
		return null;
	}
	/**
	 * @return The text with &, <, > and " escaped, to be
	 * written as element text or attribute value
	 */
	public static String escape(String text)
	{
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
}
