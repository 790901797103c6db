package it.melrotra.elite.doseWS.agency;

import it.melrotra.elite.doseWS.agency.behaviours.ListenMessageBehaviour;
import it.melrotra.elite.doseWS.agency.messages.Die;
import it.melrotra.elite.doseWS.agency.messages.ImAlive;
import it.melrotra.elite.doseWS.agency.messages.IsAlive;
import it.melrotra.elite.doseWS.agency.messages.LearningMessage;
import it.melrotra.elite.doseWS.agency.messages.Message;
import it.melrotra.elite.doseWS.agency.messages.SynsetRequestMessage;
import it.melrotra.elite.doseWS.agency.messages.SynsetResponseMessage;
import it.melrotra.elite.doseWS.agency.parsers.MsgParser;
import it.melrotra.elite.doseWS.include.MWord;
import it.melrotra.elite.doseWS.include.Synset;
import it.melrotra.elite.doseWS.wrappers.DBWrapperImpl;

import jade.core.AID;
import jade.lang.acl.ACLMessage;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

/**
 * The SynsetManager is an employee of the Agency. It answers SynsetRequest
 * messages with the synsets stored in the DB, and stores the synsets received
 * through Learning messages.
 * 
 */
public class SynsetManager extends DOSEAgent {

	public static final String SERVICE = "SynsetDelivery";
	public static final String filePrefix = "synset_";

	private String dbUser = null;
	private String dbPassword = null;
	private String dbUri = null;
	private String dbDriver = null;
	private String ontoUri = null;

	private MsgParser msgParser = null;

	private boolean isAlive = false;

	private DBWrapperImpl storage = null;
	private AID manager;

	/**
	 * Initialize the object from Agent arguments, registers the known message
	 * types in the parser and adds the message listening behavior
	 */
	public void setup() {
		// Arguments are positional: 0 driver, 1 user, 2 password, 3 DB URI, 4 ontology URI, 5 the
		// manager's AID used for remote logs.
		Object args[] = getArguments();
		// initialize argument variables
		dbDriver = (String) args[0];
		dbUser = (String) args[1];
		dbPassword = (String) args[2];
		dbUri = (String) args[3];

		try {

			//instantiate a DB Wrapper
			storage =
				new DBWrapperImpl(dbDriver, dbUri, dbUser, dbPassword);

		} catch (Exception e) {
			System.err.println("Error while creating DBWrapperImpl: " + e);
			doDelete();
		}

		this.ontoUri = (String) args[4];
		this.manager = (AID) args[5];
		// create the parser for JADE Messages
		msgParser = new MsgParser();
		msgParser.register(LearningMessage.class);
		msgParser.register(IsAlive.class);
		msgParser.register(SynsetRequestMessage.class);
		msgParser.register(Die.class);
		// add a ListenMessageBehaviour
		addBehaviour(new ListenMessageBehaviour(this));
		// Set only after the listener is added; manageIsAlive puts ImAlive content in its reply
		// only while this is true.
		isAlive = true;
		this.sendRemoteLog("I'm Alive", manager);
		// register in the DF
		this.register(SERVICE);

	}
	
	/**
	 * Message treat system: a new message is parsed and translated into an
	 * object, then react lunching the appropriate method
	 * 
	 * @param msg
	 *            the incoming ACLMessage
	 */
	public void handleMessage(ACLMessage msg) {
		// get the string from the ACLMessage
		String msgContent = msg.getContent();
		// create the reply to send
		ACLMessage reply = msg.createReply();
		// use a message parser to transform string into object
		Message decodedMessage = msgParser.routeMessage(msgContent);
		// if the transformation yielded a known type then react
		// if an IsAlive request, answer that this entity is alive
		if (decodedMessage instanceof IsAlive)
			this.manageIsAlive(reply);
		// if a Learning Message, store the updated synsets
		if (decodedMessage instanceof LearningMessage)
			this.manageLearningMessage(reply, (LearningMessage) decodedMessage);
		// if a Synset request, respond with the synsets
		if (decodedMessage instanceof SynsetRequestMessage) {
			this.sendRemoteLog("Synrequest!!!",manager);
			this.manageSynsetRequestMessage(
				reply,
				(SynsetRequestMessage) decodedMessage);
		}
		// if a Die request, annihilate
		if (decodedMessage instanceof Die)
			this.manageDie();

	}

	/**
	 * The reply is sent whatever isAlive holds; when it is false the reply goes out without the
	 * ImAlive content.
	 */
	private void manageIsAlive(ACLMessage toSend) {
		// create a reply: this is a not blocking behavior
		ImAlive alive = new ImAlive(SERVICE);
		if (isAlive)
			toSend.setContent(alive.createMsg());
		// re-send the message directly! Fast and easy
		send(toSend);
	}

	private void manageDie() {
		doDelete();
	}

	/**
	 * Learning messages get no reply; the synsets are only stored.
	 */
	private void manageLearningMessage(ACLMessage toSend, LearningMessage toLearn) {
		manageUpdates(toLearn);
	}

