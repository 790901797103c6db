/*
 * Carries the name of a service in a SERVICE element: createMsg writes it between MSG tags, and
 * parse reads the text of the first SERVICE element back into a new instance. parse prints any
 * failure to standard output and returns null instead of throwing.
 */
package it.melrotra.elite.doseWS.agency.messages;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * This class represents an alive message sent by indexer
 * (filters) and DoSe WS
 */
public class ImAlive
	extends Message {

	static final String ID = "ImAlive";

	public ImAlive(String service){
		this.service = service;
	}

	public String createMsg(){
			return new StringBuffer( "<MSG id=\"" + ID + "\">" ).append(
				"<SERVICE>").append(service).append("</SERVICE>").append("</MSG>").toString();
	}


	public static String getID(){
		return ID;
	}

	public String getService(){
		return service;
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
			Element elm;

			// When several SERVICE elements are present only the first is read; an absent or empty
			// one throws, so parse returns null.
			elm = (Element)elemRoot.getElementsByTagName( "SERVICE" ).item( 0 );
			String service = ((Text)elm.getFirstChild()).getData();

			ImAlive resp = new ImAlive(service);

			return resp;

		} catch ( Exception ex ){

			System.out.println( ex );
			return null;
		}

	}


	private String service;

}
