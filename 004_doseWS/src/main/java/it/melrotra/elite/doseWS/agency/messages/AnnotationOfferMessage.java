/*
 * Turns an expiration date and a count of runnings into an MSG element, and rebuilds an instance
 * from such a string. createMsg and parse use the same date pattern, so a string written by one
 * reads back in the other as the same instant, milliseconds and zone offset included. parse
 * returns null on any failure instead of throwing.
 */
package it.melrotra.elite.doseWS.agency.messages;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class AnnotationOfferMessage
	extends Message {

	static final String ID = "AnnoOffer";
	Date date;

	public AnnotationOfferMessage(Date date, int runnings){
		this.date = date;
		this.runnings = runnings;
	}

	public String createMsg(){

		// A new formatter on each call means no formatter state is shared between calls. The
		// pattern gives year to seconds separated by colons, then milliseconds (S) and the zone
		// offset (Z), so the instant survives a round trip across time zones.
		SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateTimeInstance();
		df.applyPattern("yyyy:MM:dd:HH:mm:ss:S:Z");

		return new StringBuffer( "<MSG id=\"" + ID + "\">" ).append(
				"<EXPIRATION>").append(df.format(date)).append("</EXPIRATION>").append(
				"<RUNNINGS>").append(runnings).append("</RUNNINGS>").append("</MSG>").toString();

	}

   	public static String getID(){
		return ID;
	}


	public static Message parse(String msg){

		try{

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader( msg );
			InputSource source = new InputSource( reader );
			Document doc = builder.parse( source );

			Element elemRoot = doc.getDocumentElement();

			// A missing or empty EXPIRATION or RUNNINGS element, a date that does not match the
			// pattern, or non-numeric runnings all throw, and the catch below turns any of them
			// into null.
			Element expiration = (Element)elemRoot.getElementsByTagName( "EXPIRATION" ).item( 0 );
			String expirationStr = ((Text)expiration.getFirstChild()).getData();

			SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateTimeInstance();
			df.applyPattern("yyyy:MM:dd:HH:mm:ss:S:Z");

			Date d = df.parse(expirationStr);

			Element runnings = (Element)elemRoot.getElementsByTagName( "RUNNINGS" ).item( 0 );
			String runningStr = ((Text)runnings.getFirstChild()).getData();
			int r = Integer.parseInt(runningStr);


			AnnotationOfferMessage resp = new AnnotationOfferMessage(d,r);

			return resp;

		} catch ( Exception ex ){

			System.out.println( ex );
			return null;
		}

	}

	public Date getDate(){
		return date;
	}

	public int getRunnings(){
		return runnings;
	}

	int runnings;


}
