/*
 * Builds a spectrum giving weight 1 to every root class of the ontology from OntologyImpl's
 * no-argument constructor, then initializes the expander and expands it. Expansion reads a static
 * cache that only initialization fills, so main runs the two tests in that order.
 */
package it.melrotra.elite.doseWS.kernel;

import it.melrotra.elite.doseWS.include.Spectrum;
import it.melrotra.elite.doseWS.include.SpectrumImpl;
import it.melrotra.elite.doseWS.wrappers.Ontology;
import it.melrotra.elite.doseWS.wrappers.OntologyImpl;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Tests the expander class:
 * 		-init
 * 		-do expansion
 */

public class ExpanderImplTest extends TestCase
{
    Spectrum testSpectrum;

    Expander expander;

    public ExpanderImplTest(String testName)
    {
        super(testName);
        Hashtable testVector = new Hashtable();
        Ontology onto = new OntologyImpl();
        Set roots = onto.getRoots();
        Iterator iter = roots.iterator();
        while (iter.hasNext())
        {
            // Each root becomes a key that expansion looks up in the expander's static
            // base-spectra cache.
            testVector.put((String) iter.next(), new Double(1));
        }
        testSpectrum = new SpectrumImpl("uri1", "Xpath1", "Tester", "junit",
                testVector);
        expander = new ExpanderImpl();
    }

    public static void main(String[] args)
    {
        ExpanderImplTest test = new ExpanderImplTest("test expander");
        test.testInitExpander();
        test.testExpandResourceSpectrum();
    }

    public static Test suite()
    {
        TestSuite suite = new TestSuite(ExpanderImplTest.class);
        return suite;
    }

    public void testInitExpander()
    {
        System.out.println("testInitExpander");
        try
        {
            // Uses the default isA weight, ontology file and URI setting, rebuilding the graph and
            // refilling the cache.
            ExpanderImpl.initExpander();
        } catch (Exception e)
        {
            Assert.fail("The Expander not inited\nError:" + e);
        }

    }

    public void testExpandResourceSpectrum()
    {
        System.out.println("testExpandResourceSpectrum");

        // Each root's cached base spectrum is scaled by its weight 1, and the results are summed
        // per concept.
        Spectrum xSpectrum = expander.expandResourceSpectrum(testSpectrum);
        System.out.println("Expanded spectrum:\n"
                + xSpectrum.getConcepts().toString());
    }
}
