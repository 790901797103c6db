package it.melrotra.elite.doseWS.services;

import it.melrotra.elite.doseWS.include.SpectrumImpl;
import it.melrotra.elite.doseWS.kernel.ExpanderImpl;

/**
 * Web service over kernel.ExpanderImpl, deployed by Axis at /axis/ExpanderWS.jws. The expander is
 * initialised once with its defaults (files/ontology/ontology.owl).
 */
public class ExpanderWS {

	public String expandResourceSpectrum(String serializedSpectrum) throws Exception {
		synchronized (ExpanderWS.class) {
			if (!ExpanderImpl.isReady())
				ExpanderImpl.initExpander();
		}
		SpectrumImpl expanded = (SpectrumImpl) new ExpanderImpl()
				.expandResourceSpectrum(SpectrumImpl.deSerialize(serializedSpectrum));
		return expanded.serialize();
	}
}
