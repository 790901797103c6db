/*
 * A one-shot behaviour that keeps a reference to its AgencyManager and runs action once when
 * scheduled.
 */
package it.melrotra.elite.doseWS.agency.behaviours;

import it.melrotra.elite.doseWS.agency.AgencyManager;

import jade.core.behaviours.OneShotBehaviour;

public class CheckAnnotationBaseWeakConcepts extends OneShotBehaviour {

	AgencyManager myAgent;
	
	public CheckAnnotationBaseWeakConcepts(AgencyManager myAgent){
		super();
		this.myAgent = myAgent;
	}
	
	public void action() {
		}
	

}
