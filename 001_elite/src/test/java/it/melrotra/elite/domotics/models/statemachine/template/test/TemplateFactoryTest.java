/*
 * JUnit 3 tests that build a TemplateFactory over ./machineTemplates and check loading and lookup.
 * Each test constructs its own factory, so the directory is walked and parsed once per test.
 */
package it.melrotra.elite.domotics.models.statemachine.template.test;

import it.melrotra.elite.domotics.models.statemachine.template.SCXMLDeviceTemplate;
import it.melrotra.elite.domotics.models.statemachine.template.TemplateFactory;

import java.util.Map;

import junit.framework.TestCase;

public class TemplateFactoryTest extends TestCase 
{

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.template.TemplateFactory#TemplateFactory(java.lang.String)}.
	 */
	public void testTemplateFactoryString() 
	{
		TemplateFactory tf = new TemplateFactory("./machineTemplates");
		// A constructor result is never null, so this only checks that construction did not throw.
		assertNotNull(tf);
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.template.TemplateFactory#isReady()}.
	 */
	public void testTemplateFactoryIsReady() 
	{
		TemplateFactory tf = new TemplateFactory("./machineTemplates");
		// Passes only if at least one file under the directory parsed successfully.
		assertTrue(tf.isReady());
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.template.TemplateFactory#getTemplates()}.
	 */
	public void testTemplateFactoryGetTemplates() 
	{
		TemplateFactory tf = new TemplateFactory("./machineTemplates");
		
		Map<String,SCXMLDeviceTemplate> templates = tf.getTemplates();
		
		// Prints each template's type and text without asserting anything; it fails only if
		// loading or access throws.
		for (SCXMLDeviceTemplate template:templates.values())
		{
			System.out.println("------------");
			System.out.println("Device: " + template.getDeviceType());
			System.out.println("SCXML:\n" + template.getRawSCXML());
		}
	}

	/**
	 * Test method for {@link it.melrotra.elite.domotics.models.statemachine.template.TemplateFactory#getTemplate(java.lang.String)}.
	 */
	public void testTemplateFactoryGetTemplate() 
	{
		TemplateFactory tf = new TemplateFactory("./machineTemplates");
		
		// Lookups are case-sensitive, so each of these needs a loaded template whose @device value
		// is exactly this string.
		SCXMLDeviceTemplate template = tf.getTemplate("Button");
		SCXMLDeviceTemplate template1 = tf.getTemplate("Switch");
		SCXMLDeviceTemplate template2 = tf.getTemplate("SimpleLamp");
		SCXMLDeviceTemplate template3 = tf.getTemplate("ShutterActuator");
		
		assertNotNull(template);
		assertNotNull(template1);
		assertNotNull(template2);
		assertNotNull(template3);
		try
		{
			// Each call substitutes the given id for "&id;" and prints the instance's SCXML spec;
			// any failure is reported as one combined error.
			System.out.println(template.getSCXMLDeviceInstance("Button1").getSCXMLSpecString());
			System.out.println(template1.getSCXMLDeviceInstance("Switch1").getSCXMLSpecString());
			System.out.println(template2.getSCXMLDeviceInstance("Lamp1").getSCXMLSpecString());
			System.out.println(template3.getSCXMLDeviceInstance("Shutter1").getSCXMLSpecString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			fail("Error while retrieveing the device instance from the template");
		}
	}
}
