/*
 * Tests two parts of AgencyManager without a running JADE platform. One test reaches a private
 * remote-container method by reflection; the other runs the CeckAgencyEmployees behaviour once by
 * hand, on an agent whose employee sets are filled directly.
 */
package it.melrotra.elite.doseWS.agency;

import it.melrotra.elite.doseWS.agency.behaviours.CeckAgencyEmployees;

import jade.core.AID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;

import junit.framework.TestCase;

public class AgencyManagerTest extends TestCase {

	public void testProviderOnHostWithoutDotIsTriedAndReportedFailed() throws Exception {
		AgencyManager manager = new AgencyManager();
		Field log = AgencyManager.class.getDeclaredField("logBW");
		log.setAccessible(true);
		// Replaces the private log stream with one that writes to a discarded buffer, so that the
		// method's failure report goes nowhere visible.
		log.set(manager, new PrintStream(new ByteArrayOutputStream()));
		Method init = AgencyManager.class.getDeclaredMethod("initRemoteContainer", new Class[] { String.class });
		init.setAccessible(true);
		// nothing listens on port 1, so the container is not started
		assertEquals(Boolean.FALSE, init.invoke(manager, new Object[] { "http://localhost:1/axis/services/ContainerProviderWS" }));
	}

	public void testEmployeeCheckWithoutFiltersQueriesTheOthers() {
		AgencyManager manager = new AgencyManager();
		manager.Filters = new HashSet();
		manager.Annotators = new HashSet(Collections.singleton(new AID("annotator_1@p", AID.ISGUID)));
		manager.SynsetManagers = new HashSet(Collections.singleton(new AID("SynsetManager@p", AID.ISGUID)));
		// With no filters, the one annotator and the one synset manager both end up pending, which
		// gives 2.
		new CeckAgencyEmployees(manager).action();
		assertEquals(2, manager.PendingEmployees.size());
	}
}
