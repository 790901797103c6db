package it.melrotra.elite.doseWS.agency;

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

	
	/**
	 * Runs this test case in the Swing test runner
	 *
	 */
	public static void main(String[] args) {
		// Starts the Swing runner, which needs a graphical display.
		TestRunner.run(SynsetManagerTest.class);
	}
}
