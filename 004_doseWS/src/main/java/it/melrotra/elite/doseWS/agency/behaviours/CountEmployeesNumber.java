/*
 * A waker behaviour that calls handleElapsedTimeout once, wakeUp milliseconds after it is added.
 */
package it.melrotra.elite.doseWS.agency.behaviours;

import it.melrotra.elite.doseWS.agency.AgencyManager;

import jade.core.behaviours.WakerBehaviour;

public class CountEmployeesNumber extends WakerBehaviour{

	public CountEmployeesNumber(AgencyManager myAgent,long wakeUp){
		super(myAgent,wakeUp);
	}

	protected void handleElapsedTimeout(){
	}
}
