package it.melrotra.elite.doseWS.kernel;

import it.melrotra.elite.doseWS.include.Spectrum;
import it.melrotra.elite.doseWS.include.SpectrumImpl;
import it.melrotra.elite.doseWS.wrappers.Ontology;
import it.melrotra.elite.doseWS.wrappers.OntologyImpl;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.alg.DijkstraShortestPath;
import org._3pq.jgrapht.edge.EdgeFactories;
import org._3pq.jgrapht.graph.SimpleWeightedGraph;

/**
 * Builds a weighted undirected graph from the ontology and caches, for every concept, a spectrum
 * over all concepts reachable from it. Expansion then only scales and sums cached spectra.
 */
public class ExpanderImpl implements Expander
{

	// FIXME the cache must be loaded and stored somewhere
	private static Hashtable baseSpectraCache = new Hashtable();

	/**
	 * Edge weights are costs, the reciprocal of this value: 0.5 gives an isA edge a cost of 2.
	 */
	private static double isAWeight = 0.5;

	private static String ontology = "files/ontology/ontology.owl";

	private static boolean useURI = false;

	private static boolean ready = false;

	private static final String defaultConfigFilename = "files/config/config.conf";

	/**
	 * Initializes the expander, using the default ontology file and use of
	 * URI
	 * 
	 * @throws Exception
	 */
	public static void initExpander() throws Exception
	{
		// Passes the current static values, so after a custom init this reuses the last
		// configuration rather than the initial ones.
		initExpander(new Double(isAWeight), ontology, new Boolean(useURI));
	}

	/**
	 * initializes the expander using different configurations
	 * 
	 * @param isAWeight
	 * @param ontologyFileName
	 * @param isURI
	 * @throws Exception
	 */
	public static void initExpander(Double isAWeight, String ontologyFileName,
			Boolean isURI) throws Exception
	{
		ExpanderImpl.isAWeight = isAWeight.doubleValue();
		ontology = ontologyFileName;
		useURI = isURI.booleanValue();

		initExpanderCommon();
	}

	/**
	 * Common part for expander init incapsulated here
	 * 
	 * @throws Exception
	 */
	public static void initExpanderCommon() throws Exception
	{
		Ontology ontology = new OntologyImpl(ExpanderImpl.ontology, useURI);
		// Order matters: vertices must exist before edges are added, and the cache must be built
		// only after all edges are in place.
		SimpleWeightedGraph ontologyGraph = new SimpleWeightedGraph();
		// init an empty graph
		initGraph(ontology, ontologyGraph);
		// fill it with isA edges
		initHierarchy(ontology, ontologyGraph, isAWeight);
		// fill it with related edges
		initRelations(ontology, ontologyGraph, isAWeight);
		// generate all spectra and cache them
		initSpectraCache(ontology, ontologyGraph, isAWeight);
		// ready is set only after the whole cache is built; an exception at any earlier step
		// leaves it unchanged.
		ready = true;
	}

	public static boolean isReady()
	{
		return ready;
	}

	// #############################################################################
	// inititialization methods for the expander, included only to improve code
	// readability

	private static void initGraph(Ontology onto, SimpleWeightedGraph graph)
	{
		Iterator allClasses = onto.getAllClasses().iterator();
		while (allClasses.hasNext())
			graph.addVertex((String) allClasses.next());
	}

	/**
	 * Creates an edge connecting the concept and its subclasses, with the
	 * weight corresponding to the provided isAWeight
	 * 
	 * @param isAWeight
	 *            The weight for the isA relation
	 * @throws Exception
	 *             if the hierarchy cannot be built
	 */
	private static void initHierarchy(Ontology onto, SimpleWeightedGraph graph,
			double isAWeight) throws Exception
	{

		try
		{
			Set ontoNodes = graph.vertexSet();
			Iterator ontoNodesIterator = ontoNodes.iterator();
			Edge isA = null;
			String originConcept = null;
			EdgeFactories.UndirectedWeightedEdgeFactory factory = new EdgeFactories.UndirectedWeightedEdgeFactory();
			while (ontoNodesIterator.hasNext())
			{
				originConcept = (String) ontoNodesIterator.next();
				Iterator subClasses = onto.getSubClasses(originConcept);
				while (subClasses.hasNext())
				{
					isA = factory.createEdge(originConcept, (String) subClasses.next());
					// extractBaseSpectrum inverts this cost again, so each isA hop multiplies a
					// spectrum value by isAWeight.
					isA.setWeight(1 / isAWeight);
					graph.addEdge(isA);
				}
			}
		} catch (Exception e)
		{
			throw new Exception("Error on expander isA init");
		}
	}

