/*
 * Declares adding, removing and searching concept annotations on a fragment keyed by URI and
 * XPath; the writing methods signal failure by throwing.
 */
package it.melrotra.elite.doseWS.kernel;

import java.util.Hashtable;
import java.util.Vector;

public interface AnnoRepository
{

	public int remove(String fragmentURI, String fragmentXpath, String author)
			throws Exception;

	public int addAnnotations(String fragmentURI, String fragmentXpath,
			Hashtable conceptURIandWeights, String author, String type)
			throws Exception;

	public int addAnnotation(String fragmentURI, String fragmentXpath,
			String conceptURI, double weight, String author, String type)
			throws Exception;

	/**
	 * The implementation truncates topic count times strict into the minimum number of matching
	 * topics.
	 */
	public Vector searchByTopic(Vector topicURIs, Vector authors, String type,
			double strict);

	public Vector reverseSearch(String fragmentURI, String fragmentXPath);
}