	private void manageSynsetRequestMessage(ACLMessage toSend, SynsetRequestMessage request) {
		// build the synsets content for the reply
		String responseContent = buildSynsetFileContent(request);
		SynsetResponseMessage ack = new SynsetResponseMessage(responseContent);
		toSend.setContent(ack.createMsg());
		send(toSend);

	}
	
	/**
	 * Each concept is stored on its own, so a failing update is printed and the loop goes on with
	 * the next concept.
	 */
	private void manageUpdates(LearningMessage msg) {
		this.sendRemoteLog(">>>>> Received Learning Message <<<<<",manager);
		Set conceptsToUpdate = msg.getConceptsToUpdate();
		Iterator iterUpdate = conceptsToUpdate.iterator();
		while (iterUpdate.hasNext()){
			String concept = (String) iterUpdate.next();
			Synset syn = msg.getToUpdateSynset(concept);
			sendRemoteLog(syn.serialize(),manager);
			try {
				storage.updateSynset(syn,true);
			} catch(Exception e){
				System.out.println("Error on synset update: "+e);
			}
		}
	}


	// ATTENTION: we accept any synset, with the only
	// constraint of a language use as parameter
	private String buildSynsetFileContent(SynsetRequestMessage request) {
		
		Synset[] allSyns = null;
		// Default of 1 is only kept if counting fails, and then the method returns before using
		// it.
		int total = 1;
		
		try {
		allSyns = storage.getAnySynset(request.lang());
		total = storage.countAnnotations();
		} catch (Exception e) {
			System.out.println("Error when accessing DB for getting synsets: "+e);
			// On any DB error the response carries an empty string instead of a SYNSETS document.
			return "";
		}
		
		// Layout: <SYNSETS onto expiration> then, per synset, <SYNSET concept annoProbability>
		// with the serialized synset, then </SYNSETS>.
		StringBuffer msgContent = new StringBuffer();
		msgContent.append(makePreamble());
		for (int i=0;i<allSyns.length;i++){
				// Share of all annotations that use this concept, e.g. 5 of 200 gives 0.025.
				double annoProbability = evaluateAnnoProbability(allSyns[i].getConcept(),total);
				msgContent.append("<SYNSET concept=\""+Message.escape(allSyns[i].getConcept())+
											"\" annoProbability=\""+annoProbability+"\">");
				sendRemoteLog("Annotation Probability: "+annoProbability,manager);
				// Must run before serialize, since it writes the probabilities that get
				// serialized.
				evaluateProbability(allSyns[i]);
				msgContent.append(allSyns[i].serialize());
				msgContent.append("</SYNSET>");	
		}
		msgContent.append(makeClosure());

		return msgContent.toString();
	}

	private File buildTempFile(SynsetRequestMessage request) {
		File tempFile = null;
		// build a (temprary) file that contains the synsets
		try {

			tempFile = File.createTempFile("SynResp", null);
			FileWriter writer = new FileWriter(tempFile);
			writer.write(buildSynsetFileContent(request));
			writer.flush();
			writer.close();

		} catch (Exception e) {
			System.out.println("Error while writing temporary file: " + e);

		}
		return tempFile;
	}

	private String makePreamble() {

		String preamble = new String();
		Calendar now = Calendar.getInstance();
		// The expiration is 10 seconds after the response is built.
		now.add(Calendar.SECOND,10);
		SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateTimeInstance();
		df.applyPattern("yyyy:MM:dd:HH:mm:ss:S:Z");
		
		preamble =
			"<SYNSETS onto=\""
				+ ontoUri
				+ "\" expiration=\""
				+ df.format(now.getTime())
				+ "\">";
		return preamble;
	}

	private String makeClosure() {

		return new String("</SYNSETS>");
	}
	
	/**
	 * Rewrites each MWord's probability as frequency*weight over the sum of those products.
	 * Example: (3,1) and (1,2) give 3 and 2, sum 5, so 0.6 and 0.4. When the sum is 0 the
	 * probabilities are left as they were.
	 */
	private void evaluateProbability(Synset s){
		//the probability of each MWord of a sent synset is
		//(frequencyOfOccurrence*formulaWeight)/SUM_i(AllMWordFrequencyOfOccurrence*formulaWeight)
		
		MWord[] mwords = s.getMWords();
		//evaluate sum
		double wOccurrence = 0.0;
		for (int i=0;i<mwords.length;i++){
			
			wOccurrence+=mwords[i].getFrequency()*mwords[i].getWeight();
		}
		
		if (wOccurrence!=0){
			for (int j=0;j<mwords.length;j++){
				mwords[j].setProbability(	(mwords[j].getFrequency()*mwords[j].getWeight())
											/wOccurrence);
			}
		}
		
		s.setMWords(mwords);
		
	}
	
	private double evaluateAnnoProbability(String uri,int totalAnnotations){
		int nAnnotations=0;
		// Returns 0.0 when there are no annotations, avoiding a division by zero, and also when
		// the DB query fails.
		if (totalAnnotations < 1 )
			return 0.0;
		try {
			nAnnotations = storage.countAnnotations(uri);
		} catch (Exception e) {
			System.out.println("Error when accessing DB for getting synsets: "+e);
			return 0.0;
		}
		return ((double)nAnnotations/totalAnnotations);
	}

}
