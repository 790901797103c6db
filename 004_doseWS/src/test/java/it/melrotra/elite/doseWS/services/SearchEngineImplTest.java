package it.melrotra.elite.doseWS.services;

import it.melrotra.elite.doseWS.kernel.AnnoRepositoryImpl;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;

public class SearchEngineImplTest extends TestCase {

	private static final String ANNO = "http://localhost:8080/axis/AnnoRepositoryWS.jws",
			EXPANDER = "http://localhost:8080/axis/ExpanderWS.jws", SERVER = "http://localhost:8080/";

	/**
	 * Two pages annotated through AnnoRepositoryWS (on a ServiceServer started here) are found by
	 * the query of main; with a result count of 1 only one is returned.
	 */
	public void testSearchFindsPagesAnnotatedThroughTheService() throws Exception {
		Server server = ServiceServer.start(8080);
		String page = "http://docs.example/se" + System.currentTimeMillis();
		try {
			AnnoRepositoryWSTest.call("AnnoRepositoryWS", "addAnnotation", new Object[] { page + "a.html",
					"/html/body", "http://a.com/ontology#class21", new Double(1), "default", "default" });
			AnnoRepositoryWSTest.call("AnnoRepositoryWS", "addAnnotation", new Object[] { page + "b.html",
					"/html/body", "http://a.com/ontology#class22", new Double(1), "default", "default" });
			Hashtable topics = new Hashtable();
			topics.put("http://a.com/ontology#root2", new Double(1.0));
			topics.put("http://a.com/ontology#class21", new Double(0.0));
			topics.put("http://a.com/ontology#class22", new Double(0.0));
			List found = Arrays.asList(new SearchEngineImpl().search(topics, 1));
			assertTrue(found.toString(), found.contains(page + "a.html") && found.contains(page + "b.html"));
			SearchEngineImpl.initSearchEngine(ANNO, SERVER, EXPANDER, SERVER, 1);
			assertEquals(1, new SearchEngineImpl().search(topics, 1).length);
		} finally {
			SearchEngineImpl.initSearchEngine(ANNO, SERVER, EXPANDER, SERVER, 10);
			new AnnoRepositoryImpl().remove(page + "a.html", "/html/body", "default");
			new AnnoRepositoryImpl().remove(page + "b.html", "/html/body", "default");
			server.stop();
		}
	}

	/**
	 * A repository or expander endpoint without its scheme makes the call fail (Axis throws a
	 * runtime JAXRPCException): search reports that failure, not an empty result or a spectrum
	 * read from nothing.
	 */
	public void testSearchReportsAFailedCall() throws Exception {
		Server server = ServiceServer.start(8080);
		Hashtable topics = new Hashtable();
		topics.put("http://a.com/ontology#root2", new Double(1.0));
		try {
			for (int i = 0; i < 2; i++) {
				SearchEngineImpl.initSearchEngine(i == 0 ? ANNO.substring(7) : ANNO, SERVER,
						i == 1 ? EXPANDER.substring(7) : EXPANDER, SERVER, 10);
				try {
					fail(Arrays.asList(new SearchEngineImpl().search(topics, 1)).toString());
				} catch (Exception e) {
					assertTrue(e.toString(), e.toString().indexOf("unknown protocol: localhost") >= 0);
				}
			}
		} finally {
			SearchEngineImpl.initSearchEngine(ANNO, SERVER, EXPANDER, SERVER, 10);
			server.stop();
		}
	}

	// QUI test che il SE funzioni!!!
	/*
	 * Key: String : URI Topic Value: Double : Weight
	 */
	public static void main(String[] args) {

		SearchEngine engine = new SearchEngineImpl();
		try {
			// Must precede search so the endpoints are set. These values equal the defaults.
			SearchEngineImpl.initSearchEngine("http://localhost:8080/axis/AnnoRepositoryWS.jws",
					"http://localhost:8080/", "http://localhost:8080/axis/ExpanderWS.jws", "http://localhost:8080/", 10);

			Hashtable topics = new Hashtable();
			topics.put("http://a.com/ontology#root2", new Double(1.0));
			topics.put("http://a.com/ontology#class21", new Double(0.0));
			topics.put("http://a.com/ontology#class22", new Double(0.0));

			// Integer division: three topics give 1, which is passed as strict 1.0.
			String[] results = engine.search(topics, topics.size() / 2);

			for (int i = 0; i < results.length; i++) {
				System.out.println("URI: " + results[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
