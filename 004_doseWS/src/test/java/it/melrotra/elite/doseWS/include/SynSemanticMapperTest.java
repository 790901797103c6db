package it.melrotra.elite.doseWS.include;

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
	}
}
