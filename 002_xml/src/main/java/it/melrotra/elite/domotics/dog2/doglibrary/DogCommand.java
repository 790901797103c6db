package it.melrotra.elite.domotics.dog2.doglibrary;

/**
 * A command for a device: the command name and its parameter values.
 */
public class DogCommand
{
	private String command;
	private Object[] parameters;
	
	public DogCommand(String command, Object... parameters)
	{
		this.command = command;
		this.parameters = parameters;
	}
	
	public String getCommand()
	{
		return command;
	}
	
	public Object[] getParameters()
	{
		return parameters;
	}
}
