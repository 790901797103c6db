/*
 * Loads a domain ontology and an instance ontology into one Jena model, reasoned either by Jena's
 * micro rule reasoner or by Pellet, and turns the devices found in it into SCXML state machines.
 * The constructor builds the reasoned model and the template factory once, and every later query
 * reads that shared model. getOntologyMachinePlain runs a SPARQL query for every Controllable
 * individual, resolves each one's most specific class, and asks the template factory for a
 * per-device machine. getOntologyMachineFull adds connector machines derived from notifications of
 * one device that generate commands on another. main maps command-line options onto this flow and
 * can write the resulting SCXML to a file.
 */
package it.melrotra.elite.domotics.models.dogont;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import it.melrotra.elite.domotics.models.statemachine.ParallelStateMachine;
import it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceConnector;
import it.melrotra.elite.domotics.models.statemachine.SCXMLDeviceInstance;
import it.melrotra.elite.domotics.models.statemachine.template.SCXMLDeviceTemplate;
import it.melrotra.elite.domotics.models.statemachine.template.TemplateFactory;
import it.melrotra.elite.utilities.cmd.Options;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.mindswap.pellet.jena.PelletReasonerFactory;

public class DogOnt2SCXML
{
	
	// some useful constants
	static final String DOGONTNS = "http://elite.melrotra.it/ontologies/DOGHouseModel.owl#";
	/**
	 * Device individuals are looked up as simpleRoom:<localName> in getMostSpecificClass, so their
	 * classes are only found when they live in this namespace; it also names the generated
	 * parallel machine.
	 */
	static final String SIMPLEROOMNS = "http://elite.melrotra.it/ontologies/simpleRoom.owl#";
	static final String DOGONT = "PREFIX dogont:<" + DOGONTNS + ">";
	static final String SIMPLEROOM = "PREFIX simpleRoom:<" + SIMPLEROOMNS + ">";
	static final String RDFS = "PREFIX rdfs:<http://www.w3.org/2000/01/rdf-schema#>";
	static final String RDF = "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>";
	static final String OWL = "PREFIX owl:<http://www.w3.org/2002/07/owl#>";
	static final String XSD = "PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>";
	static final String ARQ = "PREFIX list:<http://jena.hpl.hp.com/ARQ/list#>";
	/**
	 * The prolog ends with a newline, but some queries append SELECT directly to it, which still
	 * parses because the prefixes end with '>'.
	 */
	static final String QUERY_PROLOG = DOGONT + "\n" + SIMPLEROOM + "\n" + RDFS
			+ "\n" + RDF + "\n" + OWL + "\n" + XSD + "\n" + ARQ + "\n";

	// the dogont ontology and instances (reasoned)
	private OntModel dogont;
	

	// the template factory
	private TemplateFactory tFactory;
	
	// the logger
	private Logger logger;

	/**
	 * Constructor
	 * 
	 * @param dogOnt
	 *            the dogont generic ontology
	 * @param dogOntInstance
	 *            the dogont instance ontology
	 * @param templateDir
	 *            the scxml template directory
	 * @param pellet 
	 * 			enables the pellet reasoner at instance level
	 * 
	 * @throws IOException
	 *             in case any of the described files are not found
	 */
	public DogOnt2SCXML(String dogOnt, String dogOntInstance,
			String templateDir,boolean pellet) throws IOException
	{
		// initialize the logger
		this.logger = Logger.getLogger("it.melrotra.elite.domotics.models.dogont");

		// check for the existence of the files
		File dogOntFile = new File(dogOnt);
		File dogOntInstanceFile = new File(dogOntInstance);
		File templateDirF = new File(templateDir);

		// All three paths must exist before anything is loaded; if any is missing, a
		// FileNotFoundException without a message is thrown and no model or template is built.
		if (!(dogOntFile.exists() && templateDirF.exists() && dogOntInstanceFile
				.exists()))
			throw new FileNotFoundException();

		// load the ontologies and apply closure
		long eTime = System.currentTimeMillis();
		// Ontology loading is timed separately from template loading so the log shows the two
		// costs apart.
		this.dogont = this.loadOntology(dogOntFile, dogOntInstanceFile,pellet);
		eTime = System.currentTimeMillis() - eTime;

		this.logger.info("Loaded DogOnt and DogOnt instances...");
		this.logger.info("Elapsed time - ontologies: " + eTime + "ms");

		// load the templates
		eTime = System.currentTimeMillis();
		// The template factory is built from the same directory that was checked for existence
		// above.
		this.tFactory = new TemplateFactory(templateDir);
		eTime = System.currentTimeMillis() - eTime;

		this.logger.info("Loaded templates: " + this.tFactory.getTemplates().keySet());
		this.logger.info("Elapsed time - templates: " + eTime + "ms");

		
		// This is the first query run against the reasoned model, and its elapsed time is logged
		// as the closure time.
		eTime = System.currentTimeMillis();
		this.logger.info("Instance count: " + this.countInstances());
		eTime = System.currentTimeMillis() - eTime;
		this.logger.info("Elapsed time - closure: " + eTime + "ms");
	}

