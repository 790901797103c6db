package it.melrotra.elite.stream.processing.addon.event.source.dog.xmlrpc;

/**
 * A sensor of the home gateway: the device URI, the functionality (command) that reads it and the
 * comma separated parameters of that command, known under the user's id (uid).
 */
public class SensorDescriptor
{
	private String uid;
	private String sensorURI;
	private String sensorQFunctionality;
	private String sensorQFParams;
	private String iuuid;
	
	public SensorDescriptor(String uid, String sensorURI, String sensorQFunctionality, String sensorQFParams)
	{
		this.uid = uid;
		this.sensorURI = sensorURI;
		this.sensorQFunctionality = sensorQFunctionality;
		this.sensorQFParams = sensorQFParams;
		this.iuuid = generateInnerUUID(sensorURI, sensorQFunctionality, sensorQFParams);
	}
	
	/**
	 * The inner id of a sensor reading, the same for the descriptor and for the gateway's replies.
	 * 
	 * @param deviceUri the device URI
	 * @param functionality the functionality name
	 * @param params the comma separated parameters
	 * @return deviceUri.functionality(params)
	 */
	public static String generateInnerUUID(String deviceUri, String functionality, String params)
	{
		return deviceUri + "." + functionality + "(" + params + ")";
	}
	
	public String getIUUID()
	{
		return this.iuuid;
	}
	
	public String getUid()
	{
		return this.uid;
	}
	
	public String getSensorURI()
	{
		return this.sensorURI;
	}
	
	public String getSensorQFunctionality()
	{
		return this.sensorQFunctionality;
	}
	
	public String getSensorQFParams()
	{
		return this.sensorQFParams;
	}
}
