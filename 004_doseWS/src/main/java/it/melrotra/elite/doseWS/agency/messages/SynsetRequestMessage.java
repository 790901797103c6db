package it.melrotra.elite.doseWS.agency.messages;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class SynsetRequestMessage extends Message {

	private String lang;
	private static final String ID = "synsetRequest";

	public SynsetRequestMessage(String lang) {
		super();
		this.lang = lang;
	}

	public String createMsg()
	{
		// Produces an empty MSG element carrying only the id and lang attributes.
		return new String(new StringBuffer("<MSG id=\"").append(this.ID).
				append("\" lang=\"").append(lang).append("\" />").toString());
	}
	/**
	 * @param msg The Xml representation of the message
	 * @return An instance of the correspondent message
	 */
	public static Message parse( String msg)
	{
		SynsetRequestMessage synReqMsg = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no DOCTYPE allowed, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();		
			StringReader reader = new StringReader(msg);
			InputSource source = new InputSource(reader);			
			Document synDoc = builder.parse(source);
			Element root = synDoc.getDocumentElement();
			// Only lang is read. The root id is not checked here, because routing by id happens in
			// MsgParser. An absent lang does not fail the parse.
			String lang = root.getAttribute("lang");
			synReqMsg = new SynsetRequestMessage(lang);
			return synReqMsg;
		}
		catch (Exception e)
		{
			// Malformed input returns null without printing anything, unlike the other messages.
			return null;			
		}				
	}
	/**
	 * @return The ID of the Message. Used to correctly route
	 * the messages
	 */
	public static String getID()
	{
		return ID;
	}
	
	public String lang() 
	{
		return lang;
	}
}
