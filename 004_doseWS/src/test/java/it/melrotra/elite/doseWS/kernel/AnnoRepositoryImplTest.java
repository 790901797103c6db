package it.melrotra.elite.doseWS.kernel;

import it.melrotra.elite.doseWS.services.ServiceServer;
import junit.framework.Assert;
import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;

/**
 * Needs a live expander service (started in setUp) and the database named by db.url. Repository
 * state is static, so adding an annotation only works once init has run.
 */
public class AnnoRepositoryImplTest extends TestCase
{

	AnnoRepositoryImpl repository;

	public AnnoRepositoryImplTest(String testName)
	{
		super(testName);
		repository = new AnnoRepositoryImpl();
	}

	Server server;

	protected void setUp() throws Exception
	{
		server = ServiceServer.start(8080);
		testInitAnnoRepository();
	}

	protected void tearDown() throws Exception
	{
		server.stop();
	}

	public void testInitAnnoRepository()
	{
		try
		{
			AnnoRepositoryImpl.initAnnoRepository(
					"http://localhost:8080/axis/ExpanderWS.jws",
					"http://localhost:8080", "org.postgresql.Driver",
					System.getProperty("db.url", "jdbc:postgresql://db.example/pass3/"),
					System.getProperty("db.user", "pass3"),
					System.getProperty("db.password", "DB_PASSWORD"));
		} catch (Exception e)
		{
			Assert.fail("The AnnoRepository not inited\nError:" + e);
		}
	}

	public void testAddAnnotation()
	{
		try
		{
			repository.addAnnotation("prova", "prova",
					"http://a.com/ontology#ente", 1,"default","default");
		} catch (Exception e)
		{
			Assert.fail("Error while adding annotation Error:" + e);
		}
	}

	/**
	 * An expander endpoint without its scheme fails in Axis with a runtime JAXRPCException:
	 * addAnnotation reports that failure, not the empty reply read as a spectrum.
	 */
	public void testAddAnnotationReportsAFailedExpansion() throws Exception
	{
		AnnoRepositoryImpl.initAnnoRepository("localhost:8080/axis/ExpanderWS.jws",
				"http://localhost:8080", "org.postgresql.Driver", System.getProperty("db.url"),
				System.getProperty("db.user"), System.getProperty("db.password"));
		try
		{
			repository.addAnnotation("prova", "prova", "http://a.com/ontology#ente", 1, "default", "default");
			fail("no failure");
		} catch (Exception e)
		{
			assertTrue(e.toString(), e.toString().indexOf("unknown protocol: localhost") >= 0);
		} finally
		{
			testInitAnnoRepository();
		}
	}

	public static void main(String[] args)
	{
		AnnoRepositoryImplTest test = new AnnoRepositoryImplTest(
				"test AnnoRepository");

		// Init must come first, or the add call reaches storage before it is created.
		test.testInitAnnoRepository();
		test.testAddAnnotation();
	}

}
