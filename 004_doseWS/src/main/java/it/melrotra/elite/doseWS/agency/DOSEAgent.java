package it.melrotra.elite.doseWS.agency;

import it.melrotra.elite.doseWS.agency.messages.RemoteLoggingMessage;

import jade.core.AID;
import jade.core.Agent;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.lang.acl.ACLMessage;

/**
 * Common base of the agency's agents: message dispatch, yellow-pages registration and remote
 * logging to the manager.
 */
public abstract class DOSEAgent extends Agent {

	/** Called by ListenMessageBehaviour for each received message. */
	public abstract void handleMessage(ACLMessage msg);

	/** Registers this agent with the DF as a provider of the given service type. */
	public void register(String service) {
		DFAgentDescription dfd = new DFAgentDescription();
		dfd.setName(getAID());
		ServiceDescription sd = new ServiceDescription();
		sd.setType(service);
		sd.setName(service);
		dfd.addServices(sd);
		try {
			DFService.register(this, dfd);
		} catch (Exception ex) {
			System.err.println(getLocalName() + ": DF registration failed: " + ex);
		}
	}

	/** Sends the text to the given agent as a RemoteLoggingMessage. */
	public void sendRemoteLog(String text, AID to) {
		ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
		msg.addReceiver(to);
		msg.setContent(new RemoteLoggingMessage(getLocalName(), here().getName(), text).createMsg());
		send(msg);
	}
}
