/*
 * A waker behaviour that, once period milliseconds have passed, adds a fresh GetAgentProviders
 * with the same service type, period and result set, keeping the provider refresh going.
 */
package it.melrotra.elite.doseWS.agency.behaviours;

import it.melrotra.elite.doseWS.agency.DOSEAgent;

import jade.core.behaviours.WakerBehaviour;

import java.util.HashSet;

public class ScheduleNextProvidersRefresh extends WakerBehaviour {

	DOSEAgent myAgent;
	String serviceDescription;
	HashSet results;
	long period;
	
	public ScheduleNextProvidersRefresh(DOSEAgent agent,long period,String serviceDescription,HashSet results){
		super(agent,period);
		this.results = results;
		this.serviceDescription=serviceDescription;
		this.myAgent = agent;
		this.period = period;
	}
	
	protected void handleElapsedTimeout(){
		// Passing the same HashSet keeps every holder of it pointed at the updated providers.
		myAgent.addBehaviour(new GetAgentProviders(myAgent,this.period,this.serviceDescription ,this.results));
	}
	
}
