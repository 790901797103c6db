package it.melrotra.elite.doseWS.agency.messages;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * This class represents a log entry reported by a remote agent,
 * together with the agent name and its location.
 */

public class RemoteLoggingMessage extends Message {

	private String log, agent, location;
	//constants for defining the ID of the message
	final static String ID = "RemoteLog";

	
	/**
	 * Constructor
	 * @param myAgentName The name of the agent who has reported the log
	 * @param location The location of the agent who has reported the log
	 * @param log The text of the log
	 */
	public RemoteLoggingMessage(String myAgentName, String location, String log)
	{
		this.log = log;
		this.agent = myAgentName;
		this.location = location;
	}

	public String createMsg()
	{
		// The log is wrapped in CDATA so characters such as < and & need no escaping; a ]]> in it
		// ends one section and starts the next. Agent and location are escaped.
		return new StringBuffer("<MSG id=\"" + this.ID + "\">").
		append("<AGENT location=\"" + escape(location) + "\">").append(escape(agent)).append("</AGENT>").
		append("<LOG>").append("<![CDATA[").append(String.valueOf(log).replace("]]>", "]]]]><![CDATA[>")).append("]]>").append("</LOG>").
		append("</MSG>").toString();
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
			Element elm, elemRoot = doc.getDocumentElement();
			// Only the first AGENT and LOG elements are read. A missing element or an AGENT without
			// a text child throws, and the catch returns null.
			elm = (Element)elemRoot.getElementsByTagName("AGENT").item(0);
			String agentName = ((Text) elm.getFirstChild()).getData();
			String location = elm.getAttribute("location");
			elm = (Element)elemRoot.getElementsByTagName("LOG").item(0);
			// The text of all the CDATA sections together.
			String log = elm.getTextContent();
			RemoteLoggingMessage resp = 		
				new RemoteLoggingMessage(agentName, location, log);
			return resp;
		}
		catch (Exception ex)
		{
			// Any failure is printed and turned into null. Callers must check for null.
			System.out.println(ex);
			return null;
		}
	}
	
	public String getLog() {
		return log;
	}

	public String getAgent() {
		return agent;
	}

	public String getLocation() {
		return location;
	}

}
