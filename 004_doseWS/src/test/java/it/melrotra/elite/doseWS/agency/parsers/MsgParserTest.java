/*
 * Registers LearningMessage with a MsgParser and routes a learning message, so routeMessage must
 * find the class through its getID and call its parse by reflection. The concepts are only
 * printed, not asserted.
 */
package it.melrotra.elite.doseWS.agency.parsers;

import it.melrotra.elite.doseWS.agency.messages.LearningMessage;

import java.util.Iterator;
import java.util.Set;

import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class MsgParserTest extends TestCase {

	public static void main(String[] args) {
		TestRunner.run(MsgParserTest.class);
	}

	public void testRouteMessage()
	{
		MsgParser mp = new MsgParser();
		mp.register(LearningMessage.class);
		String msg = 
			"<MSG id=\"learning\">" +
			"<CONCEPT uri=\"http://uriexample.com\">" +
				"<MWORD occurrence=\"12\">mword1</MWORD>" +
				"<MWORD occurrence=\"3\">mword2</MWORD>" +
			"<CWORD occurrence=\"3\">cword2</CWORD>" +
			"</CONCEPT>" +
			"</MSG>";
		
		// A null or NotUnderstood result makes this cast or the next call fail the test.
		LearningMessage learnMessage = (LearningMessage)mp.routeMessage(msg);
		Set concepts = learnMessage.getConceptsToUpdate();
		Iterator iter = concepts.iterator();
		while (iter.hasNext())
		{
			System.out.println(new StringBuffer("concepts:").append(((String)iter.next())).toString());
		}
			
	}
}
