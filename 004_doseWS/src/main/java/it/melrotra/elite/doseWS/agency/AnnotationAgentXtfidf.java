package it.melrotra.elite.doseWS.agency;

import it.melrotra.elite.doseWS.agency.behaviours.GetAgentProviders;
import it.melrotra.elite.doseWS.agency.behaviours.ListenMessageBehaviour;
import it.melrotra.elite.doseWS.agency.messages.AnnotationOfferMessage;
import it.melrotra.elite.doseWS.agency.messages.AnnotationPreRequestMessage;
import it.melrotra.elite.doseWS.agency.messages.AnnotationRequestMessage;
import it.melrotra.elite.doseWS.agency.messages.Die;
import it.melrotra.elite.doseWS.agency.messages.ImAlive;
import it.melrotra.elite.doseWS.agency.messages.IndexReportMessage;
import it.melrotra.elite.doseWS.agency.messages.IsAlive;
import it.melrotra.elite.doseWS.agency.messages.Message;
import it.melrotra.elite.doseWS.agency.messages.SynsetRequestMessage;
import it.melrotra.elite.doseWS.agency.messages.SynsetResponseMessage;
import it.melrotra.elite.doseWS.agency.parsers.MsgParser;
import it.melrotra.elite.doseWS.include.Lang;
import it.melrotra.elite.doseWS.include.MWord;
import it.melrotra.elite.doseWS.include.Stemmer;
import it.melrotra.elite.doseWS.include.Synset;
import it.melrotra.elite.doseWS.wrappers.SynsetWrapper;
import it.melrotra.elite.doseWS.wrappers.SynsetWrapperImpl;

import jade.core.AID;
import jade.core.Location;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;

/**
 * Implementation of an agent that offers the annotations service for fragments
 * 
 * @agent AnnotationAgent
 * 
 *        TODO: check language, Synsets.
 *  
 */
public class AnnotationAgentXtfidf extends DOSEAgent 
{	
	private static final long serialVersionUID = 1L;
	/** Service description */
	public static final String SERVICE= "FragmentAnnotation";
	/** multiwords of all the acquired synsets */
	private HashSet Mwords;
	private SynsetWrapper synWrapper;
	private Stemmer stemmer;
	/** language of the currently loaded synsets */
	private String lang;

	// service properties

	public String serverAnnoWS;

	public String endpointAnnoWS;

	/** AIds of agent offering the Synsets service */
	private HashSet synsetManager;
	/** Pending request; not handled by the behaviour */
	private HashSet requests;
	
	private AID manager;
	
	/** Parser to parse the Messages */
	private MsgParser msgParser;
	/** accumulated term frequencies per language */
	private Hashtable docHash;

	/** Agent state flag, true if is handling a request */
	protected boolean busy;
	/** number of documents processed per language */
	private Hashtable nDocs;
	private Date expirationDate;
	
	/**
	 * Agent setup - initializes internal state and moves to the destination
	 * container
	 */
	public void setup()
	{
		// Arguments are expected in order: destination Location, endpoint URL, manager AID.
		Object args[] = getArguments(); 
		Location loc = (Location) args[0]; 
		endpointAnnoWS = (String)args[1];
		manager = (AID)args[2];
		// server part of the endpoint, up to the first path separator
		int indx = endpointAnnoWS.indexOf("://") + 3;
		indx = endpointAnnoWS.indexOf("/", indx);
		serverAnnoWS = endpointAnnoWS.substring(0, indx+1);
		lang = new String("");
		docHash = new Hashtable();
		nDocs = new Hashtable();
		
		if (loc != null) 
		{ 
			// move to destination container 
			doMove(loc); 
		} 
		else
			sendRemoteLog("!!Location of the destination container is null", manager); 
	}

	/**
	 * Starts actual initialization after having moved
	 */
	public void afterMove()
	{
		// These are created only after the move. Until then they are null.
		msgParser = new MsgParser();
		requests = new HashSet();
		synsetManager = new HashSet();
		stemmer = new Stemmer();
		Mwords = new HashSet();
		expirationDate = new Date();
		// Registration happens before the listener below starts routing messages.
		msgParser.register(IsAlive.class);
		msgParser.register(Die.class);
		msgParser.register(AnnotationPreRequestMessage.class);
		msgParser.register(AnnotationRequestMessage.class);
		msgParser.register(SynsetResponseMessage.class);
		// parse messages
		addBehaviour(new ListenMessageBehaviour(this));
		// get remote Synsets services
		addBehaviour(new GetAgentProviders(this, 600000L, "SynsetDelivery", synsetManager));
		
		register(SERVICE);
	}

