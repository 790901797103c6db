package it.melrotra.elite.doseWS.agency.behaviours;

import it.melrotra.elite.doseWS.agency.DOSEAgent;

import jade.core.behaviours.CyclicBehaviour;
import jade.lang.acl.ACLMessage;

/**
 * Hands each received message to the agent's handleMessage; blocks while the queue is empty.
 */
public class ListenMessageBehaviour extends CyclicBehaviour {

	DOSEAgent myAgent;

	public ListenMessageBehaviour(DOSEAgent agent) {
		super(agent);
		this.myAgent = agent;
	}

	public void action() {
		ACLMessage msg = myAgent.receive();
		if (msg != null)
			myAgent.handleMessage(msg);
		else
			block();
	}
}
