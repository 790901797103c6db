/*
 * Moves to a container given in its start arguments, then serves document annotation requests for
 * one language at a time. On a request whose language differs from the loaded one, or whose
 * synsets have expired, handleMessage asks a synset provider and blocks for its XML answer, which
 * acquireSynsets turns into multi-word to concept relations, per-concept probabilities, the
 * language and an expiration time. annotate then finds those multi-words in the text, combines
 * their weights per concept, and sends each result to an annotation web service. It also sends
 * repeated leftover words to the provider for learning and reports the indexed URL to the manager.
 * acquireSynsets must have succeeded before annotate runs, since annotate reads the state it
 * fills.
 */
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
import it.melrotra.elite.doseWS.agency.messages.LearningMessage;
import it.melrotra.elite.doseWS.agency.messages.Message;
import it.melrotra.elite.doseWS.agency.messages.SynsetRequestMessage;
import it.melrotra.elite.doseWS.agency.messages.SynsetResponseMessage;
import it.melrotra.elite.doseWS.agency.parsers.MsgParser;
import it.melrotra.elite.doseWS.include.Lang;
import it.melrotra.elite.doseWS.include.LearningPair;
import it.melrotra.elite.doseWS.include.RelationToConcept;
import it.melrotra.elite.doseWS.include.Stemmer;

import jade.core.AID;
import jade.core.Location;
import jade.core.behaviours.Behaviour;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.Call;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * An agent for annotating documents  
 */
public class AnnotationAgent extends DOSEAgent{
	private static final long serialVersionUID = 1L;
	public static final String SERVICE = "FragmentAnnotation";
	private static final int newTermMinOccur = 5; 		
	/**
	 * Maps each multi-word term to a Vector of RelationToConcept, one per concept it belongs to,
	 * each holding the concept URI and the term's weight.
	 */
	private Hashtable Mwords;                             //multi-words in the concepts
	/**
	 * Maps a concept URI to its annotation probability as a Float; it scales that concept's
	 * combined weight in composeAnnotations.
	 */
	private Hashtable conceptsAnnoProbability;
	private Stemmer stemmer;
	private String lang;
	public String serverAnnoWS;
	public String endpointAnnoWS;
	private Date expirationDate;
	private HashSet synsetManager;
	private HashSet requests;
	private AID manager;
	private MsgParser msgParser;
	protected boolean busy;

	//-------------------------------------------	
	@Override
	public void setup(){
		// Arguments are expected in this order: destination Location, annotation web service
		// endpoint, manager AID.
		Object[] params = this.getArguments();
		Location loc = (Location)params[0];
		this.endpointAnnoWS = (String)params[1];
		manager = (AID)params[2];
		int indx = endpointAnnoWS.indexOf("://") + 3;
		indx = endpointAnnoWS.indexOf("/",indx);
		serverAnnoWS = endpointAnnoWS.substring(0,indx+1);
		// An empty language means no synsets are loaded, so a request in any non-empty language
		// triggers a synset load.
		this.lang = new String("");
		if(loc!=null){
			this.doMove(loc);
		}else{
			sendRemoteLog("!!Location of the destination container is null",manager);
		}
	}
	
	@Override
	public void afterMove(){
		// Working state is built here rather than in setup, so it exists on the destination
		// container.
		this.msgParser = new MsgParser();
		this.requests = new HashSet();
		this.synsetManager=new HashSet();
		this.stemmer=new Stemmer();
		this.Mwords=new Hashtable();
		
		// Only these five message types are decoded; anything else fails every instanceof check in
		// handleMessage and is ignored.
		this.msgParser.register(IsAlive.class);
		this.msgParser.register(Die.class);
		this.msgParser.register(AnnotationPreRequestMessage.class);
		this.msgParser.register(AnnotationRequestMessage.class);
		this.msgParser.register(SynsetResponseMessage.class);
		
		Behaviour listeningBehaviour = new ListenMessageBehaviour(this);
		addBehaviour(listeningBehaviour);
		// Runs every 600000 ms (ten minutes) with the SynsetDelivery service name and the
		// synsetManager set, which handleMessage and annotate then read as the pool of synset
		// provider AIDs.
		Behaviour providerSearch = new GetAgentProviders(this,1000*60*10,"SynsetDelivery",this.synsetManager);
		addBehaviour(providerSearch);
		
		register(SERVICE);
	}
	
