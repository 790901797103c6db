/*
 * A ticker behaviour bound to an AgencyManager that calls onTick every delay milliseconds until it
 * is removed.
 */
package it.melrotra.elite.doseWS.agency.behaviours;

import it.melrotra.elite.doseWS.agency.AgencyManager;

import jade.core.behaviours.TickerBehaviour;

public class SelfMaintenanceBehaviour extends TickerBehaviour {

	AgencyManager myManager;
	
	public SelfMaintenanceBehaviour(AgencyManager agent,long delay){
		super(agent,delay);
		myManager=agent;
	}
		
	protected void onTick(){
		
	
	}
	
	
}
