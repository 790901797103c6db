package it.melrotra.elite.doseWS.services;

import it.melrotra.elite.doseWS.include.SpectrumImpl;
import it.melrotra.elite.doseWS.kernel.ExpanderImpl;

/**
 * Web service over kernel.ExpanderImpl, deployed by Axis at /axis/ExpanderWS.jws. The expander is
 * initialised once on the ontology file named by the system property ontology.file.
 */
public class ExpanderWS {

	public String expandResourceSpectrum(String serializedSpectrum) throws Exception {
		synchronized (ExpanderWS.class) {
			if (!ExpanderImpl.isReady())
				ExpanderImpl.initExpander(new Double(0.5),
						System.getProperty("ontology.file", "files/ontology/ontology.owl"), Boolean.FALSE);
		}
		SpectrumImpl expanded = (SpectrumImpl) new ExpanderImpl()
				.expandResourceSpectrum(SpectrumImpl.deSerialize(serializedSpectrum));
		return expanded.serialize();
	}
}
