/*
 * Loads two English synsets into the database, serves test pages from a JDK HttpServer on a free
 * port and starts the service server on 8080. It drives IndexClient through a temporary list file
 * named by the index.list property. Results show up after IndexClient returns, so the test polls
 * for the served flag and for the stored spectra. Page URLs carry the current time so earlier runs
 * leave nothing under them.
 */
package it.melrotra.elite.doseWS.services;

import it.melrotra.elite.doseWS.include.MWord;
import it.melrotra.elite.doseWS.include.Spectrum;
import it.melrotra.elite.doseWS.include.Synset;
import it.melrotra.elite.doseWS.test.IndexClient;
import it.melrotra.elite.doseWS.wrappers.DBWrapperImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Indexing end to end: IndexClient hands two local pages to DoseAgencyWS, which starts the JADE
 * agency in the server's JVM; the pages are filtered, annotated with the database's English synsets
 * and their spectra stored.
 */
public class DoseAgencyWSTest extends TestCase {

	static final String DOG = "http://a.com/ontology#class11", CAT = "http://a.com/ontology#class12";

	public void testIndexClientListAnnotatesEachPageWithItsConcept() throws Exception {
		// Connection settings come from the db.url, db.user and db.password system properties.
		DBWrapperImpl db = new DBWrapperImpl("org.postgresql.Driver", System.getProperty("db.url"),
				System.getProperty("db.user"), System.getProperty("db.password"));
		load(db, DOG, "dog", "puppy");
		load(db, CAT, "cat", "kitten");

		final boolean[] noStopWordsServed = new boolean[1];
		// Port 0 lets the system choose a free port; it is read back from getAddress when building
		// base.
		HttpServer pages = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		pages.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Any path containing dog gets the dog page, every other path the cat page; each
				// page repeats its word twice, adds the second synonym and has English stop words.
				String word = ex.getRequestURI().getPath().contains("dog") ? "dog" : "cat";
				byte[] page = ("<html><body><p>The " + word + " is in the garden and the " + word
						+ " is the friend of a " + (word.equals("dog") ? "puppy" : "kitten")
						+ " that sleeps.</p></body></html>").getBytes();
				// A path containing none replaces the page with three content words and no stop
				// words, and records that it was fetched.
				if (ex.getRequestURI().getPath().contains("none")) {
					page = "<html><body><p>Dog puppy garden</p></body></html>".getBytes();
					noStopWordsServed[0] = true;
				}
				ex.sendResponseHeaders(200, page.length);
				ex.getResponseBody().write(page);
				ex.close();
			}
		});
		pages.start();
		Server server = ServiceServer.start(8080);
		try {
			String base = "http://localhost:" + pages.getAddress().getPort() + "/" + System.currentTimeMillis();
			// first a page whose language is not found (too few stop words): the filter drops it
			index(base + "/none.html\n");
			// Waits up to about 10 seconds (100 × 100 ms) for the none page to be fetched before
			// indexing the other two.
			for (int i = 0; i < 100 && !noStopWordsServed[0]; i++)
				Thread.sleep(100);
			index(base + "/dog.html\n" + base + "/cat.html\n");

			Spectrum dog = stored(db, base + "/dog.html"), cat = stored(db, base + "/cat.html");
			assertNotNull("no annotation stored for the dog page", dog);
			assertNotNull("no annotation stored for the cat page", cat);
			assertTrue(weight(dog, DOG) > weight(dog, CAT));
			// the concept activations of a page are normalised to sum 1
			double sum = 0;
			for (Object v : dog.getConcepts().values())
				sum += ((Double) v).doubleValue();
			assertEquals(1.0, sum, 1e-9);
			assertTrue(weight(cat, CAT) > weight(cat, DOG));
		} finally {
			// Cleared so index.list does not carry over to other tests in the same JVM.
			System.clearProperty("index.list");
			server.stop();
			pages.stop(0);
		}
	}

	/**
	 * Writes the newline-separated URLs to a temp file deleted when the JVM exits, names it in
	 * index.list, then runs IndexClient with no arguments.
	 */
	private static void index(String urls) throws Exception {
		File list = File.createTempFile("indexlist", ".txt");
		list.deleteOnExit();
		FileWriter w = new FileWriter(list);
		w.write(urls);
		w.close();
		System.setProperty("index.list", list.getPath());
		IndexClient.main(new String[0]);
	}

	/**
	 * Inserts the topic and its two-word English synset only when absent, so reruns against the
	 * same database reuse them.
	 */
	private static void load(DBWrapperImpl db, String topic, String w1, String w2) throws Exception {
		if (db.selectTopic(topic) == null)
			db.insertTopic(topic);
		if (db.getSynset(topic, "en") == null)
			db.loadSynset(new Synset(topic, new MWord[] { new MWord(w1, 1, 1.0), new MWord(w2, 1, 1.0) }, "en"));
	}

	/**
	 * Polls up to 100 times every 200 ms (about 20 s) and returns the first spectrum at /html/body
	 * with at least one concept, else null.
	 */
	private static Spectrum stored(DBWrapperImpl db, String uri) throws Exception {
		for (int i = 0; i < 100; i++) {
			Spectrum s = db.getSpectrum(uri, "/html/body", "default", "default");
			if (s != null && !s.getConcepts().isEmpty())
				return s;
			Thread.sleep(200);
		}
		return null;
	}

	/**
	 * A missing concept counts as 0.0, so the comparisons never unbox null.
	 */
	private static double weight(Spectrum s, String concept) {
		Object w = s.getConcepts().get(concept);
		return w == null ? 0.0 : ((Double) w).doubleValue();
	}
}