	@Override
	public void handleMessage(ACLMessage msg){  
		Message decodedMsg = this.msgParser.routeMessage(msg.getContent());	
		if(decodedMsg instanceof IsAlive){
			ImAlive content = new ImAlive(SERVICE);
			ACLMessage reply = msg.createReply();
			reply.setContent(content.createMsg());
			send(reply);
			return;
		}
		if(decodedMsg instanceof AnnotationPreRequestMessage){
			AnnotationPreRequestMessage preReq = (AnnotationPreRequestMessage)decodedMsg;
			// An agent loaded for another language stays silent, so it makes no offer.
			if(!this.lang.equals(preReq.getLanguage()))
				return;
			ACLMessage reply = msg.createReply();
			// The queue size counts this prospective request too, hence the +1; the expiration
			// tells the requester how long the loaded synsets stay usable.
			AnnotationOfferMessage resp = new AnnotationOfferMessage(expirationDate,this.getCurQueueSize()+1);
			reply.setContent(resp.createMsg());
			send(reply);
			sendRemoteLog("Annotation Offer: queue=" + resp.getRunnings() + " exp=" + resp.getDate().toString(),manager);
			return;
		}
		if(decodedMsg instanceof AnnotationRequestMessage){
			AnnotationRequestMessage req = (AnnotationRequestMessage) decodedMsg;			
			String reqLang = req.getLanguage();
			sendRemoteLog("Received request of "+req.getURL(),manager);
			// The loaded synsets are reused only when both the language matches and they have not
			// expired; otherwise they are fetched again, even for the same language.
			if((this.lang.equals(reqLang)) && (isExpirationValid())){
				this.annotate(req.getText(),req.getURL());
				return;
			}
			//request the synsets
			SynsetRequestMessage synReq = new SynsetRequestMessage(reqLang);
			ACLMessage synReqMsg = new ACLMessage(ACLMessage.REQUEST);
			synReqMsg.setContent(synReq.createMsg());
			Iterator it = this.synsetManager.iterator();
			// No synset provider found yet by GetAgentProviders: the document cannot be annotated.
			if(!it.hasNext()){
				sendRemoteLog("!!! No synset provider yet.. Discarding document "+req.getURL(),manager);
				return;
			}
			// Only the first AID the set's iterator yields is asked; there is no fallback to other
			// providers.
			AID sm = (AID)it.next(); 			//take an AID in Synset AIDs list
			synReqMsg.addReceiver(sm);
			this.send(synReqMsg);
			MessageTemplate mt = MessageTemplate.MatchSender(sm);
			// Blocks the whole agent, including its other behaviours, until a message from that
			// provider arrives; messages from other senders stay queued meanwhile.
			synReqMsg = this.blockingReceive(mt);
			sendRemoteLog("Received synsets... in "+reqLang,manager);
			SynsetResponseMessage srm = (SynsetResponseMessage)SynsetResponseMessage.parse(synReqMsg.getContent());			
			// On failure acquireSynsets resets lang, so the next request fetches the synsets
			// again.
			if(this.acquireSynsets(srm.getContent())==false){
				sendRemoteLog("!!! Failure on loading Synsets.. Discarding document "+req.getURL(),manager);
				return;
			}
			//annotate the document
			this.annotate(req.getText(),req.getURL());
			return;			
		}
		if(decodedMsg instanceof SynsetResponseMessage){
			sendRemoteLog("!!Received unexpected not requested synsets",manager);
			return;
		}
		if(decodedMsg instanceof Die){
			// Any decoded message other than the types above reaches this point and is dropped.
			doDelete();
		}
		return;
	}
	
	private boolean isExpirationValid(){
  	    // Returns false only when now is strictly after the expiration; a time exactly equal to it
  	    // still counts as valid.
  	    Date d = new Date(System.currentTimeMillis());
  	    if(d.compareTo(expirationDate)>0)
  	    	return false;
  	    return true;
    }
	
	public boolean annotate(String doc, String docURL){
		Hashtable occurrences=new Hashtable();
		Hashtable results=new Hashtable();
		// resultingSynsets returns the text with every matched multi-word removed, so
		// filterNewWords afterwards counts only words not already linked to a concept.
		doc = this.resultingSynsets(doc,results,occurrences);		
		this.composeAnnotations(results,docURL);
		HashSet cwords=this.filterNewWords(doc);		
		ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
		LearningMessage lm = new LearningMessage();		
		msg.setContent(lm.createMsg(occurrences,cwords,lang));
		Iterator it = this.synsetManager.iterator();
		// The learning report goes to the first provider in the set, with the per-concept
		// occurrence counts and the repeated leftover words.
		msg.addReceiver((AID)it.next());
		this.send(msg);
		/*send InformMessage to Manager: the document was indexed*/
	    msg = new ACLMessage(ACLMessage.INFORM);
	    IndexReportMessage rm = new IndexReportMessage(docURL);	
		msg.setContent(rm.createMsg());
		msg.addReceiver(this.manager);
		this.send(msg);
		// The result is true whatever happens; web service failures are only logged inside
		// composeAnnotations.
		return true;
	}
	
