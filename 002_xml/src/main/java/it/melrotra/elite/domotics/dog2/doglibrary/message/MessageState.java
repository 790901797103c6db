package it.melrotra.elite.domotics.dog2.doglibrary.message;

/**
 * The answer to a state request: one DeviceState or a HashSet of them.
 */
public class MessageState
{
	private Object stateRequestContent;
	
	public MessageState(Object stateRequestContent)
	{
		this.stateRequestContent = stateRequestContent;
	}
	
	public Object getStateRequestContent()
	{
		return stateRequestContent;
	}
}