	/**
	 * Actual Message handler
	 */
	public void handleMessage(ACLMessage msg)
	{
		Message decodedMsg = msgParser.routeMessage(msg.getContent());

		if (decodedMsg instanceof IsAlive)
		{
			ImAlive content = new ImAlive(SERVICE);
			ACLMessage reply = msg.createReply();
			reply.setContent(content.createMsg());
			send(reply);
		}
		else if (decodedMsg instanceof AnnotationPreRequestMessage)
		{
			//check language and send ANSWER
			AnnotationPreRequestMessage preReq = (AnnotationPreRequestMessage) decodedMsg;
			// send ANSWER to sender if language is OK
			if(lang.equals(preReq.getLanguage()))
			{
    			ACLMessage reply = msg.createReply();
    			int index = this.getCurQueueSize();
    			// The offered position is one past the current queue size.
    			AnnotationOfferMessage resp = new AnnotationOfferMessage(expirationDate, index+1);
    			reply.setContent(resp.createMsg());
    			send(reply);
    			sendRemoteLog(new StringBuffer("Annotation Offer: queue=")
    							.append(resp.getRunnings())
    							.append(" exp=")
    							.append(resp.getDate().toString())
    							.toString(), 
    					manager);
			}
		}
		else if (decodedMsg instanceof AnnotationRequestMessage)
		{
			// An explicit request has been made and thus the requester has
			// accepted a previous QUERY
			AnnotationRequestMessage req = (AnnotationRequestMessage) decodedMsg;
			String reqLang = req.getLanguage();
			sendRemoteLog(
					new StringBuffer("Received request of ")
							.append(req.getURL()).toString(), 
					manager);
			if (!lang.equals(reqLang))
			{
				// request Synset
				SynsetRequestMessage synReq = new SynsetRequestMessage(reqLang);
				ACLMessage synReqMsg = new ACLMessage(ACLMessage.REQUEST);
				synReqMsg.setContent(synReq.createMsg());
				Iterator it1 = synsetManager.iterator();
				// No synset provider found yet by GetAgentProviders: the document cannot be
				// annotated.
				if (!it1.hasNext())
				{
					sendRemoteLog(new StringBuffer("!!! No synset provider yet.. Discarding document ")
					.append(req.getURL()).toString(), 
							manager);
					return;
				}
				// get an available manager
				AID sm = (AID)it1.next();
				synReqMsg.addReceiver(sm);
				send(synReqMsg);
				// wait
				MessageTemplate mt = MessageTemplate.MatchSender(sm);
				// Blocks the whole agent, so other incoming messages wait until this sender
				// replies, or for at most a minute.
				ACLMessage synsMsg = blockingReceive(mt, 60000);
				if (synsMsg == null)
				{
					sendRemoteLog(new StringBuffer("!!! No synsets received.. Discarding document ")
					.append(req.getURL()).toString(), 
							manager);
					return;
				}
				sendRemoteLog(new StringBuffer("Received synsets... in ").append(reqLang).toString(), manager);
				
				SynsetResponseMessage srm = (SynsetResponseMessage) SynsetResponseMessage.parse(synsMsg.getContent());
				// retrieve and store synsets
				if (!acquireSynsets(srm.getContent()))
				{
					
					sendRemoteLog(new StringBuffer("!!! Failure on loading Synsets.. Discarding document ")
					.append(req.getURL()).toString(), 
							manager);
					// Returns without an IndexReportMessage, so the manager gets no completion
					// report for this document.
					return;
				}
				// initialize theMorphologic analyzer
				// only if a new vocabulary is needed!
				stemmer.initStemmer(Lang.getExtended(lang));
			}
			// annotate
			annotate(req.getText(), req.getURL());
		}
		else if (decodedMsg instanceof SynsetResponseMessage)
		{
			// Should be used ONLY when accepting proposal
			sendRemoteLog("!!Received unexpected not requested synsets", manager);
		}
		else if (decodedMsg instanceof Die)
		{
			doDelete();
		}
	}
	
	public boolean annotate(String doc, String docURL)
	{
		Hashtable tfIdf = evaluateTfIdf(doc,docURL);
		Hashtable activation = evaluateConceptActivation(tfIdf);
		// Remote failures are logged inside composeAnnotations; the manager is then not told that
		// the document was indexed.
		if (!composeAnnotations(activation,docURL))
			return false;
		// INFORM manager of task finished
		ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
		IndexReportMessage rm = new IndexReportMessage(docURL);
		msg.setContent(rm.createMsg());
		msg.addReceiver(manager);
		send(msg);
		return true;
	}
	
