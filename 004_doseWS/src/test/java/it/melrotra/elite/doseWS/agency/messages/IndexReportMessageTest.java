/*
 * Checks that a URL containing ? and & comes back unchanged through createMsg, parse and
 * getCompletedURL.
 */
package it.melrotra.elite.doseWS.agency.messages;

import junit.framework.TestCase;

public class IndexReportMessageTest
	extends TestCase {

	public IndexReportMessageTest(String name) {
		super(name);
	}

	public void testParse(){

		IndexReportMessage msg = new IndexReportMessage("http://someurl.com?ext=2&dato=4");

		System.out.println(msg.createMsg());

		IndexReportMessage msg2 = (IndexReportMessage)IndexReportMessage.parse(msg.createMsg());

		assertEquals(msg2.getCompletedURL(), "http://someurl.com?ext=2&dato=4");

	}
}
