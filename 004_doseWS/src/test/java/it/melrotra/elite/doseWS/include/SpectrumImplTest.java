/*
 * JUnit 3 tests for SpectrumImpl over two spectra with 20 random weights each, topic0 to topic19,
 * sharing author and type but differing in URI and XPath. Most tests only print values: testClone
 * fails only if clone throws, and testEquals asserts that a clone equals its source.
 */
package it.melrotra.elite.doseWS.include;

import java.util.Hashtable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 *
 * @see it.melrotra.elite.doseWS.include.SpectrumImpl#SpectrumImpl 
 *
 */
public class SpectrumImplTest extends TestCase {
    
    Spectrum testSpectrum1;
	Spectrum testSpectrum2;

	/**
	 * Constructor
	 */
    public SpectrumImplTest(String testName) {
        super(testName);
		
		Hashtable testVector1=new Hashtable();
		Hashtable testVector2=new Hashtable();
		for (int i=0;i<20;i++){
		  // Math.random returns values in [0,1), so every weight is non-negative and the printed
		  // output differs from run to run.
		  double weight1=Math.random();
		  double weight2=Math.random();
		  testVector1.put("topic"+i,new Double(weight1));
		  testVector2.put("topic"+i,new Double(weight2));
		}
		testSpectrum1=new SpectrumImpl("uri1","Xpath1","Tester","junit", testVector1);
		testSpectrum2=new SpectrumImpl("uri2","Xpath2","Tester","junit", testVector2);
    }
	
	public static Test suite() {
        TestSuite suite = new TestSuite(SpectrumImplTest.class);
        return suite;
    }

    public void testGetFragmentURI() {
        System.out.println("testGetFragmentURI");
		System.out.println("Fragment URI:"+testSpectrum1.getFragmentURI());
    }

    public void testGetFragmentXPath() {
        System.out.println("testGetFragmentXPath");
		System.out.println("Fragment XPath:"+testSpectrum1.getFragmentXPath());
    }

    public void testGetAuthor() {
        System.out.println("testGetAuthor");
		System.out.println("Annotations author:"+testSpectrum1.getAuthor());
    }

    public void testGetType() {
        System.out.println("testGetType");
		System.out.println("Annotations type:"+testSpectrum1.getType());
    }

    public void testGetConcepts() {
    	System.out.println("testGetConcepts");
		System.out.println("concepts and weights:"+testSpectrum1.getConcepts().toString());	
    }

    public void testDist() {
        System.out.println("testDist");
		// With non-negative weights the cosine lies in [0,1] and qu to the power minus energy lies
		// in (0,1], so with alpha at 0.9 the printed distance falls between 0 and 1.
		System.out.println("Distance between spectra:"+testSpectrum1.dist(testSpectrum1,testSpectrum2));
    }

    /**
     * Only prints; setDistParameters is static, so calling it here would change the distance for
     * every spectrum in later tests.
     */
    public void testSetDistParameters() { 	
        System.out.println("testSetDistParameters");
    }
	
    public void testClone() {
    	System.out.println("testClone");
		try {    
			Spectrum clone=(Spectrum)testSpectrum1.clone();
			// SpectrumImpl does not override toString, so this prints the default class name and
			// hash form.
			System.out.println("clone:"+clone.toString());
		}
		catch(Exception e){
			fail("Error on clone"+e);
		}
    }
	
    public void testEquals() {
    	System.out.println("testClone");
		try {    
			Spectrum clone=(Spectrum)testSpectrum1.clone();
			System.out.println("clone:"+clone.getFragmentURI()+clone.getFragmentXPath());	
			System.out.println("original:"+testSpectrum1.getFragmentURI()+testSpectrum1.getFragmentXPath());	
			// equals compares only fragmentURI and fragmentXPath, and clone passes both on, so
			// this holds whatever the weights are.
			assertTrue("Failed: equals returned false",clone.equals(testSpectrum1));
		}
		catch(Exception e){
			fail("Error on clone"+e);
		}
    }
	
}