	/**
	 * Gets the ontology machines
	 * 
	 * @return the parallel machine holding one machine per device
	 */
	public ParallelStateMachine getOntologyMachinePlain()
	{
		// get all the devices in the model
		long eTime = System.currentTimeMillis();
		// Devices are keyed by local name, so two individuals with the same local name in
		// different namespaces collapse into one entry.
		Map<String, String> devices = getAllDevices();

		// create an empty ontology machine
		ParallelStateMachine plain = new ParallelStateMachine(SIMPLEROOMNS);

		String devType = null;
		SCXMLDeviceTemplate template = null;
		SCXMLDeviceInstance instance = null;

		// generate the instances
		for (String devName : devices.keySet())
		{
			devType = devices.get(devName);
			// The template is chosen by the local name of the device's most specific class, as
			// computed in getAllDevices.
			template = this.tFactory.getTemplate(devType);

			// Any exception thrown while building the instance is logged and that device is
			// skipped, so one bad device does not stop the others from being added.
			try
			{
				instance = template.getSCXMLDeviceInstance(devName);
			}
			catch (Exception e)
			{
				this.logger.error(e.getMessage());
				continue;
			}

			if (instance != null)
				plain.addMachine(instance, true);
		}
		
		// This gross time covers the device query, the per-device class queries and the template
		// instantiation.
		eTime = System.currentTimeMillis() - eTime;

		this.logger.info("Elapsed time - plain machine - gross: " + eTime + "ms");
		this.logger.debug("Machine:\n" + plain.getSCXML());
		
		return plain;

	}

	/**
	 * Gets the ontology machines
	 * 
	 * @return the device machines together with their connectors
	 */
	public ParallelStateMachine getOntologyMachineFull()
	{
		// get all the devices in the model
		long eTime = System.currentTimeMillis();
		// The full machine starts as the plain device machine, and connectors are then added to
		// that same object.
		ParallelStateMachine full = this.getOntologyMachinePlain();
		this.logger.info("Plain device machines:" +  full.getIds().size());
	
		
		Set<SCXMLDeviceConnector> conns = this.getConnectors();
		this.logger.info("Connector machines:" + conns.size());
		for(SCXMLDeviceConnector conn:conns)
		{
			this.logger.debug("Connector:\n" + conn.getSCXMLSpecString());
			full.addConnector(conn,false,true);
		}
		
		eTime = System.currentTimeMillis() - eTime;

		this.logger.info("Elapsed time - full machine: " + eTime + "ms");
		this.logger.debug("Full Machine:\n" + full.getSCXML());
		
		this.logger.info("Total machines:" +  full.getIds().size());
		return full;

	}

	// gets a model instance count
	private int countInstances()
	{

		// This runs the same query as getAllDevices; the rows are only counted, not read.
		String allControllables = QUERY_PROLOG + "\n" + "SELECT DISTINCT ?x "
				+ "WHERE\n" + "{?x a dogont:Controllable}"
				+ " ORDER BY ?x";
		
		ResultSet queryResults = this.execQuery(dogont, allControllables);

		int count = 0;
		
		// A result set can be read only once, so each row is consumed just to advance the count.
		while (queryResults.hasNext())
		{
			count += 1;
			queryResults.next();
		}
	
		return count;
	}

