/*
 * Starts a JADE main container and launches the AgencyManager in it under the name theBoss. The
 * constructor does all the work: it reads the agency host, repository host and database settings
 * from system properties with fallback defaults, builds the twelve positional start arguments and
 * starts the agent. Any failure is only printed.
 */
package it.melrotra.elite.doseWS.agency;

import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.wrapper.AgentContainer;
import jade.wrapper.AgentController;

import java.util.HashSet;

public class testAgency {

	/** The started AgencyManager; DoseAgencyWS hands it requests through its O2A queue. */
	public AgentController myManager;

	public static void main( String args[] )
	{
		testAgency tAgency = new testAgency();	
	}
	
	public testAgency(){
		try{
		jade.core.Runtime rt = jade.core.Runtime.instance();
		// A null host, port -1 and null platform id leave JADE's defaults in place.
		Profile p = new ProfileImpl(null, -1, null);
		AgentContainer myContainer = rt.createMainContainer(p);
		myContainer.start();
		
		
   		String host = System.getProperty("agency.host", "agency-host.example");
   		String repoHost = System.getProperty("repository.host", "repository-host.example");
   		// The container provider service URLs, passed as the last argument.
   		HashSet v = new HashSet();
   		v.add("http://"+repoHost+":8080/axis/ContainerProviderWS.jws");
   		Integer delayMinutes = new Integer(10000);
		String annotationURI;
		String expanderURI;
		String searchURI = "";
		annotationURI = "http://"+repoHost+":8080/axis/AnnoRepositoryWS.jws";
		expanderURI = "";
		searchURI = "";
		// Each slot is known only by its position, named in the trailing comments, so moving an
		// entry changes what the agent receives in that slot.
		Object[] args = new Object[12];
			args[0]=host; 		//host
			args[1]=annotationURI;	//annoURI
			args[2]=expanderURI;	//"expanderURI"
			args[3]=searchURI;	//searchURI
			args[4]=delayMinutes;//delayMitutes
			args[5]=new String("http://"+repoHost+":8080/axis/stopwordDictionary.xml");//stopWordDictURL
			args[6]=new String("http://"+repoHost+":8080/axis/ontology.owl"); //ontoUri
			// The database URL, user and password can be overridden with the db.url, db.user and
			// db.password system properties.
			args[7]=System.getProperty("db.url", "jdbc:postgresql://db-host.example/dosedb/"); //dbUri
			args[8]=System.getProperty("db.user", "dose_user"); //dbUser
			args[9]=System.getProperty("db.password", "DB_PASSWORD"); //dbPassword
			args[10]=new String("org.postgresql.Driver");
			args[11]=v;
			myManager =
			myContainer.createNewAgent("theBoss", "it.melrotra.elite.doseWS.agency.AgencyManager",args);
		   // createNewAgent only creates the agent; start is what makes it run.
		   myManager.start();
		}   
   catch (Exception exB)
   {
   	System.out.println(">>"+exB);
   }
	}	
}
