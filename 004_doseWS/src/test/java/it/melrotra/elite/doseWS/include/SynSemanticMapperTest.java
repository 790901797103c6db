package it.melrotra.elite.doseWS.include;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import junit.framework.TestCase;

/**
 * Maps an English sentence through files/syns/syn_en: each single word counts once as written and
 * once by its stem, a compound once as written.
 */
public class SynSemanticMapperTest extends TestCase {

	public void testMapEnglishSentenceToConcepts() {
		Hashtable weights = new SynSemanticMapper().map("The agency offers a public service.", "en");
		assertEquals(2, weights.size());
		// agency: 0.8 + 0.8 (stem); service: 1.0 + 1.0 (stem) plus "public service" 0.5
		assertEquals(1.6f, ((Float) weights.get("http://a.com/ontology#ente")).floatValue(), 1e-6);
		assertEquals(2.5f, ((Float) weights.get("http://a.com/ontology#servizio")).floatValue(), 1e-6);
		// each compound is looked for in the whole text, whatever the order of the compounds
		weights = new SynSemanticMapper().map("A public service of a government agency.", "en");
		assertEquals(2.1f, ((Float) weights.get("http://a.com/ontology#ente")).floatValue(), 1e-6);
		assertEquals(2.5f, ((Float) weights.get("http://a.com/ontology#servizio")).floatValue(), 1e-6);
	}

	/**
	 * A synset file (here an Italian one, on disk and on the class path) whose member has no
	 * weight makes the constructor throw; the JVM goes on.
	 */
	public void testMemberWithoutWeightFailsTheMapper() throws Exception {
		File disk = new File("files/syns/syn_it");
		File onPath = new File(new File(getClass().getClassLoader().getResource("files/syns/syn_en").toURI())
				.getParentFile(), "syn_it");
		assertFalse(disk.exists() || onPath.exists());
		String rdf = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns:o='http://a.com/ontology#'>"
				+ "<rdf:Bag rdf:about='http://a.com/ontology#ente'><rdf:li rdf:parseType='Resource'>"
				+ "<o:syn>agenzia</o:syn></rdf:li></rdf:Bag></rdf:RDF>";
		try {
			Files.write(disk.toPath(), rdf.getBytes("UTF-8"));
			Files.write(onPath.toPath(), rdf.getBytes("UTF-8"));
			new SynSemanticMapper();
			fail("no failure");
		} catch (RuntimeException e) {
			assertTrue(e.toString(), e.getMessage().indexOf("language it") >= 0);
		} finally {
			disk.delete();
			onPath.delete();
		}
	}
}