	/**
	 * creates all the non-isA relationships specified by the ontology,
	 * considering the values loaded
	 * 
	 * @throws Exception
	 */
	private static void initRelations(Ontology onto, SimpleWeightedGraph graph,
			double isAWeight) throws Exception
	{

		try
		{
			Hashtable relations = onto.getAllRelations();
			Set ontoNodes = graph.vertexSet();
			Iterator ontoNodesIterator = ontoNodes.iterator();
			double edgeWeight;
			double relationWeight;
			String originConcept;
			String relation;
			Edge edge;
			EdgeFactories.UndirectedWeightedEdgeFactory factory = new EdgeFactories.UndirectedWeightedEdgeFactory();
			while (ontoNodesIterator.hasNext())
			{
				originConcept = (String) ontoNodesIterator.next();
				Enumeration relationsEnum = relations.keys();
				while (relationsEnum.hasMoreElements())
				{
					relation = (String) relationsEnum.nextElement();
					relationWeight = ((Double) relations.get(relation))
							.doubleValue();
					// Relation weights are scaled by isAWeight before inversion. A relation weight
					// of 0.8 with isAWeight 0.5 gives 0.4, so the edge cost is 2.5.
					relationWeight *= isAWeight;
					edgeWeight = 1 / relationWeight;
					Iterator endNodes = onto.getRelationEnds(originConcept,
							relation).iterator();
					while (endNodes.hasNext())
					{
						edge = factory.createEdge(originConcept, endNodes
								.next());
						edge.setWeight(edgeWeight);
						graph.addEdge(edge);
					}
				}
			}
		} catch (Exception e)
		{
			throw new Exception("Error on expander relation init" + e);
		}
	}

	/**
	 * this method generates and saves all the spectra representing each node of
	 * the graph the spectrum is the result of a diffusion process over the
	 * graph starting from a concept
	 * 
	 * @param graph
	 * @param isAWeight
	 */
	private static void initSpectraCache(Ontology onto,
			SimpleWeightedGraph graph, double isAWeight)
	{
		// Runs one shortest-path search per ordered pair of concepts, so init time grows at least
		// with the square of the concept count.
		Set ontoNodes = graph.vertexSet();
		Iterator ontoNodesIterator = ontoNodes.iterator();
		String conceptSeed;
		Hashtable baseSpectrum;
		// spectra of a former init's ontology must not outlive it
		baseSpectraCache.clear();
		while (ontoNodesIterator.hasNext())
		{
			conceptSeed = (String) ontoNodesIterator.next();
			baseSpectrum = extractBaseSpectrum(conceptSeed, graph);
			baseSpectraCache.put(conceptSeed, baseSpectrum);
		}
	}

	/**
	 * This routine extracts the base spectrum (expanded from a single resource)
	 * for a concept from the graph
	 * 
	 * @param concept
	 *            The concept to expand
	 * @return A spectrum of the concept
	 */
	private static Hashtable extractBaseSpectrum(String concept,
			SimpleWeightedGraph graph)
	{
		Hashtable baseSpectrum = new Hashtable();
		double expansionFactor = 0.0;
		Set ontoNodes = graph.vertexSet();
		Iterator ontoNodesIterator = ontoNodes.iterator();
		while (ontoNodesIterator.hasNext())
		{
			String node = (String) ontoNodesIterator.next();
			if (!node.equals(concept))
			{
				// The path minimises the sum of edge costs, and the stored value is the product of
				// the inverted costs along it. For example, two isA hops at isAWeight 0.5 give 0.5
				// * 0.5 = 0.25.
				List edgeList = DijkstraShortestPath.findPathBetween(graph,
						concept, node);
				// A null or empty path means the node is unreachable from the concept; it gets 0
				// and is left out.
				if ((edgeList != null)
						&& (!edgeList.isEmpty()))
				{
					Iterator edgeIterator = edgeList.iterator();
					expansionFactor = 1;
					while (edgeIterator.hasNext())
						expansionFactor *= (1 / ((Edge) edgeIterator.next())
								.getWeight());
				} else
					expansionFactor = 0;
			} else
				expansionFactor = 1;
			// The concept itself always enters its own spectrum with 1.0. Zero values are skipped,
			// which keeps the table sparse.
			if (expansionFactor != 0)
				baseSpectrum.put(node, new Double(expansionFactor));
		}
		return baseSpectrum;
	}

