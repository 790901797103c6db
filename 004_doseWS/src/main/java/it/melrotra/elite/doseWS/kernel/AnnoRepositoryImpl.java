package it.melrotra.elite.doseWS.kernel;

import it.melrotra.elite.doseWS.include.Spectrum;
import it.melrotra.elite.doseWS.include.SpectrumImpl;
import it.melrotra.elite.doseWS.wrappers.DBWrapper;
import it.melrotra.elite.doseWS.wrappers.DBWrapperImpl;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

/**
 * All state is static, so every instance shares one storage and one expander endpoint.
 * initAnnoRepository must run before any instance method, because storage stays null until then.
 */
public class AnnoRepositoryImpl implements AnnoRepository
{

	private static DBWrapper storage;

	private static String endpoint = "http://localhost:8080/axis/ExpanderWS.jws";

	private static String server = "http://localhost:8080/";

	private static boolean ready = false;

	private static boolean debug = true;

	/**
	 * Initializes the AnnoRepository
	 * 
	 * @param endpoint
	 *            The URL of the expander service
	 * @param server
	 *            The namespace of the expander operation
	 * @param dbDriver
	 *            The driver class for the database
	 * @param dbURI
	 *            The URI of the database
	 * @param dbUser
	 *            The ID of the database user
	 * @param dbPassword
	 *            The password of the database user
	 */
	public static void initAnnoRepository(String endpoint, String server,
			String dbDriver, String dbURI, String dbUser, String dbPassword)
			throws Exception
	{
		// Storage is created first; if its constructor throws, endpoint, server and ready keep
		// their previous values.
		storage = new DBWrapperImpl(dbDriver, dbURI, dbUser, dbPassword);
		AnnoRepositoryImpl.endpoint = endpoint;
		AnnoRepositoryImpl.server = server;
		ready = true;
	}

	/**
	 * @return True if the AnnoRepository is initialized and the service is
	 *         ready
	 */
	public static boolean isReady()
	{
		return ready;
	}

	/**
	 * removes all the annotations (both x and base) for the given resource from
	 * the storage
	 * 
	 * @param uri
	 *            The URI of the resource
	 * @param xPath
	 *            The XPath of the resource fragment
	 * @param author
	 *            The author of the annotations
	 * @return 0 on completion, with errors an exception is thrown
	 * @throws Exception
	 */
	public int remove(String uri, String xPath, String author)
			throws Exception
	{

		// first remove the base spectrum
		int errorCode = storage.deleteSpectrum(uri, xPath, author, null);
		// A negative code from the wrapper means failure, and its dbStatus text becomes the
		// message. The cast holds because initAnnoRepository only ever assigns a DBWrapperImpl.
		if (errorCode < 0)
			throw new Exception(((DBWrapperImpl) storage).dbStatus());

		// then remove the x spectrum
		errorCode = storage.deleteXSpectrum(uri, xPath, author, null);
		// If this step fails, the base spectrum has already been deleted.
		if (errorCode < 0)
			throw new Exception(((DBWrapperImpl) storage).dbStatus());

		return 0;
	}

	/**
	 * inserts all the annotations received for a resource in the storage; the
	 * base spectrum is sent to the expander WS and both the base and the
	 * expanded representation are inserted into the system.
	 * 
	 * @param fragmentURI
	 *            The URI of the annotated resource
	 * @param fragmentXpath
	 *            The XPath of the annotated resource
	 * @param conceptURIandWeights
	 *            The table of concepts|weigths associated with the resource
	 * @param author
	 *            The user ID of the author of the annotation
	 * @param type
	 *            The equivalence class of the user
	 * @return 1 on completion, with errors an exception is thrown
	 * @throws Exception
	 */
	public int addAnnotations(String fragmentURI, String fragmentXpath,
			Hashtable conceptURIandWeights, String author, String type)
			throws Exception
	{

		// deserialize the spectrum
		if (debug)
			System.out.println("DEBUG: received spectrum,deserializing");
		Spectrum initialSpectrum = new SpectrumImpl(fragmentURI, fragmentXpath,
				author, type, conceptURIandWeights);
		// FIXME: check that fragmentURI and fragmentXpath respect the
		// constraints
		if (debug)
			System.out.println("DEBUG: deserialized spectrum:"
					+ initialSpectrum.toString());
		// sends the spectrum to expand
		Spectrum expandedSpectrum = sendExpansionRequest(initialSpectrum);
		// Expansion finishes before any insert, so a failed expansion call stores nothing.
		if (debug)
			System.out.println("DEBUG: received expanded spectrum:"
					+ expandedSpectrum.toString());

		// send the store request
		int errorCode = storage.insertSpectrum(initialSpectrum);
		if (debug)
			System.out.println("DEBUG: sent store request, errorCode:"
					+ errorCode);
		if (errorCode < 0)
			throw new Exception(((DBWrapperImpl) storage).dbStatus());

		// The base spectrum is already stored when this runs, so a failure here leaves it without
		// its expanded counterpart.
		errorCode = storage.insertXSpectrum(expandedSpectrum);
		if (errorCode < 0)
			throw new Exception(((DBWrapperImpl) storage).dbStatus());

		// FIXME:manage correctly the return errorCode
		return 1;
	}