	// gets all the devices defined in the p&p Model
	// labels and classes are returned as a map
	private Map<String, String> getAllDevices()
	{
		Map<String, String> devMap = new HashMap<String, String>();

		String allControllables = QUERY_PROLOG + "\n" + "SELECT DISTINCT ?x "
				+ "WHERE\n" + "{?x a dogont:Controllable}"
				+ " ORDER BY ?x";
		
		ResultSet queryResults = this.execQuery(dogont, allControllables);
		QuerySolution cSolution = null;

		long eTime = System.currentTimeMillis();
		// The first flag restarts the timer when the first row arrives, so the net time excludes
		// the wait before the first result.
		boolean first = true;

		while (queryResults.hasNext())
		{
			cSolution = queryResults.nextSolution();
			
			if(first)
			{
				eTime = System.currentTimeMillis();
				first = false;
			}
			String devName = cSolution.getResource("x").getLocalName();
			// Each device triggers one extra SPARQL query to find its classes, so this loop costs
			// one query per device.
			String devClass = this.getMostSpecificClass(devName);
			this.logger.debug("Extracted device: " + devName + "[" + devClass + "]");
			devMap.put(devName,devClass);
		}

		eTime = System.currentTimeMillis() - eTime;

		this.logger.info("Elapsed time - plain machine - net: " + eTime + "ms");

		return devMap;

	}
	

