package it.melrotra.elite.domotics.dog2.doglibrary;

import it.melrotra.elite.domotics.model.state.State;

import java.util.HashMap;
import java.util.Map;

/**
 * The states of one device, by state name.
 */
public class DeviceState
{
	private String deviceURI;
	private Map<String, State> states;
	
	public DeviceState(String deviceURI)
	{
		this.deviceURI = deviceURI;
		this.states = new HashMap<String, State>();
	}
	
	public String getDeviceURI()
	{
		return deviceURI;
	}
	
	/**
	 * The live map: states are added to the device by putting them here.
	 */
	public Map<String, State> getStates()
	{
		return states;
	}
	
	public State getState(String stateName)
	{
		return states.get(stateName);
	}
}
