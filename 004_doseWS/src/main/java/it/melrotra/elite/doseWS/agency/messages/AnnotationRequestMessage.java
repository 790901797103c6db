package it.melrotra.elite.doseWS.agency.messages;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * This class represents the SMA request for a SemaCat annotation.
 */
public class AnnotationRequestMessage
	extends Message {

	static final String ID = "AnnoReq";

	public AnnotationRequestMessage(String text, String lang, String url){
		this.text = text;
		this.language = lang;
		this.url = url;
	}

	public String createMsg(){
		// The URL sits in CDATA so characters like & in a query string need no escaping; the
		// language becomes the lang attribute of TEXT. Language and text are escaped.
		return new StringBuffer( "<MSG id=\"" + ID + "\">" ).
		    	append( "<URL>" ).append(new StringBuffer("<![CDATA[").append(url).append("]]>").toString()).append("</URL>").
				append(new StringBuffer("<TEXT lang=\"").append(escape(language)).append("\">").toString()).
					append(escape(text)).
				append("</TEXT>").
			append("</MSG>").toString();
	}

   	public static String getID(){
		return ID;
	}


	/**
	 * Returns null, after printing the exception, if TEXT or URL is missing or empty, or the first
	 * child of either is not a text node.
	 */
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

			elm = (Element)elemRoot.getElementsByTagName( "TEXT" ).item( 0 );
			String lang = elm.getAttribute("lang");
			String text = ((Text)elm.getFirstChild()).getData();

			elm = (Element)elemRoot.getElementsByTagName( "URL" ).item( 0 );
			// The CDATA section parses as a CDATASection, which is a Text, so this cast holds.
			String url = ((Text)elm.getFirstChild()).getData();


			AnnotationRequestMessage resp = new AnnotationRequestMessage(text,lang, url);

			return resp;

		} catch ( Exception ex ){

			System.out.println( ex );
			return null;
		}

	}

	public String getLanguage(){
		return language;
	}

	public String getText(){
		return text;
	}

   	public String getURL(){
		return url;
	}


	String text;
	String language;
	String url;
}
