/*
 * Builds and reads a message that carries only its identifier; parse ignores its input and always
 * returns a new instance.
 */
package it.melrotra.elite.doseWS.agency.messages;

public class AnnotationAcceptanceMessage
	extends Message {

	static final String ID = "AnnoAccept";

	public AnnotationAcceptanceMessage(){
	}

	public String createMsg(){
		return new String( "<MSG id=\"" + ID + "\"/>" );
	}


	public static String getID(){
		return ID;
	}


	public static Message parse(String msg){
		return new AnnotationAcceptanceMessage();
	}

}
