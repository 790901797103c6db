/*
 * Holds a concept URI, its language and an array of MWord entries, and serializes them as one
 * SYNSETENTRY element holding each entry's own serialization.
 */
package it.melrotra.elite.doseWS.include;

public class Synset {
	private String conceptURI;
	private MWord[] mwords;
	private String language;

	public Synset(String aConceptURI, MWord[] aMWordArray,
		String aLanguage){
		conceptURI = aConceptURI;
		// Array clones are shallow: the array is copied, but the MWord objects inside it are
		// shared.
		mwords = aMWordArray.clone();
		language = aLanguage;
	}

	public MWord[] getMWords() {
		return mwords.clone();
	}

	public void setMWords(MWord[] mwordsArray) {
		mwords = mwordsArray.clone();
	}

	public String getConcept() {
		return conceptURI;
	}

	public String getLanguage() {
		return language;
	}

	public String serialize() {
		StringBuffer serialized = new StringBuffer();

		serialized.append("<SYNSETENTRY lang=\"" + language +
		"\">");
		for (int i=0;i<mwords.length;i++) {
			serialized.append(mwords[i].serialize());
		}
		serialized.append("</SYNSETENTRY>");
		return serialized.toString();
	}

}
