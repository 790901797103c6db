/*
 * Looks up in the DF every agent offering a service type and puts their AIDs into a
 * caller-supplied set. The set is filled in place, so anyone holding it sees the new providers.
 * While none are found the search repeats every 2 s; after a non-empty result it hands over to
 * ScheduleNextProvidersRefresh, which starts a new search after the given period.
 */
package it.melrotra.elite.doseWS.agency.behaviours;

import it.melrotra.elite.doseWS.agency.DOSEAgent;

import jade.core.behaviours.Behaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;

import java.util.HashSet;

public class GetAgentProviders extends Behaviour {

	DOSEAgent myAgent;
	HashSet results;
	DFAgentDescription dfd;
	String serviceDescription;
	long period;
	boolean finished;
	
	public GetAgentProviders(DOSEAgent agent,long period, String serviceDescription,HashSet results){
		super(agent);
		this.myAgent = agent;
		this.results = results;
		// The template matches on service type only, so any agent registered with that type is
		// found.
		dfd = new DFAgentDescription();
		ServiceDescription sd = new ServiceDescription();
		sd.setType(serviceDescription);
		dfd.addServices(sd);
		this.finished = false;
		this.period = period;
		this.serviceDescription = serviceDescription;
	}

	public boolean done() {	
		return finished;
	}

	public void action() {
		try {
			//the old results are cleared before each search
			results.clear();   	        	     	
			DFAgentDescription[] result = DFService.search(myAgent, dfd);
			for (int i=0 ; i<result.length ; i++)
			{										
				results.add(result[i].getName());
			}
			if (results.size()>0){
				myAgent.addBehaviour(new ScheduleNextProvidersRefresh(myAgent,period,serviceDescription,results));
				// Ending here prevents duplicate searches; the next one comes only from the
				// scheduled refresh.
				this.finished=true;
			}
			else {
				// With done still false, action runs again after up to 2 s.
				block(2000);
			}
      
		} catch (Exception ex) {
			System.out.println(ex.toString());
			// Errors are retried too, after up to 10 s.
			block(10000);
		}

	}

}
