package it.melrotra.elite.domotics.dog2.doglibrary.message;

/**
 * A configuration request; its types are also those of the responses.
 */
public class MessageConfigurationRequest
{
	public enum ConfigurationTypes
	{
		ALLDEVICES, DESCRIBE, DESCRIBE_DEVICE, SVGPLAN
	}
}
