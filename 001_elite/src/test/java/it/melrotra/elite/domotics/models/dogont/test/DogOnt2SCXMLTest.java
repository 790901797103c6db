/*
 * Converts the shipped simpleRoom instance with the shipped templates (Jena rule reasoner) and
 * checks the devices, the connectors and the events left exposed; a device whose class is declared
 * in the house itself; and the usage text.
 */
package it.melrotra.elite.domotics.models.dogont.test;

import it.melrotra.elite.domotics.models.dogont.DogOnt2SCXML;
import it.melrotra.elite.domotics.models.statemachine.ParallelStateMachine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import junit.framework.TestCase;

public class DogOnt2SCXMLTest extends TestCase
{
	public void testShippedRoomGivesDevicesAndConnectors() throws Exception
	{
		ParallelStateMachine machine = new DogOnt2SCXML("ontologies/DOGHouseModel.owl",
				"ontologies/simpleRoom.owl", "machineTemplates", false).getOntologyMachineFull();

		assertEquals(new HashSet<String>(Arrays.asList("lamp1", "lamp2", "switch1", "button1", "button2",
				"shutteractuator1", "switch1_lamp1", "button1_lamp2", "button2_shutteractuator1")), machine.getIds());
		// the connected events (switch1_on/off, lamp1_on/off, button*_pressed, lamp2_toggle,
		// shutteractuator1_up) are hidden
		assertEquals(new HashSet<String>(Arrays.asList("switch1_toggle", "lamp1_toggle", "button1_push", "lamp2_on",
				"lamp2_off", "button2_push", "shutteractuator1_down", "shutteractuator1_stop")),
				machine.getIncomingEvents().keySet());
		assertTrue(machine.getOutgoingEvents().isEmpty());
	}

	public void testCustomSubclassGetsTemplateOfItsDogOntClass() throws Exception
	{
		// lamp3 is a DeskLamp, a SimpleLamp declared in the house's own namespace
		File room = new File("target/house", "simpleRoom.owl");
		room.getParentFile().mkdirs();
		Files.write(room.toPath(), new String(Files.readAllBytes(Paths.get("ontologies/simpleRoom.owl")), "UTF-8")
				.replace("</rdf:RDF>", "<owl:Class rdf:ID=\"DeskLamp\"><rdfs:subClassOf xmlns:rdfs="
						+ "\"http://www.w3.org/2000/01/rdf-schema#\" rdf:resource=\"http://elite.melrotra.it/"
						+ "ontologies/DOGHouseModel.owl#SimpleLamp\"/></owl:Class>"
						+ "<rdf:Description rdf:ID=\"lamp3\"><rdf:type rdf:resource=\"#DeskLamp\"/></rdf:Description></rdf:RDF>")
				.getBytes("UTF-8"));
		ParallelStateMachine machine = new DogOnt2SCXML("ontologies/DOGHouseModel.owl", room.getPath(),
				"machineTemplates", false).getOntologyMachineFull();

		assertTrue(machine.getIds().contains("lamp3"));
		assertEquals("lamp3", machine.getIncomingEvents().get("lamp3_toggle"));
	}

	public void testMissingOptionPrintsUsage() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try
		{
			DogOnt2SCXML.main(new String[] { "-o", "ontologies/DOGHouseModel.owl", "-t", "machineTemplates" });
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(out.toString().startsWith("Usage: DogOnt2SCXML -o file -i file"));
	}
}
