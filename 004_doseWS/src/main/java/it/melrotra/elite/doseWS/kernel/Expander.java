package it.melrotra.elite.doseWS.kernel;

import it.melrotra.elite.doseWS.include.Spectrum;

/**
 * Turns a resource's base concept spectrum into one spread over related ontology concepts.
 */
public interface Expander
{

	/**
	 * Expands the given resource spectrum
	 * 
	 * @return An extended spectrum
	 */
	public Spectrum expandResourceSpectrum(Spectrum baseSpectrum);
}
