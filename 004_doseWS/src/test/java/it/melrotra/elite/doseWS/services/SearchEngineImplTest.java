package it.melrotra.elite.doseWS.services;

import it.melrotra.elite.doseWS.kernel.AnnoRepositoryImpl;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;

public class SearchEngineImplTest extends TestCase {

	/**
	 * Two pages annotated through AnnoRepositoryWS (on a ServiceServer started here) are found by
	 * the query of main.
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
		} finally {
			new AnnoRepositoryImpl().remove(page + "a.html", "/html/body", "default");
			new AnnoRepositoryImpl().remove(page + "b.html", "/html/body", "default");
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
