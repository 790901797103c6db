/*
 * Exception that carries a message and the message type actually found; the constructor does not
 * pass the message to Exception, so the getMessage override returns the stored text.
 */
package it.melrotra.elite.domotics.dog2.dog2leash.wrapper.exception;

public class WrongMessageTypeException extends Exception {

	private static final long serialVersionUID = 4786388434337035275L;
	private String actualType;
	private String message;

	public WrongMessageTypeException(String message, String actualType) {
		this.actualType = actualType;
		this.message = message;
	}
	
	/**
	 * @return the actualType
	 */
	public String getActualType() {
		return actualType;
	}
	
	@Override
	public String getMessage() {
		return message;
	}

}
