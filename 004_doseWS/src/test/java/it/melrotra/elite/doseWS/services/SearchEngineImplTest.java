package it.melrotra.elite.doseWS.services;

import java.util.Hashtable;

import junit.framework.TestCase;

public class SearchEngineImplTest extends TestCase {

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
