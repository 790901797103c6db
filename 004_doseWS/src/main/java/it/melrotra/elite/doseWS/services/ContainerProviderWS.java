package it.melrotra.elite.doseWS.services;

import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.core.Runtime;

/**
 * Web service deployed by Axis at /axis/ContainerProviderWS.jws: starts, in the server's JVM, a JADE
 * container with the given name that joins the platform whose main container runs on host.
 */
public class ContainerProviderWS {

	public Boolean createContainer(String host, String name) {
		Profile p = new ProfileImpl(host, -1, null, false);
		p.setParameter(Profile.CONTAINER_NAME, name);
		return Boolean.valueOf(Runtime.instance().createAgentContainer(p) != null);
	}
}
