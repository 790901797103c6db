/*
 * Checks, by reflection, that the private removeNuisances rewrites FilterAgent's doc field:
 * lowercased, accents stripped without splitting words, apostrophe turned into a space.
 */
package it.melrotra.elite.doseWS.agency;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import junit.framework.TestCase;

public class FilterAgentTest extends TestCase {

	public void testAccentedLetterStaysInItsWord() throws Exception {
		FilterAgent filter = new FilterAgent();
		Field doc = FilterAgent.class.getDeclaredField("doc");
		doc.setAccessible(true);
		doc.set(filter, " Un caff\u00e8 all'acad\u00e9mie ");
		Method nuisances = FilterAgent.class.getDeclaredMethod("removeNuisances");
		nuisances.setAccessible(true);
		nuisances.invoke(filter);
		assertEquals(" un caffe all academie ", doc.get(filter));
	}
}
