/*
 * Links a concept URI to a float weight in public fields.
 */
package it.melrotra.elite.doseWS.include;

public class RelationToConcept{
	public String uriConcept;
	public float weight;
	public RelationToConcept(String uriConcept, float weight){
		this.uriConcept=uriConcept;
		this.weight=weight;
	}
}
