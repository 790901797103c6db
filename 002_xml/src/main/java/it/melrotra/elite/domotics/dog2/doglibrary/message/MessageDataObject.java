package it.melrotra.elite.domotics.dog2.doglibrary.message;

import it.melrotra.elite.domotics.dog2.doglibrary.DogCommand;

/**
 * A value read from a device by running a command on it.
 */
public class MessageDataObject
{
	private String deviceUri;
	private DogCommand command;
	private Object data;
	
	public MessageDataObject(String deviceUri, DogCommand command, Object data)
	{
		this.deviceUri = deviceUri;
		this.command = command;
		this.data = data;
	}
	
	public String getDeviceUri()
	{
		return deviceUri;
	}
	
	public DogCommand getCommand()
	{
		return command;
	}
	
	public Object getData()
	{
		return data;
	}
}