	private HashSet filterNewWords(String doc){
		HashSet hs=new HashSet();
		// Sorting makes equal words adjacent, so each run length is that word's count. For "b a a
		// a a a a" the run of six "a" gives LearningPair("a",6), while "b" with 1 is dropped.
		String[] splitted=doc.split("[ ]+");
		Arrays.sort(splitted);
		String old = splitted[0];
		int cont=0;
		for(int i=0;i<splitted.length;i++){
			if(splitted[i].equals(old))
				cont++;
			else{
				// The test is strictly greater than newTermMinOccur (5), so a word needs at least
				// six occurrences.
				if(cont>newTermMinOccur)
					hs.add(new LearningPair(old,cont));
				old=splitted[i];
				cont=1;
			}
		}
		//the last run of equal words
		if(cont>newTermMinOccur)
			hs.add(new LearningPair(old,cont));
		return hs;
	}
	
	private void composeAnnotations(Hashtable t, String URL){
		Enumeration e = t.keys();
		while(e.hasMoreElements()){
			String concept = (String)e.nextElement();
			Vector v = (Vector)t.get(concept);
			// Combines the term weights with a noisy-OR and scales by the concept's probability.
			// Weights 0.5 and 0.2 give 0.5*0.8=0.4, then 1-0.4=0.6, and with probability 0.9 the
			// annotation weight is 0.54.
			float annoWeight = 1;
			for(int i=0;i<v.size();i++)
				annoWeight *= 1-((RelationToConcept)v.elementAt(i)).weight;
			annoWeight = (1-annoWeight) * ((Float)this.conceptsAnnoProbability.get(concept)).floatValue();			
			sendRemoteLog("Send Annotation: "+URL+" "+concept+" "+annoWeight+" "+lang,manager);
			try{
	    	    // A fresh JAX-RPC Call to addAnnotation is built for each concept; the operation's
	    	    // namespace is the server prefix derived in setup.
	    	    QName op = new QName(serverAnnoWS,"addAnnotation");
	    	    javax.xml.rpc.ServiceFactory factory = javax.xml.rpc.ServiceFactory.newInstance();
	        		javax.xml.rpc.Service service = factory.createService(new QName("AnnoRepositoryWSService"));
	        		QName port = new QName("AnnoRepositoryWS");
	        		Call call = service.createCall(port);
	        		call.setTargetEndpointAddress(this.endpointAnnoWS);
	    	    Object[] params = new Object[6];
	    	    params[0] = URL;
	    	    params[1] = "/html/body"; //the annotation covers the whole document
	    	    params[2] = concept;
	    	    params[3] = new Double(annoWeight);
	    	    params[4] = "default";
	    	    params[5] = "default";
    	    		call.setOperationName(op);
	    	    Boolean ret = (Boolean)call.invoke(params);
			}
    	    catch(Exception ex){
    	    		// A failed call is logged and the loop goes on to the next concept, so one
    	    		// failure does not stop the others.
    	    		sendRemoteLog("!! Calling AnnoWS: "+ ex.toString(),manager);
    	    }
		}
	}
	