	private Hashtable evaluateTfIdf(String doc, String docURL)
	{
		Hashtable tfDoc = evaluateTermFrequency(doc);
		Hashtable tfHash = null;
		
		if((tfHash =(Hashtable)docHash.get(lang)) != null)
		{
			addTfTerms(tfHash,tfDoc);
		}else
		{
			tfHash = new Hashtable();
			addTfTerms(tfHash,tfDoc);
		}
		// addTfTerms has already counted this document in nDocs and tfHash, so the current
		// document takes part in its own idf.
		docHash.put(lang, tfHash);
		
		// Now we have IDF for all the known words and for the current document tfDoc
		int langDocs = ((Integer)nDocs.get(lang)).intValue();
		Hashtable tfIdfWeights = new Hashtable();
		Iterator iterator = Mwords.iterator();
		while (iterator.hasNext())
		{
			String mword = (String)iterator.next();
			double tfIdf = 0.0;
			// A term with no entry in either table throws here, and the catch leaves its weight at
			// 0.
			try{
				double tf = ((Double)tfDoc.get(mword)).doubleValue();
				double tfSum = ((Double)tfHash.get(mword)).doubleValue();
				if ((tfSum != 0 )&&(langDocs != 0))
				{
					// Idf is log(langDocs / summed tf), both counted in this language. Each
					// document adds at most 1.0 per term, so tfSum never exceeds langDocs and the
					// weight is never negative. Example: langDocs 4, tfSum 2, tf 0.5 gives
					// 0.5 * ln 2 ≈ 0.35.
					tfIdf = tf*Math.log(langDocs/tfSum);
				}
			}
			catch(Exception e)
			{
			}
			tfIdfWeights.put(mword, new Double(tfIdf));
		}		
		
		return tfIdfWeights;
	}
	
	private Hashtable evaluateTermFrequency(String doc)
	{
		Iterator enumMwords = Mwords.iterator();
		Hashtable inDoc = new Hashtable();
		int max = 0;
		while(enumMwords.hasNext())
		{
			String mWord = (String)enumMwords.next();
			String stemmed = stemmer.stem(mWord);
			int occ = 0;
			int index = doc.indexOf(stemmed);
			// Counts non-overlapping occurrences by jumping past each match.
			while((index >= 0) && (index < doc.length()))
			{
				occ ++;
				index += stemmed.length();
				index = doc.indexOf(stemmed,index);
			}
			// remove stem
			doc = doc.replace(stemmed,"");


			inDoc.put(mWord,new Integer(occ));
			if (occ > max)
			{
				max = occ;
			}	
		}
		enumMwords = Mwords.iterator();
		while(enumMwords.hasNext())
		{
			String mword = (String)enumMwords.next();
			double tf = 0.0;
			try{
				if(max != 0)
				{
					// Normalizes by the most frequent multiword, so tf lies in [0,1]. Example:
					// counts 3 and 1 give 1.0 and 0.33. If nothing matched, every tf stays 0.
					tf = ((Integer)inDoc.get(mword)).doubleValue()/max;
				}
			}
			catch(Exception e)
			{
			}
			// Overwrites each Integer count with a Double, which later callers cast to.
			inDoc.put(mword,new Double(tf));	
		}
		
		return inDoc;
	}
	
	private void addTfTerms(Hashtable tfHash, Hashtable tfDoc)
	{
		Iterator iter = Mwords.iterator();
		while(iter.hasNext())
		{
			String mword = (String)iter.next();
			double tfSum = 0.0;
			try{
				tfSum = ((Double)tfHash.get(mword)).doubleValue();
			}
			catch(Exception e)
			{
			}
			double tfCur = 0.0;
			try{
				tfCur = ((Double)tfDoc.get(mword)).doubleValue();
			}
			catch(Exception e)
			{
			}

			tfSum = tfSum + tfCur;
			tfHash.put(mword, new Double(tfSum));
		}
		Integer langDocs = (Integer)nDocs.get(lang);
		nDocs.put(lang, new Integer(langDocs == null ? 1 : langDocs.intValue()+1));
	}
	
