/*
 * Carries a SYNSETS fragment as raw XML text. createMsg puts the stored content, unescaped, inside
 * an MSG element with id synResp after an XML declaration, so the content must already be
 * well-formed markup. parse does the reverse: it takes the first SYNSETS element anywhere under
 * the root and serializes it back to text, without a declaration, as the new content. A message
 * built from a parse result therefore writes out the same SYNSETS element inside a fresh MSG
 * wrapper.
 */
package it.melrotra.elite.doseWS.agency.messages;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SynsetResponseMessage extends Message {
	
	static final String ID = "synResp";
	private String content;
	/**
	 * Constructor
	 */
	public SynsetResponseMessage(String content) 
	{
		this.content = content;
	}

	public String createMsg()
	{
		StringBuffer msg = 
			new StringBuffer("<?xml version=\"1.0\"?><MSG id=\"").
			append(this.ID).append("\">");
		// Content is appended as markup, not as text, so escape is not applied here.
		msg.append(content);
		msg.append("</MSG>");
		return msg.toString();	
	}
	
	public static String getID()
	{
		return ID;
	}
	
	public static Message parse(String msg)
	{
		try
		{
			DocumentBuilderFactory factory = 
				DocumentBuilderFactory.newInstance();
			// no DOCTYPE allowed, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(msg);
			InputSource source = new InputSource(reader);
			Document doc = builder.parse(source); 
			Element elemRoot = doc.getDocumentElement();
			Element elem = 
				(Element)elemRoot.getElementsByTagName("SYNSETS").item(0);
			// A document without any SYNSETS element gives null, the same result as a parse error.
			if (elem == null)
			{
				return null;
			}
			// serialize the SYNSETS element back to xml text
			StringWriter writer = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Without this the content would begin with its own XML declaration, and createMsg
			// could not nest it after the one it writes.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(elem), new StreamResult(writer));
			String content = writer.toString();

			SynsetResponseMessage resp = 		
				new SynsetResponseMessage(content);
			return resp;
		}
		catch (Exception ex)
		{
			System.out.println(ex);
			return null;
		}
	}
	
	public String getContent() {
		return content;
	}

}
