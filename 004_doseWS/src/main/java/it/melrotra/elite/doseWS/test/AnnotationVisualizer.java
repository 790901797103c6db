package it.melrotra.elite.doseWS.test;

import it.melrotra.elite.doseWS.include.Spectrum;
import it.melrotra.elite.doseWS.include.SpectrumImpl;
import it.melrotra.elite.doseWS.include.TopicViewer;
import it.melrotra.elite.doseWS.wrappers.Ontology;
import it.melrotra.elite.doseWS.wrappers.OntologyImpl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.edge.EdgeFactories;
import org._3pq.jgrapht.graph.SimpleWeightedGraph;
import org._3pq.jgrapht.traverse.DepthFirstIterator;

/**
 * Builds a fixed topic order from the ontology once. It then charts each page's annotation
 * spectrum with one value per topic in that order.
 */
public class AnnotationVisualizer {

	/**
	 * Static and shared by every chart. Each constructor call rebuilds it.
	 */
	private static String[] topicSet = null;

	private static int ontoSize = 0;

	// The host is the system property repository.host.
	private static String host = System.getProperty("repository.host", "dose-server.example");

	// This tool retrieve the spectra from the axis server
	private static String annoEndpoint = "http://" + host + ":8080/axis/AnnoRepositoryWS.jws";

	private static String annoServer = "http://" + host + ":8080/";

	// Creates the structures to visualize the annotations
	public AnnotationVisualizer() throws Exception {

		Ontology ontology = new OntologyImpl("http://" + host + ":8080/axis/ontology.owl",true);
		SimpleWeightedGraph ontologyGraph = new SimpleWeightedGraph();

		// Order matters: vertices must exist before isA edges are added, and the depth-first pass
		// needs those edges.
		initGraph(ontology, ontologyGraph);
		initHierarchy(ontology, ontologyGraph, 0.5);
		initTopicsDepthFirst(ontology, ontologyGraph);
		return;
	}

	private static void initGraph(Ontology onto, SimpleWeightedGraph graph) {
		Iterator it = onto.getAllClasses().iterator();
		int i = 0;
		while (it.hasNext()) {
			graph.addVertex((String) it.next());
			i++;
		}
		// One more than the number of classes. For example, 40 classes give 41 slots in topicSet.
		ontoSize = i + 1;
		System.out.println("Ontosize: " + ontoSize);
	}

	private static void initHierarchy(Ontology onto, SimpleWeightedGraph graph, double isAWeight) throws Exception {
		try {

			Set ontoNodes = graph.vertexSet();
			Iterator ontoNodesIterator = ontoNodes.iterator();
			Iterator subClasses = null;

			EdgeFactories.UndirectedWeightedEdgeFactory factory = new EdgeFactories.UndirectedWeightedEdgeFactory();

			while (ontoNodesIterator.hasNext()) {

				String originConcept = (String) ontoNodesIterator.next();

				// Edges link each class to the results of getSubClasses. The graph is undirected,
				// so link direction plays no role.
				subClasses = onto.getSubClasses(originConcept);

				while (subClasses.hasNext()) {
					// Weights relative to isA links are all the same
					Edge isA = factory.createEdge(originConcept, (String) subClasses.next());
					// Stored as the reciprocal: an isA weight of 0.5 gives an edge weight of 2.0.
					isA.setWeight(1 / isAWeight);
					graph.addEdge(isA);
				}
			}
		} catch (Exception e) {
			throw new Exception("Error on expander isA init");
		}

	}

	/**
	 * Lists each root, then the classes reachable from it in depth-first order. Classes already
	 * listed are skipped, compared case-insensitively. A root already listed was reached from an
	 * earlier root, with all that it reaches, and is skipped whole.
	 */
	private static void initTopicsDepthFirst(Ontology onto, SimpleWeightedGraph graph) {
		topicSet = new String[ontoSize];
		Set rootSet = onto.getRoots();
		Iterator iter = rootSet.iterator();
		int i = 0;
		while (iter.hasNext()) {
			String root = (String) iter.next();
			if (java.util.Arrays.asList(topicSet).contains(root))
				continue;
			topicSet[i] = root;
			i++;
			System.out.println("Root [" + i + "]: " + root);

			// Ignore the children of the "root" pseudoconcept and the root
			// itself: it has already been put in topicSet
			DepthFirstIterator bIter = new DepthFirstIterator(graph, root);
			while (bIter.hasNext()) {
				String child = bIter.next().toString();
				// A root named "root" in any case contributes only itself; none of its reachable
				// classes are listed.
				if (!root.equalsIgnoreCase("root") && !child.equalsIgnoreCase(root)) {
					boolean found = false;
					// Linear scan over the entries so far, so building the order grows
					// quadratically with the number of classes.
					for (int j = 0; (j < i) && (!found); j++) {
						if (topicSet[j].equalsIgnoreCase(child)) {
							found = true;
						}
					}
					if (!found) {
						topicSet[i] = child;
						System.out.println("\tChild [" + i + "]: " + child);
						i++;
					}
				}
			}
		}
	}

