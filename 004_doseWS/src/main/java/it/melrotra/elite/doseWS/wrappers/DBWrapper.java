package it.melrotra.elite.doseWS.wrappers;

import it.melrotra.elite.doseWS.include.Spectrum;

import java.util.Vector;

/**
 * Storage of the annotation spectra: the base spectra and the expanded (X) spectra. The int
 * results are counts, negative on error.
 */
public interface DBWrapper
{

	public int insertSpectrum(Spectrum spectrum) throws Exception;

	public int insertXSpectrum(Spectrum spectrum) throws Exception;

	public int deleteSpectrum(String uri, String xPath, String author, String type);

	public int deleteXSpectrum(String uri, String xPath, String author, String type);

	public Spectrum getXSpectrum(String uri, String xPath, String author, String type);

	/**
	 * @return the expanded spectra having at least level of the given topics, or null
	 */
	public Vector searchXByTopic(Vector topicURIs, int level);
}
