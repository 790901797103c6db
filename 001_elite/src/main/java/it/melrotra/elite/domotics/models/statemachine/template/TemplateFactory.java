/*
 * Builds a map from device type to SCXMLDeviceTemplate by walking a directory tree and parsing
 * every .xml or .scxml file it finds. The directory constructor loads at once. The no-argument
 * constructor leaves the map empty, so isReady reports false. Lookups go straight to the map by
 * exact device type.
 */
package it.melrotra.elite.domotics.models.statemachine.template;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This Factory is aimed to read the template directory and to instantiate all the SCXMLDeviceTemplate
 * in a hash map.
 * If you want to create an SCXML model of your house, starting from the DogOnt ontology file, you want
 * to create a TemplateFactory on the templates directory and let it load the templates.
 * Templates are maintained in a HashMap with their device types as key values.
 * When you need the template of a particular device, just ask the factory a template of that type with
 * the getTemplate(String deviceType) method.
 * 
 *
 */

public class TemplateFactory 
{
	//the templates map (key=deviceType, value=template)
	private Map<String,SCXMLDeviceTemplate> templates;
	//the model directory
	private String templateDir;
	
	/**
	 * Constructor, instantiate an empty Factory
	 */
	public TemplateFactory ()
	{
		templates = new HashMap<String,SCXMLDeviceTemplate>();
	}
	
	public TemplateFactory (String templateDir)
	{
		templates = new HashMap<String,SCXMLDeviceTemplate>();
		this.templateDir = templateDir;
		// Loading runs inside the constructor, so the factory is complete when it returns; parse
		// failures only print a stack trace and never reach the caller.
		loadTemplates(this.templateDir);
	}
	
	/**
	 * Returns the templates (key=deviceType, value=template) map
	 * @return Map<String, SCXMLDeviceTemplate>
	 */
	public Map<String, SCXMLDeviceTemplate> getTemplates() 
	{
		return templates;
	}
	
	/**
	 * Returns true if the factory contains at least one template
	 * @return boolean
	 */
	public boolean isReady()
	{
		return !templates.isEmpty();
	}
	
	/**
	 * Returns an SCXMLDeviceTemplate of the specified deviceType, null if no template for that type is available
	 * @param deviceType the DogOnt device type
	 * @return SCXMLDeviceTemplate
	 */
	public SCXMLDeviceTemplate getTemplate(String deviceType)
	{
		// Keys match case-sensitively: a template declared with "@device=SimpleLamp" is found by
		// "SimpleLamp" but not by "simplelamp".
		return this.templates.get(deviceType);
	}
	
	// loads all the SCXMLDeviceTemplate from the specified directory
	private void loadTemplates(String dir) 
	{
		File f = new File (dir);
		loadTemplates (f);

	}
	
	// loads recursively all the templates from the given directory
	private void loadTemplates(File dir)
	{
		// A missing directory is ignored, and the map stays as it was.
		if (dir.exists())
		{
			File[] allFiles = dir.listFiles();
			
			for (File cFile:allFiles)
			{
				if (cFile.isDirectory())
					loadTemplates(cFile);
				else
				{
					if (cFile.getName().endsWith(".xml") || cFile.getName().endsWith(".scxml"))
					{
						try
						{
							SCXMLDeviceTemplate template = SCXMLDeviceTemplate.parse(cFile);
							// Two files with the same device type overwrite each other. The one
							// listed later by listFiles wins, and File does not specify that
							// order.
							templates.put(template.getDeviceType(),template);
						}
						catch (Exception e)
						{
							// A file that fails to parse is skipped, and loading continues with
							// the next one.
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
