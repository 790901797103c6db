package it.melrotra.elite.domotics.dog2.doglibrary.message;

import it.melrotra.elite.domotics.dog2.doglibrary.message.MessageConfigurationRequest.ConfigurationTypes;

/**
 * The answer to a configuration request: a DogHomeConfiguration, or the SVG plan text for SVGPLAN.
 */
public class MessageConfigurationResponse
{
	private ConfigurationTypes type;
	private Object content;
	
	public MessageConfigurationResponse(ConfigurationTypes type, Object content)
	{
		this.type = type;
		this.content = content;
	}
	
	public ConfigurationTypes getType()
	{
		return type;
	}
	
	public Object getContent()
	{
		return content;
	}
}
