package it.melrotra.elite.doseWS.agency.messages;

/**
 * This class represents the AgentContainer (virtual Machine where agents live)
 * request toward SMAs to kill themself.
 */
public class Die
	extends Message {

	static final String ID = "die";

	public Die(){
	}

	public String createMsg(){
		return new String( "<MSG id=\"" + ID + "\"/>" );
	}


	public static String getID(){
		return ID;
	}


	/**
	 * Die carries no payload, so msg is ignored and a new instance is always returned.
	 */
	public static Message parse(String msg){
		return new Die();
	}

}
