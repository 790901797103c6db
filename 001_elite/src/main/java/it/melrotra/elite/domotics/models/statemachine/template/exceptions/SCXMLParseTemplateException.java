/*
 * Checked exception for a template file that cannot be parsed. Neither constructor sets a message,
 * so getMessage returns null and the text is held by the cause.
 */
package it.melrotra.elite.domotics.models.statemachine.template.exceptions;

/**
 * 
 * This class defines a custom exception used when an error occurs while parsing 
 * an invalid SCXML template file
 * 
 *
 */

public class SCXMLParseTemplateException extends Exception 
{

	private static final long	serialVersionUID	= -3517750149929385821L;
	
	public SCXMLParseTemplateException (String cause)
	{
		this.initCause(new Throwable(cause));
	}
	
	public SCXMLParseTemplateException (Throwable cause)
	{
		this.initCause(cause);
	}
}