	// gets all the connectors defined in the p&p model
	private Set<SCXMLDeviceConnector> getConnectors()
	{
		// Connectors are keyed by source device only, so a device driving several targets gets a
		// single connector that holds all of its connections.
		Map<String,SCXMLDeviceConnector> connectors = new HashMap<String,SCXMLDeviceConnector>();
		// Matches a source x that controls y, where a notification of x with value v generates a
		// command c that a functionality of y accepts. The command's class must be a void,
		// non-parametric command carrying a hasValue restriction whose realCommandName gives cv.
		String connectorsQuery = QUERY_PROLOG
				+ "SELECT DISTINCT ?x ?y ?v ?cv ?class "
				+ "WHERE{"
				+ "?x a dogont:Controllable ."
				+ "?y a dogont:Controllable ."
				+ "?x dogont:controlledObject ?y ."
				+ "?x dogont:hasFunctionality ?f ."
				+ "?f dogont:hasNotification ?n ."
				+ "?n dogont:notificationValue ?v ."
				+ "?n dogont:generateCommand ?c ."
				+ "?y dogont:hasFunctionality ?f2 ."
				+ "?f2 dogont:hasCommand ?c ."
				+ "?c rdf:type ?class ."
				+ "?class rdfs:subClassOf dogont:VoidCommand ."
				+ "?class rdfs:subClassOf dogont:NonParametricCommand ."
				+ "?class rdfs:subClassOf " + "[rdf:type owl:Restriction;"
				+ "owl:onProperty dogont:realCommandName;"
				+ "owl:hasValue ?cv]}";
		
		ResultSet allConnectorDeclarations = this.execQuery(dogont,
				connectorsQuery);

		String cDevTarget = null;
		String cDevSource = null;
		String cInEvent = null;
		String cOutEvent = null;

		QuerySolution cSolution = null;
		
		SCXMLDeviceConnector devConn = null;
	
		// unknown connectors add them to the machine so that it is always
		// generated
		while (allConnectorDeclarations.hasNext())
		{
			cSolution = allConnectorDeclarations.nextSolution();

			// Both v and cv must be literals, and x and y must be resources, or the typed getters
			// fail for that row.
			cDevSource = cSolution.getResource("x").getLocalName();
			cInEvent = cSolution.getLiteral("v").getString();
			
			cDevTarget = cSolution.getResource("y").getLocalName();
			// Events are built as device_value with the value lowercased, as the device machines
			// name them, so source Switch1 with notification On becomes Switch1_on, and target
			// Lamp1 with command name TurnOn becomes Lamp1_turnon.
			cOutEvent = cSolution.getLiteral("cv").getString();

			// instantiate a connector for the source device if it is not present in the map
			devConn = connectors.get(cDevSource);
			if(devConn == null)
			{
				// The connector's name uses the first target seen for this source, for example
				// Switch1_Lamp1 (not lowercased), even when later rows add targets such as Lamp2.
				devConn = new SCXMLDeviceConnector(cDevSource + "_" + cDevTarget);
				connectors.put(cDevSource,devConn);
			}
			
			// event values are lower case, device names stay as written
			devConn.addConnection(cDevSource + "_" + cInEvent.toLowerCase(),cDevTarget + "_" + cOutEvent.toLowerCase());
		}
		
		// Only the connector objects are returned; the source-device keys were needed only to
		// group rows.
		Set<SCXMLDeviceConnector> allConns = new HashSet<SCXMLDeviceConnector>();
		allConns.addAll(connectors.values());
		return allConns;
	}
	
	
	// returns the most specific class for a given device
	private String getMostSpecificClass(String devName)
	{
		// get all the classes of a given device and its Controllable parent(s)
		String allClassesQuery = 
				
				// the declared prefixes
				QUERY_PROLOG
				
				// the select clause
				+"SELECT DISTINCT ?y "
				+ "WHERE" + "{"
				+ "simpleRoom:" + devName + " a ?y "
				+ "."
				
				// the filter clause
				+ "?y rdfs:subClassOf dogont:Controllable"
				+ "}"
				
				// the order clause
				+ " ORDER BY ?y";
		// Only classes that are subclasses of Controllable are returned, which under reasoning
		// includes every Controllable ancestor of the device's type.
		ResultSet queryResults = this.execQuery(dogont, allClassesQuery);

		HashSet<String> classes = new HashSet<String>();
		QuerySolution cSolution = null;

		while (queryResults.hasNext())
		{
			cSolution = queryResults.nextSolution();
			String resName = cSolution.getResource("y").getLocalName();
			// Rows whose local name is null, or is the text "null", are ignored.
			if (resName != null && !resName.equalsIgnoreCase("null"))
			{
				classes.add(resName);
				this.logger.debug("Solution id:" + resName);
			}
		}

		// If no class was collected, the set is empty and the result is null.
		return this.getMostSpecificType(classes);

	}

	
	// loads the two ontologies and apply the reasoning closure if requested
	private OntModel loadOntology(File dogOntFile, File dogOntInstanceFile,boolean pellet)
			throws IOException
	{
		// instantiate a ontology document manager
		OntDocumentManager manager = OntDocumentManager.getInstance();

		// add a new document manager to reroute the import of the alien file
		// name to the doehouse
		// and to reroute the reference to local resources...
		manager.addAltEntry("http://elite.melrotra.it/ontologies/"
				+ dogOntInstanceFile.getName(), "file:///"
				+ dogOntInstanceFile.getAbsolutePath());
		// These alternate entries map the published URIs of both ontologies to local files, so the
		// instance file's imports resolve from disk; the instance URI is formed from the instance
		// file's name.
		manager.addAltEntry("http://elite.melrotra.it/ontologies/DOGHouseModel.owl",
				"file:///" + dogOntFile.getAbsolutePath());

		FileReader reasonedModelReader = new FileReader(dogOntInstanceFile);
		OntModel reasoned = null;

		// instantiate a jena or pellet closure of the model
		if(!pellet)
			 reasoned = ModelFactory
			.createOntologyModel(OntModelSpec.OWL_MEM_MICRO_RULE_INF);
			else
			 reasoned = ModelFactory
			.createOntologyModel(PelletReasonerFactory.THE_SPEC);
		// The base URI passed here matches the alternate entry above, so relative references in
		// the instance file resolve into that same namespace.
		try
		{
			reasoned.read(reasonedModelReader,"http://elite.melrotra.it/ontologies/"
					+ dogOntInstanceFile.getName());
		}
		finally
		{
			reasonedModelReader.close();
		}


		return reasoned;
	}

