/*
 * A one-shot AgencyManager behaviour that asks every known employee whether it is alive. It
 * rebuilds PendingEmployees, records each Annotator, Filter and SynsetManager AID there with its
 * service name, and sends them all a single QUERY_IF carrying an IsAlive message. It then
 * schedules CountEmployeesNumber to wake 60 s later.
 */
package it.melrotra.elite.doseWS.agency.behaviours;

import it.melrotra.elite.doseWS.agency.AgencyManager;
import it.melrotra.elite.doseWS.agency.SynsetManager;
import it.melrotra.elite.doseWS.agency.messages.IsAlive;

import jade.core.AID;
import jade.core.behaviours.OneShotBehaviour;
import jade.lang.acl.ACLMessage;

import java.util.HashSet;
import java.util.Hashtable;

public class CeckAgencyEmployees extends OneShotBehaviour{

	/**
	 * Delay in milliseconds (60000 = 60 s) before CountEmployeesNumber fires.
	 */
	final long wakeUp = 60000;
	
	AgencyManager myAgent;
	
	public CeckAgencyEmployees(AgencyManager myAgent){
		super();
		this.myAgent = myAgent;
		}
	
	public void action(){
		IsAlive alive = new IsAlive();
		// Replaced before the receivers are added, because addReceivers fills this table; the
		// initial capacity is the sum of the three employee set sizes.
		myAgent.PendingEmployees =new Hashtable(myAgent.Annotators.size()+myAgent.Filters.size()+myAgent.SynsetManagers.size());
		//create the ISALIVE message
		ACLMessage msg = new ACLMessage(ACLMessage.QUERY_IF);
		//add receivers
		addReceivers(msg,myAgent.Annotators,"FragmentAnnotation");
		addReceivers(msg,myAgent.Filters,"HTML_DocumentFiltering");
		addReceivers(msg,myAgent.SynsetManagers,SynsetManager.SERVICE);
		msg.setContent(alive.createMsg());
		// One message reaches all three groups, since every receiver was added to the same
		// ACLMessage.
		myAgent.send(msg);
		myAgent.addBehaviour(new CountEmployeesNumber(myAgent,wakeUp));
	}
	
	
	/**
	 * Adds every AID in the set as a receiver and maps it to the service name in PendingEmployees;
	 * an empty set adds nothing.
	 */
	private void addReceivers(ACLMessage msg,HashSet v,String service){
		AID[] employee = new AID[0];
		employee = (AID[])v.toArray(employee);
		for (int i=0;i<employee.length;i++){
			msg.addReceiver(employee[i]);
			myAgent.PendingEmployees.put(employee[i],service);
			}	
	}
}
