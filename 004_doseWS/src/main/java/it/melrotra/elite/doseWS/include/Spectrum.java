/*
 * Contract for a fragment's spectrum: its URI, XPath, author and type, its concept table, and a
 * distance between two spectra.
 */
package it.melrotra.elite.doseWS.include;

import java.util.Hashtable;

public interface Spectrum {

	public String getFragmentURI();
	public String getFragmentXPath();
	public String getAuthor();
	public String getType();
	public Hashtable getConcepts();
	public double dist(Spectrum sa,Spectrum sb);
	Object clone() throws CloneNotSupportedException;
}
