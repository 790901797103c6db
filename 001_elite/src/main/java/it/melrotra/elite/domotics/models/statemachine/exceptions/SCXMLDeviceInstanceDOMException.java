/*
 * Checked exception for DOM errors in a device SCXML template. No constructor sets a message, so
 * getMessage returns null and any text is carried by the cause.
 */
package it.melrotra.elite.domotics.models.statemachine.exceptions;

/**
 * 
 * This class defines a custom exception used when a DOM error occurs while
 * parsing the device SCXML template or when the Template has not been structured
 * well in the <state> </state> properly.
 * 
 *
 */

public  class SCXMLDeviceInstanceDOMException extends Exception 
{

	private static final long	serialVersionUID	= 5049454627540176429L;
	
	public SCXMLDeviceInstanceDOMException (String cause)
	{
		this.initCause(new Throwable(cause));
	}
	
	public SCXMLDeviceInstanceDOMException (Throwable cause)
	{
		this.initCause(cause);
	}
	
	public SCXMLDeviceInstanceDOMException (Exception e)
	{
		// Adopts e's own cause rather than e itself, plus e's stack trace; if e has no cause,
		// getCause stays null.
		this.initCause(e.getCause());
		this.setStackTrace(e.getStackTrace());
	}		

}
