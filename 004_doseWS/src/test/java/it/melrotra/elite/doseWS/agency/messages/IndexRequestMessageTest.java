/*
 * Checks that a URL containing ? and & comes back unchanged through createMsg, parse and
 * getRequestedURL.
 */
package it.melrotra.elite.doseWS.agency.messages;

import junit.framework.TestCase;

public class IndexRequestMessageTest
	extends TestCase {

	public IndexRequestMessageTest(String name) {
		super(name);
	}

	public void testParse(){

		IndexRequestMessage msg = new IndexRequestMessage("http://someurl.com?ext=2&dato=4");

		System.out.println(msg.createMsg());

		IndexRequestMessage msg2 = (IndexRequestMessage)IndexRequestMessage.parse(msg.createMsg());

		assertEquals(msg2.getRequestedURL(), "http://someurl.com?ext=2&dato=4");

	}
}
