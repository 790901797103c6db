/*
 * Holds one device template: the whole file text plus the device type read from its first
 * "@device=" marker. The static parse methods build it from a File or a BufferedReader.
 * getSCXMLDeviceInstance then turns the stored text into a device-specific SCXMLDeviceInstance by
 * filling in the &id; placeholders. Neither field is changed after construction.
 */
package it.melrotra.elite.domotics.models.statemachine.template;

import it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance;
import it.melrotra.elite.domotics.models.statemachine.template.exceptions.SCXMLParseTemplateException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * This class represents a SCXML Template retrieved from a valid device template XML file.
 * It keeps the device type and the raw SCXML string unparsed.
 * 
 *
 */

public class SCXMLDeviceTemplate 
{
	// the unparsed SCXML string containing the state-machine abstraction of the device
	private String 	rawSCXML;
	// the DogOnt's device type, e.g. lamp, button, thermometer (case sensitive)
	private String	deviceType;
	
	// -----------------------------------------------------
	// PUBLIC INTERFACE
	// -----------------------------------------------------
	
	/**
	 * Parse a file containing an SCXML Template and extracts from it a SCXMLDeviceTemplate
	 * @param file a File containing a valid SCXML Template
	 * @return an SCXMLDeviceTemplate
	 * @throws SCXMLParseTemplateException
	 * @throws IOException if the file cannot be opened or closed
	 */
	public static SCXMLDeviceTemplate parse (File file) throws SCXMLParseTemplateException, IOException
	{
		FileReader fRead = new FileReader(file);
		BufferedReader bfRead = new BufferedReader(fRead);
		
		try
		{
			return SCXMLDeviceTemplate.parse(bfRead);
		}
		finally
		{
			bfRead.close();
		}
	}
	
	/**
	 * Parse a buffered reader containing an SCXML Template and extracts from it a SCXMLDeviceTemplate
	 * @param bfRead a BufferedReader containing a valid SCXML Template
	 * @return an SCXMLDeviceTemplate
	 * @throws SCXMLParseTemplateException
	 */

	public static SCXMLDeviceTemplate parse (BufferedReader bfRead) throws SCXMLParseTemplateException
	{
		SCXMLDeviceTemplate template = null;		
		
		try
		{

			// Lines are rejoined with "\n", so the stored text always ends with a newline and
			// "\r\n" line endings become "\n".
			StringBuffer bTemplateString = new StringBuffer();
			String line = new String();
			String rawSCXML 	= null;

		    while ((line = bfRead.readLine()) != null) 
			{
				bTemplateString.append(line);
				bTemplateString.append("\n");
			}

			rawSCXML = bTemplateString.toString();
		
		    //retrieve the device name
			Pattern variablePattern = Pattern.compile("\\@device=\\w*");
			Matcher match = variablePattern.matcher(rawSCXML);
			String deviceName = "";
			
			// if we find a match
			if (match.find())
			{
				// the name is comprised between the = and the end of the match
				deviceName = rawSCXML.substring(match.start() + "@device=".length(),match.end());
			}
			
			// A marker with nothing after it, such as "@device= ", leaves the name empty and fails
			// the parse.
			if (!deviceName.isEmpty() && !rawSCXML.isEmpty())
			{
				template = new SCXMLDeviceTemplate(deviceName,rawSCXML);
			}
			else
			{
				throw new SCXMLParseTemplateException(new Throwable("Either the device name or the scxml template is empty"));
			}
				
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// the empty-name exception above hands on its text; any other error becomes the cause
			throw new SCXMLParseTemplateException(e instanceof SCXMLParseTemplateException ? e.getCause() : e);
		}
		
		return template;
	}

	/**
	 * Return the DogOnt's device type of this template
	 * @return
	 */
	public String getDeviceType() 
	{
		return deviceType;
	}
	
	/**
	 * Returns the raw SCXML string of this template
	 * @return
	 */

	public String getRawSCXML()
	{
		return rawSCXML;
	}
	
	/**
	 * Returns an SCXMLDeviceInstance based on this template, devId will contain the Id of the current
	 * device. If any error occurs an exception is thrown.
	 * @param devId
	 * @return
	 * @throws Exception
	 */
	
	public SCXMLDeviceInstance getSCXMLDeviceInstance (String devId) throws Exception
	{
		SCXMLDeviceInstance dev = null;
		
		// substitute every occurrence of the placeholder &id; with the current name_
		String newRawSCXML = rawSCXML.replace("&id;",devId+"_");
		
		// remove the DOCTYPE definition
		newRawSCXML = newRawSCXML.replace("<!DOCTYPE scxml SYSTEM \"template.dtd\">", "");
		
		// Any exception from the SCXMLDeviceInstance constructor propagates to the caller.
		dev = new SCXMLDeviceInstance(devId,deviceType,newRawSCXML);
		
		return dev;
	}

	/**
	 * Takes the type first and the raw text second; parse passes the extracted name as the type.
	 */
	public SCXMLDeviceTemplate (String deviceType, String rawSCXML)
	{
		this.rawSCXML = rawSCXML;
		this.deviceType = deviceType;
	}
}