	// #############################################################################

	// expansion algorithm core

	/**
	 * scales the cached base spectrum of the given concept by the given weight
	 * 
	 * @return the spectrum of the expanded concept
	 */
	private Hashtable expandSingleSpectrum(String concept, Double weight)
	{
		Hashtable expandedSpectrum = new Hashtable();
		// gets the expanded concept from the base spectra cache
		Hashtable baseSpectrum = (Hashtable) baseSpectraCache.get(concept);
		// The concept must be a graph vertex, because only vertices have cached spectra.
		Enumeration baseSpectrumEnum = baseSpectrum.keys();
		String topic;
		double baseWeight;
		while (baseSpectrumEnum.hasMoreElements())
		{
			topic = (String) baseSpectrumEnum.nextElement();
			baseWeight = ((Double) baseSpectrum.get(topic)).doubleValue();
			// For example, a cached 0.25 with an annotation weight of 2 gives 0.5.
			expandedSpectrum.put(topic, new Double(baseWeight
					* weight.doubleValue()));
		}

		return expandedSpectrum;
	}

	/**
	 * sums the two spectra given in input into a new spectrum, all the topics
	 * appearing only in one of the two tables are treated as having the other
	 * topic value set to zero
	 * 
	 * @return spectrum, the result of the sum
	 */
	private Hashtable sumSpectra(Hashtable sa, Hashtable sb)
	{
		Hashtable sum = new Hashtable();

		// do an unique union of the two arrays
		HashSet topics = new HashSet(sa.keySet());
		// A topic missing from one input counts as 0 there: {a:1} plus {a:0.5, b:0.25} gives
		// {a:1.5, b:0.25}.
		topics.addAll(sb.keySet());

		Iterator topicsIter = topics.iterator();
		while (topicsIter.hasNext())
		{
			double a = 0;
			double b = 0;
			String topic = (String) topicsIter.next();
			Double weight = (Double) sa.get(topic);
			if (weight != null)
				a = weight.doubleValue();
			weight = (Double) sb.get(topic);
			if (weight != null)
				b = weight.doubleValue();

			sum.put(topic, new Double(a + b));
		}
		return sum;
	}

	/**
	 * this method expands a spectrum of concepts from the given chosen
	 * ontology
	 * 
	 * @param rawSpectrum
	 *            The original spectrum associated to a resource
	 * @return The expanded spectrum
	 */
	public Spectrum expandResourceSpectrum(Spectrum rawSpectrum)
	{
		Hashtable expandedSpectrum = new Hashtable();
		Hashtable innerSpectrum = rawSpectrum.getConcepts();
		Enumeration components = innerSpectrum.keys();
		String topic;
		Hashtable singleXSpectrum;
		// for every concept extracted from the resource expands the concept and
		// sums it with the other elements, in the end a unique spectrum is
		// obtained
		while (components.hasMoreElements())
		{
			topic = (String) components.nextElement();
			// Concept weights in the raw spectrum must be Double values, or this cast fails.
			singleXSpectrum = expandSingleSpectrum(topic, (Double)innerSpectrum
					.get(topic));
			// Every step builds a new table from an empty start. An empty raw spectrum therefore
			// yields an empty expanded spectrum that keeps the same fragment, author and type.
			expandedSpectrum = sumSpectra(expandedSpectrum, singleXSpectrum);
		}

		Spectrum xSpectrum = new SpectrumImpl(rawSpectrum.getFragmentURI(),
				rawSpectrum.getFragmentXPath(), rawSpectrum.getAuthor(),
				rawSpectrum.getType(), expandedSpectrum);

		return xSpectrum;
	}
}
