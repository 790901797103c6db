package it.melrotra.elite.domotics.model.notification;

/**
 * A notification raised by a device. Its fields are what the XML notification message lists as
 * params.
 */
public class Notification
{
	private String deviceUri;
	private String notificationTopic;
	
	public Notification(String deviceUri, String notificationTopic)
	{
		this.deviceUri = deviceUri;
		this.notificationTopic = notificationTopic;
	}
	
	public String getDeviceUri()
	{
		return deviceUri;
	}
	
	public String getNotificationTopic()
	{
		return notificationTopic;
	}
}
