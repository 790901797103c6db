/*
 * A cyclic behaviour that handles one queued URL of the FilterAgent per run by passing it to
 * filter, and waits when the queue is empty.
 */
package it.melrotra.elite.doseWS.agency.behaviours;

import it.melrotra.elite.doseWS.agency.FilterAgent;

import jade.core.behaviours.CyclicBehaviour;

import java.util.Iterator;

public class CheckFilteringRequests extends CyclicBehaviour {

	FilterAgent myAgent;
	
	public CheckFilteringRequests(FilterAgent agent){
		this.myAgent=agent;
		
	}
	
	public void action() {
		if (myAgent.requests.size() >0){
			Iterator iter = myAgent.requests.iterator();
			String url = (String)iter.next();
			// The URL is removed before filtering, so it is not handled again even if filter
			// throws.
			iter.remove();
			myAgent.filter(url);	
		}else
			block(10000);
		
		
	}

}
