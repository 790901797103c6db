package it.melrotra.elite.domotics.dog2.doglibrary.message;

import java.util.GregorianCalendar;

/**
 * A message of the Dog library: id, priority, creation time, type and content. The content class
 * goes with the type: MessageConfigurationResponse for CONFIGURATION, an OSGi Event for
 * NOTIFICATION, MessageState for STATE and NOTIFICATION_MONITOR, MessageDataObject for
 * DATA_OBJECT, any object (its text is used) for OK and ERROR.
 */
public class DogMessage
{
	public enum MessageTypes
	{
		CONFIGURATION, NOTIFICATION, NOTIFICATION_MONITOR, STATE, DATA_OBJECT, OK, ERROR
	}
	
	private String idMessage;
	private int priority;
	private GregorianCalendar time;
	private MessageTypes type;
	private Object content;
	
	/**
	 * The time is the creation time.
	 */
	public DogMessage(String idMessage, int priority, MessageTypes type, Object content)
	{
		this.idMessage = idMessage;
		this.priority = priority;
		this.type = type;
		this.content = content;
		this.time = new GregorianCalendar();
	}
	
	public String getIdMessage()
	{
		return idMessage;
	}
	
	public int getPriority()
	{
		return priority;
	}
	
	public GregorianCalendar getTime()
	{
		return time;
	}
	
	public MessageTypes getType()
	{
		return type;
	}
	
	public Object getContent()
	{
		return content;
	}
}
