package it.melrotra.elite.doseWS.services;

import it.melrotra.elite.doseWS.include.SpectraRankComparator;
import it.melrotra.elite.doseWS.include.Spectrum;
import it.melrotra.elite.doseWS.include.SpectrumImpl;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

/**
 * All configuration is static, so initSearchEngine changes the endpoints for every instance at
 * once.
 */
public class SearchEngineImpl implements SearchEngine {

	// Defaults, overridden by initSearchEngine
	private static String annoEndpoint = "http://localhost:8080/axis/AnnoRepositoryWS.jws";

	private static String annoServer = "http://localhost:8080/";

	private static String expanderEndpoint = "http://localhost:8080/axis/ExpanderWS.jws";

	private static String expanderServer = "http://localhost:8080/";

	/**
	 * Stays false until initSearchEngine has run at least once; isReady reports it.
	 */
	private static boolean ready = false;

	private static int nResults = 10;
	
	private static boolean debug = true;

	// public because static and initialized SearchEngine is a prerequisite for
	// all other modules
	public static void initSearchEngine(String annoEndpoint, String annoServer, String expanderEndpoint,
			String expanderServer, int nResults) throws Exception {
		SearchEngineImpl.annoEndpoint = annoEndpoint;
		SearchEngineImpl.annoServer = annoServer;
		SearchEngineImpl.expanderEndpoint = expanderEndpoint;
		SearchEngineImpl.expanderServer = expanderServer;
		ready = true;
		SearchEngineImpl.nResults = nResults;
	}

	/*
	 * Search performs: 1) Query expansion- done by sending spectrum to expander
	 * module 2) Index Interface- done asking for matching annotations 3) Ranking
	 */
	// topicURIandWeights is a set of (TopicURI,Weight) pair represented by a
	// Hashtable. The return value is a set of URIs of the fragments
	// within the results.
	public String[] search(Hashtable topicURIandWeights, double strict) throws Exception {

		// Only the topic weights carry meaning in this spectrum; the four descriptive fields are
		// filled with fixed text.
		Spectrum querySpectrum = new SpectrumImpl("dummy", "dummy", "dummy", "dummy", topicURIandWeights);

		System.out.println("SEARCH_ENGINE->Received query, sending expansion request...");
		long time = System.currentTimeMillis();
		// Expansion runs first so the repository is queried with the expanded topic set rather
		// than with the raw query.
		Spectrum expandedSpectrum = sendExpansionRequest(querySpectrum);
		time = System.currentTimeMillis() - time;
		System.out.println("SEARCH_ENGINE->Received expanded spectrum: Elapsed time-->" + time);

		System.out.println("SEARCH_ENGINE->Requesting data to the AnnoRepository...:");
		time = System.currentTimeMillis();
		Spectrum[] retrievedSpectra = sendAnnoRequest(expandedSpectrum, strict);
		time = System.currentTimeMillis() - time;
		System.out.println("SEARCH_ENGINE->Received data from AnnoRepository: Elapsed time-->" + time);

		System.out.println("SEARCH_ENGINE->Starting ranking...");
		time = System.currentTimeMillis();
		// Ranking compares results against the original query spectrum, not the expanded one.
		// Expansion therefore widens retrieval without changing the ranking reference.
		Spectrum[] rankedResults = rank(retrievedSpectra, querySpectrum);
		time = System.currentTimeMillis() - time;
		System.out.println("SEARCH_ENGINE->Ended ranking: Elapsed time-->" + time);

		// keep only the URIs of the top ranked fragments
		int count = Math.min(nResults, rankedResults.length);
		// At most nResults URIs are returned. For example, with the default 10, 25 ranked spectra
		// give 10 URIs, 3 give 3, and none give an empty array.
		String[] uris = new String[count];
		for (int i = 0; i < count; i++)
			uris[i] = rankedResults[i].getFragmentURI();

		return uris;
	}

	/**
	 * Sorts the given array in place and returns that same array. The comparator scores each
	 * spectrum against the query.
	 */
	private Spectrum[] rank(Spectrum[] spectraSet, Spectrum querySpectrum) {
		Arrays.sort(spectraSet, new SpectraRankComparator(querySpectrum));
		return spectraSet;
	}