	private String resultingSynsets(String doc, Hashtable results, Hashtable occurrences){
		//check the "stemmed document" for Mwords, counts them
		Enumeration enumMwords = this.Mwords.keys();
		while(enumMwords.hasMoreElements()){
            String mWord = (String)enumMwords.nextElement();
            // The text is searched, as passed, for the stemmed form of each multi-word.
            String stemmed = stemmer.stem(mWord);
            if(doc.indexOf(stemmed)>=0){
            	int occ=1,index=doc.indexOf(stemmed);
            	// Restarting at index+1 counts overlapping matches: stem "aa" in "aaa" counts 2.
            	while((index=doc.indexOf(stemmed,index+1))>=0){
            		occ++;
            	}
            	// Matches are removed as each key is processed, so when one stem contains another,
            	// the Hashtable's enumeration order decides which of them keeps the shared text.
            	doc=doc.replace(stemmed,"");
            	Enumeration e = ((Vector)this.Mwords.get(mWord)).elements();
            	RelationToConcept r; 
            	while(e.hasMoreElements()){
            		r=(RelationToConcept)e.nextElement();
            		Vector occRel;
            		if(results.containsKey(r.uriConcept))
            			occRel=(Vector)results.get(r.uriConcept);
            		else occRel=new Vector(5,2);
            		// results gains the matched term and its weight under each concept the term
            		// relates to; composeAnnotations later folds these into one weight.
            		occRel.add(new RelationToConcept(mWord,r.weight));
            		results.put(r.uriConcept,occRel);
            		Vector lp;
            		if(occurrences.containsKey(r.uriConcept)){
            			lp=(Vector)occurrences.get(r.uriConcept);
            		}else{
            			lp=new Vector(5,2);
            		}
            		// occurrences records the same term with its match count, and annotate sends
            		// it in the learning message.
            		lp.add(new LearningPair(mWord,occ));
            		occurrences.put(r.uriConcept,lp);
            	}
            }            
		}
		return doc;
	}
	
	private boolean acquireSynsets(String content){
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//no external entities or DTDs are loaded from the received content
			factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
			factory.setExpandEntityReferences(false);
    		DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader reader = new StringReader(content);
			InputSource source =  new InputSource(reader);
			Document doc = builder.parse(source);
			Element elemRoot = doc.getDocumentElement();
			// The expiration attribute must follow the pattern applied below, or parse throws and
			// the outer handler reports failure.
			String expiration = elemRoot.getAttribute("expiration");
			SimpleDateFormat df = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance();
			// HH is the 24-hour field. Z expects an offset such as +0100.
			df.applyPattern("yyyy:MM:dd:HH:mm:ss:S:Z");
            Date myDate = df.parse(expiration);
			this.expirationDate = myDate;
			// The previous multi-words are replaced, not merged, so only the newly received
			// language stays loaded. If a later step fails, the expiration and this table may
			// already hold new values while lang is reset.
			this.Mwords = new Hashtable();
			NodeList terms = elemRoot.getElementsByTagName("SYNSET");
			this.conceptsAnnoProbability= new Hashtable(terms.getLength()); 	//annotation probability of each concept
			for(int i=0;i<terms.getLength();i++){
				//synsets
				Element concept =(Element)terms.item(i);
				String uriConcept=concept.getAttribute("concept");
				String annoProbStr = concept.getAttribute("annoProbability");
				// A non-numeric annoProbability makes the Float constructor throw; the outer
				// handler then catches it and clears lang.
				this.conceptsAnnoProbability.put(uriConcept,new Float(annoProbStr));
				// The language and stemmer come from the first SYNSETENTRY of the first SYNSET
				// only; all other synsets are taken to be in the same language.
				if(i==0){
					Element e = (Element)concept.getElementsByTagName("SYNSETENTRY").item(0); 
					this.lang = e.getAttribute("lang");
					stemmer.initStemmer(Lang.getExtended(lang));
				}
				NodeList mwords = concept.getElementsByTagName("MWORD");
				for(int j=0;j<mwords.getLength();j++){
					//multi-words, for each synset (concept)
					Element word = (Element)mwords.item(j);
					String val = word.getAttribute("weight");
					try{
						float weight = Float.parseFloat(val);			
						String term = ((Text)word.getFirstChild()).getData();
						// A term listed under several concepts collects one RelationToConcept per
						// concept in a single Vector.
						if(!this.Mwords.containsKey(term)){ 
							Vector v=new Vector(1,1); //size=1 cause the first element is added here
							v.add(new RelationToConcept(uriConcept,weight));
							this.Mwords.put(term,v);
						}else{
							//more relations: add the relation to the ones already known for the term
							Vector vector = (Vector)this.Mwords.remove(term);
							vector.add(new RelationToConcept(uriConcept,weight));
							this.Mwords.put(term,vector);
						}
					}catch(Exception ex){
						this.sendRemoteLog("!! AcquireSynsets -1: "+ex.toString(),manager);
						// One unreadable MWORD aborts the whole load, and the request is then
						// discarded by the caller; the half-loaded language is forgotten, so the
						// next request reloads it.
						this.lang = "";
						return false;
					}
				}
			}
			return true;
		}catch(Exception exc){
			sendRemoteLog("!! AcquireSynsets -2: "+exc.toString(),manager);
			this.lang = "";
			return false;
		}
	}
}
