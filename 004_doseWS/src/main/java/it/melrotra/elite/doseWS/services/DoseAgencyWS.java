package it.melrotra.elite.doseWS.services;

import it.melrotra.elite.doseWS.agency.testAgency;
import it.melrotra.elite.doseWS.agency.behaviours.RequestObject;

import jade.wrapper.AgentController;

/**
 * Web service deployed by Axis at /axis/DoseAgencyWS.jws. The first call starts the agency in the
 * server's JVM as testAgency does, and waits agency.startup.ms (default 30000) for its agents to
 * register; each URL then goes to the AgencyManager as an INDEX_URI request on its O2A queue.
 */
public class DoseAgencyWS {

	private static testAgency agency;

	public Boolean indexURI(String url) throws Exception {
		synchronized (DoseAgencyWS.class) {
			if (agency == null) {
				agency = new testAgency();
				Thread.sleep(Long.getLong("agency.startup.ms", 30000).longValue());
			}
		}
		RequestObject req = new RequestObject();
		req.setOperation(RequestObject.INDEX_URI);
		req.setObject(url);
		agency.myManager.putO2AObject(req, AgentController.ASYNC);
		// the manager marks the request received when it takes it from the queue
		for (int i = 0; i < 100 && !req.isReceived(); i++)
			Thread.sleep(100);
		return Boolean.valueOf(req.isReceived());
	}
}
