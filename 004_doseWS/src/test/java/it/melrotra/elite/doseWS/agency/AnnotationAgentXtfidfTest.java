/*
 * Checks that the inverse document frequency of AnnotationAgentXtfidf counts only the documents of
 * the current language. It fills private fields by reflection and invokes the private
 * evaluateTfIdf on four one-word texts, two under "en" and two under "it", then reads the weight
 * of the last one.
 */
package it.melrotra.elite.doseWS.agency;

import it.melrotra.elite.doseWS.include.Stemmer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;

import junit.framework.TestCase;

public class AnnotationAgentXtfidfTest extends TestCase {

	public void testIdfCountsOnlyTheDocumentsOfTheLanguage() throws Exception {
		AnnotationAgentXtfidf agent = new AnnotationAgentXtfidf();
		Stemmer stemmer = new Stemmer();
		stemmer.initStemmer("english");
		set(agent, "stemmer", stemmer);
		set(agent, "Mwords", new HashSet(Collections.singleton("dog")));
		set(agent, "docHash", new Hashtable());
		set(agent, "nDocs", new Hashtable());
		Method tfIdf = AnnotationAgentXtfidf.class.getDeclaredMethod("evaluateTfIdf", new Class[] { String.class, String.class });
		tfIdf.setAccessible(true);
		set(agent, "lang", "en");
		tfIdf.invoke(agent, new Object[] { " dog ", "http://a.example/1" });
		tfIdf.invoke(agent, new Object[] { " cat ", "http://a.example/2" });
		set(agent, "lang", "it");
		tfIdf.invoke(agent, new Object[] { " gatto ", "http://a.example/3" });
		Hashtable weights = (Hashtable) tfIdf.invoke(agent, new Object[] { " dog ", "http://a.example/4" });
		// two Italian documents, one of them with the word: ln(2/1)
		assertEquals(Math.log(2), ((Double) weights.get("dog")).doubleValue(), 1e-9);
	}

	/**
	 * getDeclaredField does not search superclasses, so each name must be declared by the target's
	 * own class.
	 */
	private static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
