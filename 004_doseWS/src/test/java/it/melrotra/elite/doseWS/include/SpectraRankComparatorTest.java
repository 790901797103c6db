/*
 * Builds a base spectrum and six variants from one Hashtable that is changed between
 * constructions, then prints each variant's distance to the base before and after sorting with
 * SpectraRankComparator.
 */
package it.melrotra.elite.doseWS.include;

import java.util.Arrays;
import java.util.Hashtable;

import junit.framework.TestCase;

public class SpectraRankComparatorTest extends TestCase {
    
   private Spectrum spectra[];
   private Spectrum base;
    
    public SpectraRankComparatorTest(String arg0) {
        super(arg0);
        // SpectrumImpl copies this table when it is built, so each spectrum keeps the weights the
        // table held at that moment, even though later puts change the shared table.
        Hashtable concepts=new Hashtable();
        concepts.put("concept1", new Double(1));
        concepts.put("concept2", new Double(1));
        concepts.put("concept3", new Double(1));
        //Base
        base=new SpectrumImpl ("dummy", "dummy","dummy", "dummy", concepts);
        //Texts
        spectra=new Spectrum[6];
        //equals
        spectra[0]= new SpectrumImpl ("dummy", "dummy","dummy", "dummy", concepts);
        //different weigth first
        concepts.put("concept1", new Double(0.1));      
        // Weights are now 0.1, 1, 1, so the direction differs from the base and both the cosine
        // and norm terms drop.
        spectra[1]= new SpectrumImpl ("dummy", "dummy","dummy", "dummy", concepts);   
        //different weigth second
        concepts.put("concept2", new Double(0.1));      
        spectra[2]= new SpectrumImpl ("dummy", "dummy","dummy", "dummy", concepts);
        //different weigth third
        concepts.put("concept3", new Double(0.1));      
        // All weights are 0.1, the same direction as the base: the cosine is 1 and the energy is
        // sqrt(3*0.81), about 1.56, so dist is about 0.9+0.1*1.3^-1.56, or about 0.966, against
        // 1.0 for spectra[0].
        spectra[3]= new SpectrumImpl ("dummy", "dummy","dummy", "dummy", concepts);
        //different weigth first
        concepts.put("concept1", new Double(4));      
        spectra[4]= new SpectrumImpl ("dummy", "dummy","dummy", "dummy", concepts);
        // spectra[4] and spectra[5] hold the same weights (4, 0.1, 0.1), so the comparator returns
        // 0 for them and their order after the sort is tied.
        spectra[5]= new SpectrumImpl ("dummy", "dummy","dummy", "dummy", concepts);
    }
   
    public void testCompare(){
    	for (int i=0;i<spectra.length;i++){
    		System.out.println("Spectra["+i+"]: "+base.dist(base,spectra[i]) +" "+spectra[i]);
    	}
        // The comparator puts the larger dist first, and dist grows as spectra get closer, so the
        // spectra most like the base come first; nothing is asserted.
        Arrays.sort(spectra, new SpectraRankComparator(base));
        for (int i=0;i<spectra.length;i++){
    		System.out.println("Spectra["+i+"]: "+base.dist(base,spectra[i]) +" "+spectra[i]);
    	}
    }
}
