/*
 * Represents the NOK reply: createMsg writes an empty MSG element with that id, and parse ignores
 * its input.
 */
package it.melrotra.elite.doseWS.agency.messages;

public class NotUnderstood extends Message {

	static final String ID = "NOK";

	public String createMsg()
	{
		return new String("<MSG id=\"" + this.ID + "\"/>");
	}
	
	public static String getID()
	{
		return ID;
	}
	
	public static Message parse(String msg)
	{
		return new NotUnderstood();
	}

}
