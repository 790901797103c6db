package it.melrotra.elite.doseWS.wrappers;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Read access to an OWL ontology. Concepts and relations are named by their URIs.
 */
public interface Ontology
{

	/**
	 * @return the URIs of all the named classes
	 */
	public Set getAllClasses();

	/**
	 * @return the URIs of the direct named subclasses of the concept
	 */
	public Iterator getSubClasses(String conceptURI);

	/**
	 * @return the URIs of the named classes that have no named superclass
	 */
	public Set getRoots();

	/**
	 * @return a table relation URI | weight (Double) of all the object properties
	 */
	public Hashtable getAllRelations();

	/**
	 * @return the URIs of the classes the concept is linked to by the relation
	 */
	public Set getRelationEnds(String conceptURI, String relationURI);

	/**
	 * @return the comment of the concept in the given language, or null
	 */
	public String getDefinition(String conceptURI, String lang);

	/**
	 * @return the label of the concept in the given language, or null
	 */
	public String getTitle(String conceptURI, String lang);
}
