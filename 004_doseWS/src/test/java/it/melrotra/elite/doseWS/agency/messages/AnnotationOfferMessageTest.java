/*
 * Round-trips AnnotationOfferMessage through createMsg and parse and checks that the date and the
 * runnings survive. main runs the suite in the Swing test runner.
 */
package it.melrotra.elite.doseWS.agency.messages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class AnnotationOfferMessageTest
	extends TestCase {

	public AnnotationOfferMessageTest(String name) {
		super(name);
	}

	public void testParse(){

		Date current = new Date();
		SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateTimeInstance();
		df.applyPattern("yyyy:MM:dd:HH:mm:ss:S:Z");
		String d = df.format(current);

		// Formatting and reparsing current first makes the expected value exactly what the message
		// format can represent. A ParseException is ignored and leaves current as it was.
		try{
			current = df.parse(d);
		} catch (ParseException e){};

		AnnotationOfferMessage msg = new AnnotationOfferMessage(current, 4);

		System.out.println(msg.createMsg());

		AnnotationOfferMessage msg2 = (AnnotationOfferMessage)AnnotationOfferMessage.parse(msg.createMsg());

		assertEquals(msg2.date, current);
		assertEquals(msg2.runnings, 4);

	}

	public void testParseKeepsAfternoonExpiration(){
		Calendar afternoon = Calendar.getInstance();
		// set leaves the current time's milliseconds in place and the pattern carries them, so the
		// equality also checks milliseconds. An hour of 15 checks that the 24-hour HH field does
		// not turn afternoon times into morning ones.
		afternoon.set(2024, Calendar.MARCH, 5, 15, 30, 0);
		AnnotationOfferMessage msg = (AnnotationOfferMessage)AnnotationOfferMessage.parse(
				new AnnotationOfferMessage(afternoon.getTime(), 1).createMsg());
		assertEquals(afternoon.getTime(), msg.getDate());
	}

	public static void main(String[] args) {
		TestRunner.run(AnnotationOfferMessageTest.class);
	}

}
