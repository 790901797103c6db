/*
 * Loads an OWL file from a relative path and runs each OntologyImpl query in a fixed order from
 * the constructor, printing the results and elapsed milliseconds. The timings share the time1 and
 * time2 fields, so each step's first figure is measured from whatever time1 the step before left,
 * while the repeated call is timed on its own.
 */
package it.melrotra.elite.doseWS.test;

import it.melrotra.elite.doseWS.wrappers.OntologyImpl;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class OntologyImplTest {

	long time1, time2;
	OntologyImpl ont;
	
	public OntologyImplTest() {
		
		// The ontology is built before time1 is set, so loading time is in no printed figure.
		ont = new OntologyImpl("files/ontology/ontoPescar.owl",false);
		
		time1 = System.currentTimeMillis();
		System.out.println(time1);
		System.out.println("Testing roots");
		testRoots();
		System.out.println("Testing all classes");
		testGetAllClasses();
		System.out.println("Testing all relations");
		testAllRelations();
		System.out.println("Testing relation");
		testRelationEnds();
		System.out.println("Testing definition and title");
		testDefinitionAndTitle();
		
	}

	public static void main(String[] args) {
		
		new OntologyImplTest();
	}

	private void testRoots(){
		
		Set roots = ont.getRoots();
		time2 = System.currentTimeMillis();
		System.out.println(roots.toString());
		System.out.println(time2 - time1);
		
		time1 = System.currentTimeMillis();
		roots = ont.getRoots();
		System.out.println(roots.toString());
		// Unlike the first call, this timing includes printing the roots, as does the second
		// timing in testAllRelations.
		time2 = System.currentTimeMillis();
		System.out.println(time2 - time1);		
	}
	
	private void testGetAllClasses(){
		Iterator iter = ont.getAllClasses().iterator();
		while(iter.hasNext()){
			System.out.println(iter.next().toString());		
		}
		// Measured from the time1 set in testRoots, so this spans its second call and every class
		// printed here.
		time2 = System.currentTimeMillis();
		System.out.println(time2 - time1);
		
		time1 = System.currentTimeMillis();
		iter = ont.getAllClasses().iterator();
		while(iter.hasNext()){
			System.out.println(iter.next().toString());
		}
		time2 = System.currentTimeMillis();
		System.out.println(time2 - time1);		
	}

	private void testAllRelations(){
		Hashtable ht = ont.getAllRelations();
		time2 = System.currentTimeMillis();
		System.out.println(ht.toString());
		System.out.println(time2 - time1);
		
		time1 = System.currentTimeMillis();
		ht = ont.getAllRelations();
		System.out.println(ht.toString());
		time2 = System.currentTimeMillis();
		System.out.println(time2 - time1);		
	}
	
	private void testRelationEnds(){
		Iterator iter = ont.getRelationEnds("http://a.com/ontology#ente","http://a.com/ontology#provides").iterator();
		while(iter.hasNext()){
			System.out.println(iter.next().toString());
		}
	}

	private void testDefinitionAndTitle(){
		
		System.out.println(ont.getDefinition("http://a.com/ontology#ente", "en"));
		System.out.println(ont.getTitle("http://a.com/ontology#servizio", "it"));
	}
}