	private boolean composeAnnotations(Hashtable activation, String URL)
	{
		String xPath = new String("/html/body");
		String author = new String("default");
		String annType = new String("default");
		System.out.println(new StringBuffer("Activation: ").append(activation.toString()).toString());
		Enumeration enumeration = activation.keys();
		String[] topicURIs = new String[activation.size()];
		Double[] weights = new Double[activation.size()];
		int i = 0;
		while(enumeration.hasMoreElements())
		{
			String topicURI = (String)enumeration.nextElement();
			// Keys and weights are filled from the same pass, so topicURIs[i] and weights[i]
			// belong together.
			topicURIs[i] = topicURI;
			weights[i] = (Double)activation.get(topicURI);
			i++;
		}
		sendRemoteLog(new StringBuffer("Sending annotation for")
					.append(URL)
					.append("\nvalues:")
					.append(activation.toString())
					.toString(), 
			manager);
		try
		{
			// The namespace of the operation is the server part of the endpoint computed in setup.
			QName op = new QName(serverAnnoWS, "addAnnotations");
			ServiceFactory factory = ServiceFactory.newInstance();
			Service service = factory.createService(new QName("AnnoRepositoryWSService"));
			QName port = new QName("AnnoRepositoryWS");
			Call call = service.createCall(port);
			call.setTargetEndpointAddress(endpointAnnoWS);
			Object[] params = new Object[6];
			params[0] = URL;
			params[1] = xPath;
			params[2] = topicURIs;
			params[3] = weights;
			params[4] = author;
			params[5] = annType;
			// invoke remote web service. also use the QName
			call.setOperationName(op);
			Boolean ret = (Boolean)call.invoke(params);
			return ret.booleanValue();
		}
		catch(Exception excn)
		{
			sendRemoteLog(new StringBuffer("!! Calling AnnoWS: ").append(excn.toString()).toString(), 
					manager);
			return false;
		}
	}
	
	private Hashtable evaluateConceptActivation(Hashtable tfIdf)
	{
		Hashtable activation = new Hashtable();
		double norm = 0.0;
		Enumeration concepts = synWrapper.getConcepts();	
		while(concepts.hasMoreElements())
		{	
			String conceptURI = (String)concepts.nextElement();
			Synset syn = synWrapper.getSynset(conceptURI, lang);
			MWord[] mwords = syn.getMWords();
			double unAct = 0.0;
			for(int i=0; i<mwords.length; i++)
			{
				String mword = mwords[i].getMWord();
				double weight = 1.0;
				double wTfIdf = ((Double)tfIdf.get(mword)).doubleValue();
				unAct += weight * wTfIdf;
			}
			// Each concept's score is the sum of its multiwords' tf-idf, all with weight 1.0.
			// Dividing by the total makes the scores sum to 1. Example: 0.2 and 0.6 become 0.25
			// and 0.75.
			norm +=unAct;
			activation.put(conceptURI, new Double(unAct));
		}
		
		concepts = activation.keys();
		while(concepts.hasMoreElements())
		{
			String conceptURI = (String)concepts.nextElement();
			double value = ((Double)activation.get(conceptURI)).doubleValue();
			// If no concept scored, every activation is set to 0 rather than divided by zero.
			if (norm != 0.0)
				value = value/norm;
			else
				value = 0.0;
			activation.put(conceptURI, new Double(value));
		}	
		
		return activation;
	}
	
	private boolean acquireSynsets( String content)
	{
		try{
			// parse synsets
			byte buffer[] = content.getBytes();		
			InputStream inStream = new ByteArrayInputStream(buffer);
			synWrapper = new SynsetWrapperImpl();
			synWrapper.parseSynset(inStream);
			// Offers use this expiration from then on. Before any synsets load, it is the time
			// afterMove ran.
			expirationDate = synWrapper.getExpiration();
			Set langSet = synWrapper.getLanguages();
			// Takes the first element of a Set, so if several languages are present, the one
			// chosen depends on the set's order.
			lang = (String)langSet.toArray()[0];
			// compose full synset terms list, of this language only
			Mwords.clear();
			Enumeration concepts = synWrapper.getConcepts();
			while(concepts.hasMoreElements())
			{
				String conceptURI = (String)concepts.nextElement();
				Synset syn = synWrapper.getSynset(conceptURI, lang);
				MWord[] mwords = syn.getMWords();
				for(int i=0; i<mwords.length; i++)
				{
					Mwords.add(mwords[i].getMWord());
				}
			}
			return true;
		} catch (Exception exc)
		{
			sendRemoteLog(new StringBuffer("!! AcquireSynsets -2: ").append(exc.toString()).toString(), manager);
			// a half-loaded language is forgotten, so the next request reloads it
			lang = "";
			return false;
		}
	}

}
