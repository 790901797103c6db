package it.melrotra.elite.doseWS.agency;

import it.melrotra.elite.doseWS.wrappers.SynsetWrapperImpl;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import junit.framework.TestCase;
import junit.swingui.TestRunner;

/**
 * 
 * This class is an unit test for the Synsetmanager class
 */
public class SynsetManagerTest extends TestCase {

	/**
	 * Test initialization
	 * @param arg0
	 */
	public SynsetManagerTest(String arg0) {
		// The name is the JUnit test name given to TestCase.
		super(arg0);
	}

	
	public void testExpirationReadsBackInTheAfternoon() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// zones where it is now 12 and 15 o'clock
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		for (int hour : new int[] {12, 15}) {
			TimeZone.setDefault(new SimpleTimeZone(((hour - utcHour + 36) % 24 - 12) * 3600000, "afternoon"));
			try {
				Method preamble = SynsetManager.class.getDeclaredMethod("makePreamble");
				preamble.setAccessible(true);
				SynsetWrapperImpl synsets = new SynsetWrapperImpl();
				synsets.parseSynset(new ByteArrayInputStream((preamble.invoke(new SynsetManager()) + "</SYNSETS>").getBytes()));
				// the expiration is 10 s after the response is built
				assertEquals(System.currentTimeMillis() + 10000, synsets.getExpiration().getTime(), 5000);
			} finally {
				TimeZone.setDefault(zone);
			}
		}
	}

	/**
	 * Runs this test case in the Swing test runner
	 *
	 */
	public static void main(String[] args) {
		// Starts the Swing runner, which needs a graphical display.
		TestRunner.run(SynsetManagerTest.class);
	}
}
