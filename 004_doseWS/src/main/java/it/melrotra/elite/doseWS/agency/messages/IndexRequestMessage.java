/*
 * Carries the URL that another party is asked to index. createMsg places it in CDATA inside a URL
 * element, and parse rebuilds an instance from the first URL element found under the root. A
 * failure of any kind, including an absent or empty URL element, is printed and makes parse return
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

/**
 * This class represents the SMA request of another SMA
 * to be indexed on the supplied URL.
 */
public class IndexRequestMessage
	extends Message{

	static final String ID = "IndexReq";

	public IndexRequestMessage(String url){
        requestedURL = url;
    }

	public String createMsg(){

		// Wrapping the URL in CDATA keeps characters such as & in a query string literal, so they
		// need no entity escaping.
		return new StringBuffer( "<MSG id=\"" + ID + "\">" ).append(
			"<URL>").append(new StringBuffer("<![CDATA[").append(requestedURL).append("]]>").toString()).append("</URL>").append("</MSG>").toString();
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
			// The CDATA content arrives as a CDATASection, a subtype of Text, so the cast succeeds
			// and getData returns the URL text unchanged.
			String urlStr = ( ( Text )url.getFirstChild() ).getData();

			IndexRequestMessage resp = new IndexRequestMessage(urlStr);

			return resp;

		} catch ( Exception ex ){

			System.out.println( ex );
			return null;
		}
	}

	public String getRequestedURL(){
		return requestedURL;
	}

    /**
     * The field is public as well as returned by getRequestedURL, so code in any package can read
     * or replace it directly.
     */
    public String requestedURL;
}
