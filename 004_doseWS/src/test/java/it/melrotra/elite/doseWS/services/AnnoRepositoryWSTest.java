/*
 * setUp starts the service server on port 8080 and tearDown stops it, after removing what the test
 * stored under its own page. The tests then store annotations or send a spectrum and read back the
 * concepts the services return, with weights that come from the ontology file.
 */
package it.melrotra.elite.doseWS.services;

import it.melrotra.elite.doseWS.include.Spectrum;
import it.melrotra.elite.doseWS.include.SpectrumImpl;
import it.melrotra.elite.doseWS.kernel.AnnoRepositoryImpl;

import java.util.Hashtable;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceFactory;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;

/**
 * AnnoRepositoryWS and ExpanderWS called as their clients call them (Axis dynamic calls to the .jws
 * URLs) on a ServiceServer started here, over the database named by db.url and
 * files/ontology/ontology.owl.
 */
public class AnnoRepositoryWSTest extends TestCase {

	static final String NS = "http://a.com/ontology#";

	Server server;

	/**
	 * JUnit 3 makes a new instance per test method, so each test gets its own time-stamped page
	 * URL and runs do not share rows.
	 */
	String page = "http://docs.example/ws" + System.currentTimeMillis() + ".html";

	protected void setUp() throws Exception {
		server = ServiceServer.start(8080);
	}

	protected void tearDown() throws Exception {
		// Deletes the test's annotation so the database keeps nothing from the run; the delete is
		// skipped when the repository reports not ready.
		if (AnnoRepositoryImpl.isReady())
			new AnnoRepositoryImpl().remove(page, "/html/body", "default");
		server.stop();
	}

	static Object call(String service, String op, Object[] params) throws Exception {
		Call call = ServiceFactory.newInstance().createService(new QName(service + "Service"))
				.createCall(new QName(service));
		call.setTargetEndpointAddress("http://localhost:8080/axis/" + service + ".jws");
		call.setOperationName(new QName("http://localhost:8080/", op));
		return call.invoke(params);
	}

	/**
	 * Passes one topic, "default" in the second array and third argument, and 1 as the last
	 * argument; the reply is an array of serialised spectra.
	 */
	static String[] search(String topic) throws Exception {
		return (String[]) call("AnnoRepositoryWS", "searchByTopic", new Object[] { new String[] { topic },
				new String[] { "default" }, "default", new Double(1) });
	}

	/**
	 * Annotates the page with ente only, then searches servizio: the page is expected to be found
	 * through the ontology, not only by the stored concept.
	 */
	public void testAddAnnotationThenSearchByTopicFindsIt() throws Exception {
		assertEquals(Boolean.TRUE, call("AnnoRepositoryWS", "addAnnotation",
				new Object[] { page, "/html/body", NS + "ente", new Double(1), "default", "default" }));
		String[] found = search(NS + "servizio");
		boolean seen = false;
		for (int i = 0; i < found.length; i++)
			seen |= SpectrumImpl.deSerialize(found[i]).getFragmentURI().equals(page);
		assertTrue(page + " not found", seen);
	}

	/**
	 * Stores class11 at 1 and ente at 0.5; the spectrum read back must also carry derived concepts
	 * root1 and servizio, and no root2.
	 */
	public void testGetSpectrumReturnsStoredConcepts() throws Exception {
		call("AnnoRepositoryWS", "addAnnotations", new Object[] { page, "/html/body",
				new String[] { NS + "class11", NS + "ente" }, new Double[] { new Double(1), new Double(0.5) },
				"default", "default" });
		Hashtable concepts = SpectrumImpl.deSerialize(
				(String) call("AnnoRepositoryWS", "getSpectrum", new Object[] { page, "/html/body" })).getConcepts();
		assertEquals(new Double(1), concepts.get(NS + "class11"));
		assertEquals(0.5, ((Double) concepts.get(NS + "root1")).doubleValue(), 1e-9);
		assertEquals(0.2, ((Double) concepts.get(NS + "servizio")).doubleValue(), 1e-9);
		assertNull(concepts.get(NS + "root2"));
	}

	/**
	 * A spectrum of class21 alone expands to exactly three concepts, including root2 at 0.5 and
	 * class22 at 0.25.
	 */
	public void testExpanderReturnsRelatedConcepts() throws Exception {
		Hashtable base = new Hashtable();
		base.put(NS + "class21", new Double(1));
		Spectrum x = SpectrumImpl.deSerialize((String) call("ExpanderWS", "expandResourceSpectrum",
				new Object[] { new SpectrumImpl(page, "/html/body", "default", "default", base).serialize() }));
		assertEquals(0.5, ((Double) x.getConcepts().get(NS + "root2")).doubleValue(), 1e-9);
		assertEquals(0.25, ((Double) x.getConcepts().get(NS + "class22")).doubleValue(), 1e-9);
		assertEquals(3, x.getConcepts().size());
	}
}
