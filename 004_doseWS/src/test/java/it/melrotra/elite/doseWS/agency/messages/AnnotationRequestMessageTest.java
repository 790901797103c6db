/*
 * Checks that AnnotationRequestMessage keeps its text, language and URL through createMsg followed
 * by parse, including a URL with & in its query string.
 */
package it.melrotra.elite.doseWS.agency.messages;

import junit.framework.TestCase;

/**
 * TestCase for AnnotationRequestMessage
 */
public class AnnotationRequestMessageTest
	extends TestCase {

	public AnnotationRequestMessageTest(String name) {
		super(name);
	}

	public void testParse(){

		String text = "this is a test text with high grammatical precision";

		AnnotationRequestMessage msg = new AnnotationRequestMessage(text,"greek", "http://someurl.com?ext=2&dato=4");

		System.out.println(msg.createMsg());

		AnnotationRequestMessage msg2 = (AnnotationRequestMessage)AnnotationRequestMessage.parse(msg.createMsg());

		assertEquals(msg2.getLanguage(), "greek");
		assertEquals(msg2.getURL(), "http://someurl.com?ext=2&dato=4");
		assertEquals(msg2.getText(), text);

	}

	public void testParseKeepsMarkupCharactersOfTheText(){
		// & and < would break the XML unless createMsg escapes the text; after parsing, the DOM
		// returns them as literal characters again.
		String text = "fish & chips for < 5 pounds";
		AnnotationRequestMessage msg = (AnnotationRequestMessage)AnnotationRequestMessage.parse(
				new AnnotationRequestMessage(text, "en", "http://someurl.com").createMsg());
		assertEquals(text, msg.getText());
	}
}
