package it.melrotra.elite.doseWS.agency.messages;

/**
 * This class represents the AgentContainer (virtual Machine where agents live)
 * request toward SMAs to report whether they are alive.
 */
public class IsAlive
	extends Message {

	static final String ID = "IsAlive";

	public IsAlive(){
	}

	public String createMsg(){
		return new String( "<MSG id=\"" + ID + "\"/>" );
	}


	public static String getID(){
		return ID;
	}


	/**
	 * IsAlive has no fields, so msg is ignored and a new instance is always returned.
	 */
	public static Message parse(String msg){
		return new IsAlive();
	}

}
