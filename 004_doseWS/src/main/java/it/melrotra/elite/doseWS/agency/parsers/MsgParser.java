package it.melrotra.elite.doseWS.agency.parsers;

import it.melrotra.elite.doseWS.agency.messages.Message;
import it.melrotra.elite.doseWS.agency.messages.NotUnderstood;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class MsgParser {

	/**
	 * Holds the handler classes. Iteration order is unspecified.
	 */
	private 	HashSet 	messageSet = new HashSet();

	public void register(Class messageHandler) 
	{
		messageSet.add(messageHandler);
	}
	
	public void deRegister(Class messageHandler)
	{
		if (messageSet.contains(messageHandler))
		{
			messageSet.remove(messageHandler);
		}
	}
	
	public Message routeMessage(String msg)	{
		Message message = null;
		String id = parseID(msg);
		Iterator iter = messageSet.iterator();
		while (iter.hasNext())
		{
			Class handler = (Class) iter.next();
			try
			{
				// getDeclaredMethod finds only methods declared in the handler class itself, not
				// ones inherited from Message. The lookup must succeed for every registered class,
				// not just the matching one.
				Method getID = handler.getDeclaredMethod("getID");
				// Static method, so the receiver passed to invoke is ignored and the null argument
				// array means no arguments.
				String messageID = (String)getID.invoke(handler, null);
				// Matching is case-insensitive. A null id from parseID never matches, so routing
				// then returns null.
				if (messageID.equalsIgnoreCase(id))
				{
					Method parse = handler.getDeclaredMethod("parse", new Class[] {String.class});
					// The loop continues after a match, so if two handlers share an id the result
					// depends on set order.
					message = (Message)parse.invoke(handler, msg);
				}
			}
			catch(Exception e)
			{
				// Any exception from any handler, even one that does not match, ends the loop with
				// NotUnderstood.
				System.out.println(new StringBuffer("Exception:").append(e).toString());
				
				/**
				 * @TODO forse questo non va bene perche torna un messaggio Not understood
				 *  e non ritorna null!!!!!
				 */
				return new NotUnderstood();
			}
		
		}
		// Null when no handler id matches or the matching parse returned null.
		return message;
	}

	/**
	 * This Function parses the message and extracts the attribute id, 
	 * that represents the message ID
	 * @param msg the message to parse
	 * @return The ID of the message as string, null in case of error
	 */
	private String parseID(String msg)
	{
		String id = null;
		try
		{
			DocumentBuilderFactory factory = 
				DocumentBuilderFactory.newInstance();
			// no DOCTYPE allowed, so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(msg);
			InputSource source = new InputSource(reader);
			Document synDoc = builder.parse(source);
			Element root = synDoc.getDocumentElement();
			id = root.getAttribute("id");
			return id;
		}
		catch (Exception e)
		{
			return null;
		}				
	}
}
