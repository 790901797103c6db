/*
 * Carries one language string inside a LANG element, written by createMsg and read back by parse.
 * parse builds a DOM from the string, takes the text of the first LANG element anywhere under the
 * root and wraps it in a new instance. Any exception is printed to standard output and yields
 * null.
 */
package it.melrotra.elite.doseWS.agency.messages;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class AnnotationPreRequestMessage
	extends Message {


	static final String ID = "AnnoPreReq";

	public AnnotationPreRequestMessage(String lang){
		language = lang;
	}

	public String createMsg(){
		return new StringBuffer( "<MSG id=\"" + ID + "\">" ).append(
				"<LANG>").append(language).append("</LANG>").append("</MSG>").toString();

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

			// item(0) is null when there is no LANG element, and getFirstChild is null when the
			// element is empty, so either case ends in the catch with a null result.
			Element lang = (Element)elemRoot.getElementsByTagName( "LANG" ).item( 0 );
			String langStr = ((Text)lang.getFirstChild()).getData();

			AnnotationPreRequestMessage resp = new AnnotationPreRequestMessage(langStr);

			return resp;

		} catch ( Exception ex ){

			System.out.println( ex );
			return null;
		}

	}

	public String getLanguage(){
		return language;
	}

	String language;


}
