/*
 * Carries one URL, the one a report is asked for. createMsg wraps it in CDATA inside a URL
 * element, and parse reads it back into a new instance whose getCompletedURL returns it. Any parse
 * error is printed and gives null.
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
 * This class represents the SMA request of another SMA
 * to provide a report on a specified URL.
 */

public class IndexReportMessage
	extends Message {

	static final String ID = "IndexReport";

	public IndexReportMessage(String url){
		this.url = url;
	}

	public String createMsg(){
		// Inside CDATA, characters such as & and ? need no escaping, so a query like a=1&b=2 is
		// written unchanged.
		return new StringBuffer( "<MSG id=\"" + ID + "\">" ).append(
				"<URL>").append(new StringBuffer("<![CDATA[").append(url).append("]]>").toString()).append("</URL>").append("</MSG>").toString();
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

			 Element url = (Element)elemRoot.getElementsByTagName( "URL" ).item( 0 );
			 // With the default factory the CDATA section stays a CDATASection node, which is a
			 // subtype of Text, so the cast holds and getData returns the URL exactly as written.
			 String urlStr = ((Text)url.getFirstChild()).getData();

			 IndexReportMessage resp = new IndexReportMessage(urlStr);

			 return resp;

		} catch ( Exception ex ){

			System.out.println( ex );
			return null;
		}
	}

	public String getCompletedURL(){
		return url;
	}

	String url;

}
