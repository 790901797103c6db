/*
 * Exposes the annotation repository as web service operations that take and return plain strings,
 * numbers and arrays. Every operation first calls repository(), which initialises the repository
 * on first use from the db.* system properties and then returns a new AnnoRepositoryImpl. Spectra
 * go back to the caller as the strings produced by SpectrumImpl.serialize.
 */
package it.melrotra.elite.doseWS.services;

import it.melrotra.elite.doseWS.include.SpectrumImpl;
import it.melrotra.elite.doseWS.kernel.AnnoRepositoryImpl;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Web service over kernel.AnnoRepositoryImpl, deployed by Axis at /axis/AnnoRepositoryWS.jws. The
 * repository is initialised once from the system properties db.url, db.user and db.password, with
 * the ExpanderWS at http://localhost:8080/axis/ExpanderWS.jws.
 */
public class AnnoRepositoryWS {

	/**
	 * Synchronized on the class so that two concurrent first calls cannot both run
	 * initAnnoRepository; once isReady is true, later calls skip it.
	 */
	private static synchronized AnnoRepositoryImpl repository() throws Exception {
		if (!AnnoRepositoryImpl.isReady()) {
			AnnoRepositoryImpl.initAnnoRepository("http://localhost:8080/axis/ExpanderWS.jws", "http://localhost:8080/",
					"org.postgresql.Driver",
					System.getProperty("db.url", "jdbc:postgresql://localhost/dosedb?stringtype=unspecified"),
					System.getProperty("db.user", "dose_user"), System.getProperty("db.password", "DB_PASSWORD"));
		}
		return new AnnoRepositoryImpl();
	}

	public String[] searchByTopic(String[] topicURIs, String[] authors, String type, Double strict) throws Exception {
		// The arrays are wrapped in Vectors for the repository; a null array, or a null strict,
		// throws NullPointerException before any search runs.
		Vector found = repository().searchByTopic(new Vector(java.util.Arrays.asList(topicURIs)),
				new Vector(java.util.Arrays.asList(authors)), type, strict.doubleValue());
		// A null result from the repository becomes an empty array.
		if (found == null)
			return new String[0];
		String[] result = new String[found.size()];
		// Each element is cast to SpectrumImpl, so the repository must return only that type.
		for (int i = 0; i < result.length; i++)
			result[i] = ((SpectrumImpl) found.get(i)).serialize();
		return result;
	}

	public Boolean addAnnotation(String uri, String xPath, String conceptURI, Double weight, String author,
			String type) throws Exception {
		repository().addAnnotation(uri, xPath, conceptURI, weight.doubleValue(), author, type);
		return Boolean.TRUE;
	}

	public Boolean addAnnotations(String uri, String xPath, String[] topicURIs, Double[] weights, String author,
			String type) throws Exception {
		// Pairs topicURIs[i] with weights[i]. A shorter weights array throws
		// ArrayIndexOutOfBoundsException, a null weight throws NullPointerException from
		// Hashtable, and a repeated topic keeps only its last weight.
		Hashtable conceptsAndWeights = new Hashtable();
		for (int i = 0; i < topicURIs.length; i++)
			conceptsAndWeights.put(topicURIs[i], weights[i]);
		repository().addAnnotations(uri, xPath, conceptsAndWeights, author, type);
		return Boolean.TRUE;
	}

	public String getSpectrum(String uri, String xPath) throws Exception {
		return ((SpectrumImpl) repository().getSpectrum(uri, xPath)).serialize();
	}
}
