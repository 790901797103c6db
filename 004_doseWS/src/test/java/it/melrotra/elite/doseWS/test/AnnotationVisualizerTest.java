package it.melrotra.elite.doseWS.test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The visualizer reads its ontology from http://localhost:8080/axis/ontology.owl (repository.host
 * is localhost in the build), served here.
 */
public class AnnotationVisualizerTest extends TestCase {

	/**
	 * Three roots over one shared subclass: the first root's depth-first pass lists the other two,
	 * which then are not added again (four classes have five slots, and B and C again overran them).
	 */
	public void testRootsOfOneConnectedPartAreListedOnce() throws Exception {
		final byte[] owl = ("<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
				+ " xmlns:rdfs='http://www.w3.org/2000/01/rdf-schema#' xmlns:owl='http://www.w3.org/2002/07/owl#'>"
				+ "<owl:Class rdf:about='http://a.com/o#A'/><owl:Class rdf:about='http://a.com/o#B'/>"
				+ "<owl:Class rdf:about='http://a.com/o#C'/><owl:Class rdf:about='http://a.com/o#X'>"
				+ "<rdfs:subClassOf rdf:resource='http://a.com/o#A'/><rdfs:subClassOf rdf:resource='http://a.com/o#B'/>"
				+ "<rdfs:subClassOf rdf:resource='http://a.com/o#C'/></owl:Class></rdf:RDF>").getBytes("UTF-8");
		HttpServer http = HttpServer.create(new InetSocketAddress(8080), 0);
		http.createContext("/axis/ontology.owl", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, owl.length);
				OutputStream out = exchange.getResponseBody();
				out.write(owl);
				out.close();
			}
		});
		http.start();
		try {
			new AnnotationVisualizer();
		} finally {
			http.stop(0);
		}
	}
}
