/*
 * A cyclic AgencyManager behaviour that takes RequestObjects from the agent's object-to-agent
 * queue and acts on their operation code. INDEX_URI passes the carried URI string to indexURI. DIE
 * sends one Die request to every Filter, Annotator and SynsetManager and then deletes the manager.
 * Any other code, including the default -1 of an unset RequestObject, is only logged. When the
 * queue is empty it waits up to 2 s before polling again.
 */
package it.melrotra.elite.doseWS.agency.behaviours;

import it.melrotra.elite.doseWS.agency.AgencyManager;
import it.melrotra.elite.doseWS.agency.messages.Die;

import jade.core.AID;
import jade.core.behaviours.CyclicBehaviour;
import jade.lang.acl.ACLMessage;

import java.util.Iterator;

public class ListenObjectBehaviour extends CyclicBehaviour {

	
	AgencyManager myAgent;
	RequestObject req;
	
	public ListenObjectBehaviour(AgencyManager agent){
	
		super(agent);
		this.myAgent=agent;
	}
	
	public void action() {
		
		Object obj = myAgent.getO2AObject();
		if (obj!=null){
			System.out.println("Received Obj");
			req = (RequestObject)obj;
			// Marked before the operation runs, so the sender sees the request as received even if
			// handling later fails.
			req.setReceived();
		
			switch(req.getOperation()){
			case RequestObject.INDEX_URI:
				// The object must be a String for this operation or the cast fails.
				String uri = (String) req.getObject();
				myAgent.log("Received external indexing request from WS: "+uri);
				myAgent.indexURI(uri);
				break;
						
			case RequestObject.DIE:
				//send a DIE Message to all employees
				ACLMessage msg = new ACLMessage(ACLMessage.REQUEST);
				Die d = new Die();
				msg.setContent(d.createMsg());
				Iterator iter = myAgent.Filters.iterator();
				while (iter.hasNext())
					msg.addReceiver((AID)iter.next());
				
				iter = myAgent.Annotators.iterator();
				while (iter.hasNext())
					msg.addReceiver((AID)iter.next());
				
				iter = myAgent.SynsetManagers.iterator();
				while (iter.hasNext())
					msg.addReceiver((AID)iter.next());
				
				// Sent before doDelete so the employees get the Die request while the manager
				// still exists.
				myAgent.send(msg);
			//die after receiving obj
			myAgent.log("Received stop request from WS");
			myAgent.doDelete();
			break;
			
			default:
				myAgent.log("AgencyManager) ListenObj: unknown Operation");
			
			}
		}
		else
				block(2000);
	}
}
