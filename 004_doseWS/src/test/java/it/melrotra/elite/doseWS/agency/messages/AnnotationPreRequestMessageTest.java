/*
 * Checks that a language value written by createMsg comes back unchanged from parse through
 * getLanguage.
 */
package it.melrotra.elite.doseWS.agency.messages;

import junit.framework.TestCase;

public class AnnotationPreRequestMessageTest
	extends TestCase {

	public AnnotationPreRequestMessageTest(String name) {
		super(name);
	}

	public void testParse(){


		AnnotationPreRequestMessage msg = new AnnotationPreRequestMessage("greek");

		System.out.println(msg.createMsg());

		AnnotationPreRequestMessage msg2 = (AnnotationPreRequestMessage)AnnotationPreRequestMessage.parse(msg.createMsg());

		assertEquals(msg2.getLanguage(), "greek");

	}
}
