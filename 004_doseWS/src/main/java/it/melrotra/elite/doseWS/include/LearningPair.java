/*
 * Pairs a term with an integer occurrence count in public fields.
 */
package it.melrotra.elite.doseWS.include;

public class LearningPair{
	public String term;
	public int occurrence;
	
	public LearningPair(String t, int n){
		term = t;
		occurrence = n;
	}
}
