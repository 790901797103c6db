/*
 * Loads an OWL ontology into an in-memory Jena model without a reasoner and answers queries about
 * its named classes and object properties. Each query walks the model anew and returns sorted sets
 * of URIs. Anonymous classes, such as restrictions, are never reported as classes, but they are
 * read when finding relation ends. A concept URI the model does not know gives an empty result or
 * null rather than an exception.
 */
package it.melrotra.elite.doseWS.wrappers;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

/**
 * OWL ontology read with Jena. A relation links two classes either by a statement on the class
 * (concept relation end) or by a someValuesFrom/allValuesFrom restriction among its superclasses.
 * The weight of a relation is its "weight" literal (property namespace + "weight"), 1.0 if absent.
 */
public class OntologyImpl implements Ontology
{

	private static final String defaultOntology = "files/ontology/ontology.owl";

	private OntModel model;

	public OntologyImpl()
	{
		this(defaultOntology, false);
	}

	/**
	 * @param file
	 *            the ontology location
	 * @param useURI
	 *            true if file is an URL, false if it is a path on the file system
	 */
	public OntologyImpl(String file, boolean useURI)
	{
		model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
		// A file path is turned into a file: URI so that Jena reads it the same way as a URL.
		model.read(useURI ? file : new File(file).toURI().toString());
	}

	public Set getAllClasses()
	{
		// TreeSet returns the URIs in sorted order.
		Set classes = new TreeSet();
		Iterator iter = model.listNamedClasses();
		while (iter.hasNext())
			classes.add(((OntClass) iter.next()).getURI());
		return classes;
	}

	public Iterator getSubClasses(String conceptURI)
	{
		Set subClasses = new TreeSet();
		OntClass concept = model.getOntClass(conceptURI);
		if (concept != null)
		{
			// true asks for direct subclasses only; anonymous subclasses are then skipped.
			Iterator iter = concept.listSubClasses(true);
			while (iter.hasNext())
			{
				OntClass sub = (OntClass) iter.next();
				if (sub.isURIResource())
					subClasses.add(sub.getURI());
			}
		}
		return subClasses.iterator();
	}

	public Set getRoots()
	{
		Set roots = new TreeSet();
		Iterator iter = model.listNamedClasses();
		while (iter.hasNext())
		{
			OntClass concept = (OntClass) iter.next();
			boolean root = true;
			// A class is a root when none of its direct superclasses is a named class other than
			// itself or owl:Thing. For example, a class whose only superclasses are owl:Thing and
			// a restriction is a root, while one that is also a subclass of a named class is not.
			Iterator supers = concept.listSuperClasses(true);
			while (supers.hasNext())
			{
				OntClass sup = (OntClass) supers.next();
				if (sup.isURIResource() && !sup.equals(concept)
						&& !sup.getURI().equals(com.hp.hpl.jena.vocabulary.OWL.Thing.getURI()))
					root = false;
			}
			if (root)
				roots.add(concept.getURI());
		}
		return roots;
	}

	public Hashtable getAllRelations()
	{
		Hashtable relations = new Hashtable();
		Iterator iter = model.listObjectProperties();
		while (iter.hasNext())
		{
			ObjectProperty relation = (ObjectProperty) iter.next();
			if (!relation.isURIResource())
				continue;
			// The weight is looked up in the relation's own namespace: for a relation ns#partOf it
			// reads ns#weight, and a relation without one gets 1.0.
			Statement weight = relation.getProperty(model.createProperty(relation
					.getNameSpace() + "weight"));
			relations.put(relation.getURI(), new Double(weight == null ? 1.0 : weight
					.getDouble()));
		}
		return relations;
	}

	public Set getRelationEnds(String conceptURI, String relationURI)
	{
		Set ends = new TreeSet();
		OntClass concept = model.getOntClass(conceptURI);
		if (concept == null)
			return ends;
		// getProperty returns a Property object even for an unknown URI, which then matches no
		// values or restrictions, so ends stays empty.
		Property relation = model.getProperty(relationURI);
		Iterator values = concept.listPropertyValues(relation);
		while (values.hasNext())
			addClass(ends, (RDFNode) values.next());
		// Only direct superclasses are checked, so restrictions declared further up the hierarchy
		// are not followed.
		Iterator supers = concept.listSuperClasses(true);
		while (supers.hasNext())
		{
			OntClass sup = (OntClass) supers.next();
			if (!sup.isRestriction())
				continue;
			Restriction r = sup.asRestriction();
			if (!r.onProperty(relation))
				continue;
			// Other restriction kinds on the same property, such as cardinality, add nothing.
			if (r.isSomeValuesFromRestriction())
				addClass(ends, r.asSomeValuesFromRestriction().getSomeValuesFrom());
			else if (r.isAllValuesFromRestriction())
				addClass(ends, r.asAllValuesFromRestriction().getAllValuesFrom());
		}
		return ends;
	}

	/**
	 * Adds the node to the set if it is a named class of the ontology.
	 */
	private void addClass(Set ends, RDFNode node)
	{
		// Drops blank nodes, literals and URIs the model does not know as classes, so ends only
		// ever holds named classes.
		if (node.isURIResource() && model.getOntClass(((Resource) node).getURI()) != null)
			ends.add(((Resource) node).getURI());
	}

	public String getDefinition(String conceptURI, String lang)
	{
		OntClass concept = model.getOntClass(conceptURI);
		return concept == null ? null : concept.getComment(lang);
	}

	public String getTitle(String conceptURI, String lang)
	{
		OntClass concept = model.getOntClass(conceptURI);
		return concept == null ? null : concept.getLabel(lang);
	}
}
