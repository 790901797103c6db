package it.melrotra.elite.doseWS.wrappers;

import it.melrotra.elite.doseWS.include.Synset;

import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;

/**
 * Holds the synsets of a SYNSETS document, the form SynsetManager sends out of the database.
 */
public interface SynsetWrapper {

	public void parseSynset(InputStream in) throws Exception;

	public Date getExpiration();

	public Set getLanguages();

	public Enumeration getConcepts();

	public Synset getSynset(String conceptURI, String lang);
}