	/**
	 * Fetches the stored spectrum of the page's /html/body fragment through getSpectrum.
	 */
	private Spectrum sendAnnoRequest(String url) throws Exception {

		String serializedResult = new String();

		// Call the webservice
		try {
			// method to call
			QName op = new QName(annoServer, "getSpectrum");

			// Create a new Factory instance
			ServiceFactory factory = ServiceFactory.newInstance();
			Service service = factory.createService(new QName("AnnoRepositoryWSService"));

			// A QName is needed for the call method
			QName port = new QName("AnnoRepositoryWS");

			Call call = (service.createCall(port));

			System.out.println("DEBUG: created communication stub");
			call.setTargetEndpointAddress(annoEndpoint);
			call.setOperationName(op);

			Object[] params = new Object[2];
			// url of the resource to get
			params[0] = new String(url);
			// fragment of the resource, hardcoded to /html/body
			params[1] = new String("/html/body");

			serializedResult = (String) call.invoke(params);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof RemoteException) {
				String error = "Error invoking the annotation Repository web service: ";
				error = error + e;
				throw new Exception(error);
			} else if (e instanceof ServiceException) {
				String error = "Error creating the call to the annotation Repository web service: ";
				error = error + e;
				throw new Exception(error);
			} else if (e instanceof MalformedURLException) {
				String error = "Error on the annotation Repository end point: ";
				error = error + e;
				throw new Exception(error);
			}
		}

		Spectrum result = SpectrumImpl.deSerialize(serializedResult);

		return result;
	}

	public void visualize(String url, String filename) throws Exception {

		// Retreive the spectrum with the standard URI parameters
		Spectrum spectrum = sendAnnoRequest(url);

		// One weight per topicSet slot, in the same order as the names handed to the chart.
		Double[] weights = new Double[topicSet.length];

		Hashtable topicsAndWeights = spectrum.getConcepts();
		for (int i = 0; i < topicSet.length; i++) {
			// Retrieve i-th topic (coordinate of spectrum)
			String topic = topicSet[i];

			Double weight = new Double(0.0);

			// Retrieve the value of weight for the i-th concept
			try {
				// Hashtable.get throws NullPointerException on a null key, as in unfilled trailing
				// slots of topicSet. The catch then keeps 0.0.
				weight = (Double) topicsAndWeights.get(topic);
			} catch (Exception e) {
				// Not annotation for the current topic: do not modify the
				// weight
			}
			// Topics absent from the spectrum get 0.0, so every slot holds a value.
			if (weight == null)
				weight = new Double(0.0);
			weights[i] = weight;
		}

		TopicViewer viewSpectrum = new TopicViewer();
		viewSpectrum.setNames(topicSet);
		viewSpectrum.setData(weights);
		viewSpectrum.setCurrentSpectrumURI(url);
		viewSpectrum.createChart();
		viewSpectrum.saveChart(filename);
	}

	public static void main(String[] args) {
		try {

			AnnotationVisualizer annoViz = new AnnotationVisualizer();

			String fileName = System.getProperty("visualizer.list", "E:/HDOSE/hdose_tests/altralista.txt");
			BufferedReader br = new BufferedReader(new FileReader(fileName));

			int i = 0;
			// Stops at end of file or after 2000 lines. i counts every line read, failed ones
			// included.
			while (br.ready() && (i < 2000)) {
				String url = br.readLine();
				System.out.println("URI [" + i + "]: " + url); // Debug
				try {
					annoViz.visualize(url, System.getProperty("visualizer.images", "E:/HDOSE/hdose_tests/images") + "/test_hdose_" + i + ".png");
					i++; // for renaming img

				}

				catch (Exception ex) {
					System.out.println(ex.toString());
					// Incremented on failure too, so each image number stays equal to its line
					// position.
					i++;
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