	// executes a query and logs the elapsed time
	protected ResultSet execQuery(OntModel model, String query)
	{
		// The query text is parsed on every call; malformed text makes QueryFactory throw before
		// anything is run.
		Query sparqlQuery = QueryFactory.create(query);
		QueryExecution queryExec = QueryExecutionFactory.create(sparqlQuery,
				model);
		long queryTime = System.currentTimeMillis();
		// Only the call to execSelect is timed, so work that happens while the caller iterates the
		// results is not counted here.
		ResultSet queryResult = queryExec.execSelect();
		queryTime = (System.currentTimeMillis() - queryTime);
		this.logger.debug("Executed query:" + query + "\nElapsed Time: "
				+ queryTime);

		return queryResult;
	}

	/**
	 * Treats the class with the fewest subclasses as the most specific one. For example, with Lamp
	 * (0 subclasses) and Lighting (3), Lamp wins. Because the comparison is strict, ties keep the
	 * class seen first in the HashSet's iteration order.
	 */
	private String getMostSpecificType(HashSet<String> deviceClasses)
	{
		// instantiate an iterator over the device classes
		Iterator<String> deviceClassesIterator = deviceClasses.iterator();
		int subClassNumber = Integer.MAX_VALUE;
		String mostSpecificType = null;

		// iterate over the set of classes
		while (deviceClassesIterator.hasNext())
		{
			String currentCls = deviceClassesIterator.next();
			this.logger.debug("Current class: " + currentCls);

			// Class names are resolved in the DogOnt namespace, so a class is found only when it
			// is declared there; any other class (a custom subclass) is skipped.
			OntClass currentDeviceType = this.dogont.getOntClass(DOGONTNS
					+ currentCls);
			if (currentDeviceType == null)
				continue;

			ExtendedIterator it1 = currentDeviceType.listSubClasses();
			// A null iterator is treated as a leaf class with zero subclasses, which no later
			// class can beat.
			if (it1 != null)
			{
				Set subclasses = it1.toSet();

				if (subclasses.size() < subClassNumber)
				{
					subClassNumber = subclasses.size();
					mostSpecificType = currentDeviceType.getLocalName();
				}
			}
			else
			{
				mostSpecificType = currentDeviceType.getLocalName();
				subClassNumber = 0;
			}

		}

		return mostSpecificType;
	}

	/**
	 * Converts the given ontologies into an SCXML machine
	 * 
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException
	{
		// instantiate a new options object
		Options options = new Options(new String[] { "-o file",
				"the dogont ontology file", "-i file",
				"the dogont instance file", "-t file",
				"the template directory","-w file",
				"the output scxml file","-p pellet[true/false]","use pellet or jena"
				
		}, DogOnt2SCXML.class.getSimpleName(), args);

		// The ontology, instance, template and pellet options are required, and the output file is
		// optional; if any required option is missing, only the usage text is printed.
		if (options.getValue('o') != null && options.getValue('i') != null
				&& options.getValue('t') != null && options.getValue('p') != null)
		{

			// Boolean.parseBoolean yields true only for "true" in any case, so any other value
			// selects the Jena rule reasoner.
			DogOnt2SCXML converter = new DogOnt2SCXML(options
					.getValue('o'), options.getValue('i'), options.getValue('t'),Boolean.parseBoolean(options.getValue('p')));
			
			ParallelStateMachine ontoMachine = converter.getOntologyMachineFull();
			
			// The incoming and outgoing event sets are printed even when no output file is given.
			System.out.println("In: " + ontoMachine.getIncomingEvents());
			System.out.println("Out: " + ontoMachine.getOutgoingEvents());
			
	
			if(options.getValue('w') != null)
			{
				File writerFile = new File(options.getValue('w'));
				
				// Creating the file first is not strictly needed, since FileWriter creates it too;
				// any existing content is replaced.
				if(!writerFile.exists())
					writerFile.createNewFile();
				
				FileWriter writer = new FileWriter(writerFile);
				String scxml = ontoMachine.getSCXML();
				
				writer.write(scxml);
				writer.flush();
				writer.close();
			}
		}
		else
		{
			options.usage(System.err, DogOnt2SCXML.class.getSimpleName());
		}

	}
}