	/**
	 * Sends the topic URIs of the expanded spectrum to searchByTopic and deserializes every
	 * returned spectrum. Only the keys are sent, not their weights.
	 */
	private Spectrum[] sendAnnoRequest(Spectrum query, double strict) throws Exception {

		String[] serializedResult = new String[0];

		Spectrum[] result = new Spectrum[0];
		// Call the webservice
		try {
			Hashtable conceptsAndWeights = query.getConcepts();
			Enumeration topicURIs = conceptsAndWeights.keys();
			// Sized from the same table the keys come from, so the loop below fills every slot
			// exactly once.
			String[] topics = new String[conceptsAndWeights.size()];

			// Quick and dirty translation from Enumeration to array
			for (int i = 0; topicURIs.hasMoreElements(); i++) {
				topics[i] = (String) topicURIs.nextElement();
			}

			// method to call
			QName op = new QName(annoServer, "searchByTopic");

			// Create a new Factory instance
			ServiceFactory factory = ServiceFactory.newInstance();
			Service service = factory.createService(new QName("AnnoRepositoryWSService"));

			// A QName is needed for the call method
			QName port = new QName("AnnoRepositoryWS");

			Call call = (service.createCall(port));

			if(debug)
				System.out.println("DEBUG: created communication stub");
			call.setTargetEndpointAddress(annoEndpoint);
			call.setOperationName(op);

			// Positional arguments of searchByTopic: topic URIs, a one-element array and a string
			// both set to "default", then the strictness threshold.
			Object[] params = new Object[4];
			params[0] = topics;
			params[1] = new String[] { "default" };
			params[2] = new String("default");
			// Boxed because Call.invoke takes an Object array.
			params[3] = new Double(strict);

			if(debug)
				System.out.println("DEBUG: invoking the annotation service");
			serializedResult = (String[]) call.invoke(params);
		} catch (Exception e) {
			e.printStackTrace();
			// Each recognised failure is rewrapped as a plain Exception whose message names the
			// stage that failed; any other failure is rethrown as it is.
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
			} else
				throw e;
		}

		result = new Spectrum[serializedResult.length];
		for (int i = 0; i < serializedResult.length; i++)
			result[i] = SpectrumImpl.deSerialize(serializedResult[i]);
		return result;
	}

	/**
	 * Serializes the query spectrum, has the expander service enlarge it, and deserializes the
	 * reply.
	 */
	private Spectrum sendExpansionRequest(Spectrum spectrum) throws Exception {

		String serializedXSpectrum = "";
		// The cast requires SpectrumImpl. Any other Spectrum implementation throws
		// ClassCastException here, before any remote call is made.
		String serializedSpectrum = ((SpectrumImpl) spectrum).serialize();

		// Call the webservice
		if(debug)
			System.out.println("DEBUG: trying to create communication stub");
		try {
			// method to call
			QName op = new QName(expanderServer, "expandResourceSpectrum");

			// Create a new Factory instance
			ServiceFactory factory = ServiceFactory.newInstance();
			Service service = factory.createService(new QName("ExpanderWSService"));

			// A QName is needed for the call method
			QName port = new QName("ExpanderWS");

			Call call = (service.createCall(port));

			if(debug)
				System.out.println("DEBUG: created communication stub");
			call.setTargetEndpointAddress(expanderEndpoint);
			call.setOperationName(op);

			// we just have a single argument
			Object[] params = new Object[1];
			params[0] = serializedSpectrum;

			if(debug)
				System.out.println("DEBUG: invoking the expander service");
			serializedXSpectrum = (String) call.invoke(params);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof RemoteException) {
				String error = "Error invoking the expander web service: ";
				error = error + e;
				throw new Exception(error);
			} else if (e instanceof ServiceException) {
				String error = "Error creating the call to the expander web service: ";
				error = error + e;
				throw new Exception(error);
			} else if (e instanceof MalformedURLException) {
				String error = "Error on the Expander end point: ";
				error = error + e;
				throw new Exception(error);
			} else
				throw e;
		}

		Spectrum expandedSpectrum = SpectrumImpl.deSerialize(serializedXSpectrum);

		return expandedSpectrum;
	}

	public static boolean isReady() {
		return ready;
	}
}