	/**
	 * adds just one annotation for the given resource XPath, the annotations is
	 * not inserted directly, instead is packed into a table and passed to the
	 * general concept insertion routine
	 * 
	 * @param fragmentURI
	 *            The URI of the annotated resource
	 * @param fragmentXpath
	 *            The XPath of the annotated resource
	 * @param conceptURI
	 *            The URI of the concept being added
	 * @param weight
	 *            The weigth of the concept
	 * @param author
	 *            The ID of the user that inserted the annotation, can be
	 *            abstracted
	 * @param type
	 *            The profile class of the user
	 * @return The return code of addAnnotations, normally 1.
	 * @throws Exception
	 */
	public int addAnnotation(String fragmentURI, String fragmentXpath,
			String conceptURI, double weight, String author, String type)
			throws Exception
	{

		// A single concept is wrapped in a one-entry table, so it goes through the same
		// expand-then-store path as a full spectrum.
		Hashtable conceptURIandWeight = new Hashtable();
		conceptURIandWeight.put(conceptURI, new Double(weight));

		return addAnnotations(fragmentURI, fragmentXpath, conceptURIandWeight,
				author, type);
	}

	/**
	 * returns the list of resources having at least 'strict' % of the
	 * topicURIs
	 * 
	 * @param topicURIs
	 *            The list of the concepts for the search
	 * @param authors
	 *            ignored
	 * @param type
	 *            ignored
	 * @param strict
	 *            %match over the vector, if applicable
	 * @return The vector of the resource representations
	 * @see Spectrum
	 */
	public Vector searchByTopic(Vector topicURIs, Vector authors, String type,
			double strict)
	{
		// use the expanded representation to do the retrieval
		return storage.searchXByTopic(topicURIs,(int) (topicURIs.size()*strict));
	}

	/**
	 * Sends the serialized base spectrum to the remote expandResourceSpectrum operation over
	 * JAX-RPC and rebuilds a Spectrum from the returned string.
	 */
	private Spectrum sendExpansionRequest(Spectrum spectrum) throws Exception
	{
		String serializedXSpectrum = "";
		String serializedSpectrum = ((SpectrumImpl) spectrum).serialize();

		if (debug)
			System.out.println("DEBUG: trying to create communication stub");

		//create the call to the expander
		try
		{
			// The operation name is qualified by the server namespace set at init; endpoint only
			// supplies the address.
			QName op = new QName(server, "expandResourceSpectrum");
			ServiceFactory factory = ServiceFactory.newInstance();
			Service service = factory.createService(new QName(
					"ExpanderWSService"));
			QName port = new QName("ExpanderWS");
			Call call = service.createCall(port);
			if (debug)
				System.out.println("DEBUG: created communication stub");
			call.setTargetEndpointAddress(endpoint);
			call.setOperationName(op);
			Object[] params = new Object[]
			{ serializedSpectrum };
			if (debug)
				System.out.println("DEBUG: invoking the expander service");
			// The service must return the expanded spectrum as a serialized string, or this cast
			// fails.
			serializedXSpectrum = (String) call.invoke(params);
		} catch (Exception e)
		{
			e.printStackTrace();
			// Remote, call-creation and malformed-endpoint failures are rethrown with a message
			// naming the failing stage; any other failure is rethrown as it is.
			if (e instanceof RemoteException)
			{
				String error = "Error invoking the expander web service: ";
				error += e;
				throw new Exception(error);
			} else if (e instanceof ServiceException)
			{
				String error = "Error creating the call to the expander web service: ";
				error += e;
				throw new Exception(error);
			} else if (e instanceof MalformedURLException)
			{

				String error = "Error on the Expander end point: ";
				error += e;
				throw new Exception(error);
			} else
				throw e;
		}

		Spectrum expandedSpectrum = SpectrumImpl
				.deSerialize(serializedXSpectrum);
		return expandedSpectrum;
	}

	/**
	 * Loads a configuration file from the classpath
	 * 
	 * @param config
	 * @param confFile
	 * @throws Exception
	 */
	private static void loadConf(Properties config, String confFile)
			throws Exception
	{

		InputStream in = Expander.class.getClassLoader().getResourceAsStream(confFile);
		config.load(in);
	}

	public Vector reverseSearch(String fragmentURI, String fragmentXPath)
	{
		// Reads the expanded spectrum stored under the "default" author and type, then searches by
		// all of its concepts.
		Spectrum spectrum = storage.getXSpectrum(fragmentURI, fragmentXPath,
				"default", "default");

		Hashtable conceptsAndWeights = spectrum.getConcepts();
		Enumeration keys = conceptsAndWeights.keys();
		Vector topics = new Vector();
		while (keys.hasMoreElements())
		{
			topics.add((String) keys.nextElement());
		}

		// In searchByTopic the same argument is the topic count times strict, truncated: 4 topics
		// at 0.5 give 2, and 3 topics at 0.5 give 1. Here it is fixed at 1.
		return storage.searchXByTopic(topics,1);
	}
	
	/**
	 * Returns the expanded spectrum stored for the fragment under the "default" author and type.
	 */
	public Spectrum getSpectrum(String fragmentURI, String fragmentXPath)
	{
		return storage.getXSpectrum(fragmentURI, fragmentXPath,
				"default", "default");
	}
}
