/*
 * JUnit 3 tests that parse ./machineTemplates/ShutterActuator.xml, resolved against the working
 * directory, and check its raw text, device type and derived instance. Each test parses the file
 * itself. Any parse exception, not only a missing file, fails with "Test file not found".
 */
package it.melrotra.elite.domotics.models.statemachine.template.test;

import it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance;
import it.melrotra.elite.domotics.models.statemachine.template.SCXMLDeviceTemplate;

import java.io.File;

import junit.framework.TestCase;

public class SCXMLDeviceTemplateTest extends TestCase 
{

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.template.SCXMLDeviceTemplate#getRawSCXML()}.
	 */
	public void testGetRawSCXML() 
	{
		SCXMLDeviceTemplate template = null;
		
		try
		{
			template = SCXMLDeviceTemplate.parse(new File("./machineTemplates/ShutterActuator.xml"));
		}
		catch (Exception e)
		{
			fail("Test file not found");
		}
		
		String scxml = template.getRawSCXML();
		assertTrue(!scxml.isEmpty());
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.template.SCXMLDeviceTemplate#parse(java.io.File)}.
	 */
	public void testParse() 
	{
		SCXMLDeviceTemplate template = null;
		
		try
		{
			template = SCXMLDeviceTemplate.parse(new File("./machineTemplates/ShutterActuator.xml"));
		}
		catch (Exception e)
		{
			fail("Test file not found");
		}

		assertNotNull(template);
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.template.SCXMLDeviceTemplate#getDeviceType()}.
	 */
	public void testGetDeviceName() 
	{
		SCXMLDeviceTemplate template = null;
		
		try
		{
			template = SCXMLDeviceTemplate.parse(new File("./machineTemplates/ShutterActuator.xml"));
		}
		catch (Exception e)
		{
			fail("Test file not found");
		}

		// parse keeps the captured name's case, as TemplateFactory's lookups by DogOnt class name need.
		assertEquals(template.getDeviceType(),"ShutterActuator");
	}
	
	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.template.SCXMLDeviceTemplate#getSCXMLDeviceInstance(java.lang.String)}.
	 */
	public void testGetSCXMLDeviceInstance() 
	{
		SCXMLDeviceTemplate template = null;
		SCXMLDeviceInstance inst 	 = null;
		
		try
		{
			template = SCXMLDeviceTemplate.parse(new File("./machineTemplates/ShutterActuator.xml"));
		}
		catch (Exception e)
		{
			fail("Test file not found");
		}

		try
		{
			// Every "&id;" in the template becomes "Shutter1_" before the instance is built.
			inst = template.getSCXMLDeviceInstance("Shutter1");
		}
		catch (Exception e)
		{
			fail(e.getMessage());
		}
		
		assertNotNull(inst);
	}
}
