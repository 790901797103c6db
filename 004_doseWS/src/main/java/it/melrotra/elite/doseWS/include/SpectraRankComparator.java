package it.melrotra.elite.doseWS.include;

import java.io.Serializable;
import java.util.Comparator;

//Used to rank some Spectra by comparing their distance metric with a base Spectrum
public class SpectraRankComparator implements Comparator, Serializable{	
	
	private Spectrum base;
	
	
	public SpectraRankComparator (Spectrum base){
		this.base=base;
	}
	
	/**
	 * dist grows as spectra get closer, so this descending order puts the most similar spectrum
	 * first.
	 */
	public int compare(Object o1, Object o2){
		double dist1=base.dist(base,(Spectrum)o1);
		double dist2=base.dist(base,(Spectrum)o2);
		if (dist1>dist2){
			return -1;
		}
		else if(dist1<dist2){
			return 1;
		}
		else{
			return 0;
		}
	}

}
