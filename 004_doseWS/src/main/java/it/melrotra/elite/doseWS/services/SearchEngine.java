package it.melrotra.elite.doseWS.services;

import java.util.Hashtable;

/**
 * Entry point for topic-weighted searches; implementations return fragment URIs.
 */
public interface SearchEngine {
	// topicURIandWeights is a set of (TopicURI,Weight) pair represented by a
	// Hashtable. The return value is a set of URIs of the fragments
	// within the results.
	public abstract String[] search(Hashtable topicURIandWeights, double strict) throws Exception;
}
