package it.melrotra.elite.doseWS.agency;

import it.melrotra.elite.doseWS.agency.behaviours.CheckFilteringRequests;
import it.melrotra.elite.doseWS.agency.behaviours.GetAgentProviders;
import it.melrotra.elite.doseWS.agency.behaviours.ListenMessageBehaviour;
import it.melrotra.elite.doseWS.agency.messages.AnnotationAcceptanceMessage;
import it.melrotra.elite.doseWS.agency.messages.AnnotationOfferMessage;
import it.melrotra.elite.doseWS.agency.messages.AnnotationPreRequestMessage;
import it.melrotra.elite.doseWS.agency.messages.AnnotationRequestMessage;
import it.melrotra.elite.doseWS.agency.messages.Die;
import it.melrotra.elite.doseWS.agency.messages.ImAlive;
import it.melrotra.elite.doseWS.agency.messages.IndexRequestMessage;
import it.melrotra.elite.doseWS.agency.messages.IsAlive;
import it.melrotra.elite.doseWS.agency.messages.Message;
import it.melrotra.elite.doseWS.agency.parsers.MsgParser;
import it.melrotra.elite.doseWS.include.Lang;
import it.melrotra.elite.doseWS.include.Stemmer;

import jade.core.AID;
import jade.core.Location;
import jade.lang.acl.ACLMessage;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.htmlparser.Parser;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.parserapplications.StringExtractor;
import org.htmlparser.tags.FrameSetTag;
import org.htmlparser.tags.FrameTag;
import org.htmlparser.util.ParserException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import java.text.Normalizer;

public class FilterAgent extends DOSEAgent {

	private static final long serialVersionUID = 2L;
	public static final String SERVICE = "HTML_DocumentFiltering";
	
	private static final int HEIGHT = 768;
	private static final int WIDTH = 1024;
	private static final int LANG_FOUND = 4;
	private int LangDetectMax = 0; //numero massimo di parole core in un dizionario
	
	private String doc;
	private String stopWordsFileURL;
	private Hashtable stopDictionary;
	private Stemmer stemmer;
	private MsgParser msgParser;
	
	public HashSet requests;
	public HashSet annotators;
	
	private AID bestOffer;
	private AID manager;
	private int bestOfferRunnings;
	private Date bestOfferExpiration;
	
/****************************************/
/******************SETUP*****************/	
/****************************************/
	
	public void setup() {
		Object[] params = getArguments();
		Location loc = (Location) params[0];
		stopWordsFileURL = (String) params[1];
		manager = (AID) params[2];
		if (loc != null)
			this.doMove(loc);
		else
			sendRemoteLog("!!Location of the destination container is null", manager);
	}
	
	public void afterMove () {

		//recupero le stopwords
		acquireStopWords();
		
		//inizializzazione
		msgParser = new MsgParser();
		requests = new HashSet();
		annotators = new HashSet();
		stemmer = new Stemmer();
		
		//registrazione
		msgParser.register (IsAlive.class);
		msgParser.register (IndexRequestMessage.class);
		msgParser.register (Die.class);
		msgParser.register (AnnotationOfferMessage.class);
		msgParser.register(AnnotationAcceptanceMessage.class);
		
		//aggiunta dei behaviours
		addBehaviour(new ListenMessageBehaviour (this));
		addBehaviour(new CheckFilteringRequests(this));
		
		//aggiunta del GetAgentProvider
		addBehaviour(new GetAgentProviders (this, 30000L, "FragmentAnnotation", annotators));
		
		//registrazione
		register(SERVICE);
		
	}
	
	
/***************************************/
/***************MessageHandler**********/
/***************************************/	
	

	
	public void handleMessage(ACLMessage msg) {
		Message decodedMsg = msgParser.routeMessage(msg.getContent());
		if (decodedMsg instanceof IsAlive) {
			ImAlive content = new ImAlive(SERVICE);
			ACLMessage reply = msg.createReply();
			reply.setContent(content.createMsg());
			send(reply);
		} else if (decodedMsg instanceof IndexRequestMessage) {
			IndexRequestMessage req = (IndexRequestMessage) decodedMsg;
			requests.add(req.getRequestedURL());
			sendRemoteLog("ho ricevuto index request: "+req.getRequestedURL(), manager);	
		} else if (decodedMsg instanceof AnnotationOfferMessage) {
			AnnotationOfferMessage off = (AnnotationOfferMessage) decodedMsg;
			if (bestOffer == null || (off.getRunnings() <= bestOfferRunnings && bestOfferExpiration.compareTo(off.getDate()) <0) ) {
				bestOffer = msg.getSender();
				bestOfferRunnings = off.getRunnings();
				bestOfferExpiration = off.getDate();
			}
		} else if (decodedMsg instanceof AnnotationAcceptanceMessage) {
			//nessuna azione per l'accettazione
		} else if (decodedMsg instanceof Die) {
			doDelete();
		}
		 
		
	}

/***************************************/
/***************Filtraggio**************/
/***************************************/	
	
	/** Filtra il documento recuperato tramite l'URL <I>URL</I> */

	public void filter (String URL) {
		//recupero il testo del documento associato all'url
		getText(getRealContentURL(URL));
		//pagina non letta: getText ha gia' segnalato l'errore
		if (doc == null)
			return;
		//rimozione della nuisances e conversione in minuscole
		removeNuisances();
		//calcolo la lingua
		String lang = detectLanguage();
		//lingua non riconosciuta: il documento viene scartato
		if (lang == null) {
			sendRemoteLog("!! language not detected, discarding "+URL, manager);
			return;
		}
		//invio del prerequest
		sendPreRequest(lang);
		//cambio il linguaggio dello stemmer se possibile
		if (!stemmer.getLanguage().equals(lang)) {
			stemmer.initStemmer(Lang.getExtended(lang));
		}
		sendRemoteLog("sent prerequest of "+lang, manager);
		//rimozione delle stop words
		removeStopWords(lang);
		//stemming del documento
		stemDoc();
		//invio della request
		sendRequest(lang, URL);
		sendRemoteLog("sent Request: "+URL, manager);
	}

	private void sendPreRequest(String lang) {
		//creo il messaggio
		AnnotationPreRequestMessage preReq = new AnnotationPreRequestMessage (lang);			
		ACLMessage msg = new ACLMessage(ACLMessage.QUERY_REF);
		msg.setContent(preReq.createMsg());

		//aggiungo i recipient
		Iterator it1 = annotators.iterator();
		while (it1.hasNext())
			msg.addReceiver((AID) it1.next());

		//lo invio
		send(msg);	

		//lo resetto l'offerta migliore
		bestOffer = null;
		bestOfferRunnings = 1000; //non esistono gente con un running di più di 1000!!!
		bestOfferExpiration = new Date(System.currentTimeMillis());
	}

	private void sendRequest(String lang, String url) {
		try {
			//creo il messaggio
			AnnotationRequestMessage req = new AnnotationRequestMessage (doc, lang, url);			
			ACLMessage msg = new ACLMessage(ACLMessage.QUERY_REF);
			msg.setContent(req.createMsg());

			//aggiungo il solo recipient selezionato
			if (bestOffer != null)
				msg.addReceiver(bestOffer);
			else {
				//scelgo un annotator a caso
				Random r = new Random (System.currentTimeMillis());
				AID[] aids = new AID[0];
				aids = (AID[]) annotators.toArray(aids);
				int k = r.nextInt(aids.length);
				msg.addReceiver(aids[k]);
			}
			
			//lo invio
			send(msg);	
		} catch (Exception ex) {
			sendRemoteLog("!! SendRequest: "+ex.toString(), manager);
		}
	}
	

	/**
	 * Fa lo stemming del documento
	 */
	private void stemDoc () {
	   StringTokenizer st = new StringTokenizer (doc);

	   StringBuffer b = new StringBuffer();
	   while (st.hasMoreTokens()) {
		   String s = st.nextToken();
		   s = stemmer.stem(s);
		   b = b.append(" ").append(s);
	   }
	   doc = b.toString();
	}

	/**
	 * Estraggo la lingua del documento
	 * 
	 * @return la stringa della lingua
	 */
	private String detectLanguage() {

		// estraggo tutte le chiavi del dizionario (le lingue)
		String[] languages = new String[1];
		try {
			languages = (String[]) stopDictionary.keySet().toArray(languages);
		} catch (Exception ex) {
			sendRemoteLog("!! DetectLang: "+ex.toString(), manager);
		}
		if (languages.length < 1)
			return null;

		// un array per contare quante stopword ci sono per ogni lingua
		int[] coreWords = new int[languages.length];
		int langIndex = -1;
		Arrays.fill(coreWords, 0);
		boolean trovata = false;
		for (int i = 0; i < LangDetectMax && !trovata; i++) {// per ogni stopword
			for (int j = 0; j < languages.length; j++) {// per ogni lingua
				// prendo il vettore "core" associato alla lingua j-esima
				String stopword = (String) ((Vector) stopDictionary
						.get(languages[j])).elementAt(i);
				// controllo se la stopword e' nel doc corrente
				if (doc.indexOf(" " + stopword + " ") >= 0) {
					coreWords[j]++;
					if (coreWords[j] >= LANG_FOUND) {
						trovata = true;
						langIndex = j;
						break;
					}
				}
			}
		}

		// se la lingua non si trova ritorno null
		if (!trovata)
			return null;

		return languages[langIndex] + "";
	}

	/**
	 * Recupera le stopwords associate al path <I>stopWordsFileURL</I> in un
	 * <I>Hashtable</I> contentente per ogni lingua un <I>Vector</I> di
	 * stopwords. Il <I>Vector</I> e' strutturato in modo che tutte le parole
	 * "core" della lingua vengano memorizzate prima di quelle non core.
	 */
	private boolean acquireStopWords () {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// niente entita' esterne nel file delle stopwords
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse (stopWordsFileURL);

			// recupero l'elemento radice
			Element elemRoot = doc.getDocumentElement();

			// costruisco la struttura dati in cui memorizzare le stopwords
			stopDictionary = new Hashtable ();

			// e' necessario poter recuperare i dizionari per costruire la
			// struttura dati
			NodeList dictionaries = elemRoot.getElementsByTagName("dictionary");
			stopDictionary = new Hashtable(dictionaries.getLength());

			// per ogni dizionario
			for (int i = 0; i < dictionaries.getLength(); i++) {
				// prendo la lingua
				Element dict = (Element) dictionaries.item(i);
				String language = dict.getAttribute("language");
				String sizeStr = dict.getAttribute("size");
				int size = Integer.parseInt(sizeStr);

				Vector v = new Vector(size);

				// prendo tutti i tag core
				NodeList core = dict.getElementsByTagName("core");
				if (core.getLength() > LangDetectMax)
					LangDetectMax = core.getLength();
				// recupero le parole core
				for (int j = 0; j < core.getLength(); j++) {
					Element word = (Element) core.item(j);
					String term = ((Text) word.getFirstChild()).getData();
					v.add(term);
				}

				// prendo tutti i tag stop
				NodeList stop = dict.getElementsByTagName("stop");
				// recupero le parole non core
				for (int j = 0; j < stop.getLength(); j++) {
					Element word = (Element) stop.item(j);
					String term = ((Text) word.getFirstChild()).getData();
					v.add(term);
				}

				// aggiungo il dizionario nell'insieme
				stopDictionary.put(language, v);
			}

			return true;

		}catch (Exception exc) {
			sendRemoteLog("!! AcquireStopWords: "+exc.toString(), manager);
			return false;
		}

	}
	
	/**
	 * Recupera l'URL che punta al vero contenuto HTML di una certa pagina
	 * 
	 * @param URL
	 *            l'URL della pagina HTML
	 * @return l'URL del contenuto HTML della pagina
	 */
	private String getRealContentURL(String URL) {
		org.htmlparser.util.NodeList Nlist = null;
		// se non riesco a creare la pagina, significa che non c'e' contenuto (es:
		// gif,...)
		try {
			Parser parser = new Parser(URL);
			// cerco il primo tag frameset
			Nlist = parser.extractAllNodesThatMatch(new TagNameFilter("FRAMESET"));
		} catch (ParserException ex) {
			// in caso di eccezioni, restituisco l'URL originale
			return URL;
		}

		if (Nlist.size() > 0) {
			// prendo il primo vero frameset. Questo avviene perche' i frames
			// possono contenere altri frames
			FrameSetTag fs = (FrameSetTag) Nlist.elementAt(0);
			FrameTag f = null;
			while (f == null) {
				// recupero le rows e le cols
				String rows = fs.getAttribute("rows");
				String cols = fs.getAttribute("cols");
				// calcolo quale riga e quale colonna sono piu' grandi.
				int nRow = getBiggerStripe(rows, HEIGHT);
				int nCol = getBiggerStripe(cols, WIDTH);
				// calcolo il numero di colonne
				int totCols;
				// se cols e' null, ve n'e' solo una
				if (cols != null) {
					StringTokenizer st = new StringTokenizer(cols, ",");
					totCols = st.countTokens();
				} else
					totCols = 1;
				// indice del figlio nella riga e colonna scelte
				int son = (nRow - 1) * totCols + nCol - 1;

				// riprendo la lista di tutte le pagine (frames)
				Nlist = fs.getFrames();
				// tra questi, mi interessano solo i frame e frameset tag
				Nlist = Nlist.extractAllNodesThatMatch(new OrFilter(new TagNameFilter(
						"FRAME"), new TagNameFilter("FRAMESET")));
				// controllo se il figlio scelto e' un FRAMESET
				TagNameFilter tf = new TagNameFilter("FRAMESET");
				if (tf.accept(Nlist.elementAt(son)))
					// se ho un FRAMESET, vuol dire che devo riprendere nel while
					fs = (FrameSetTag) Nlist.elementAt(son);
				else
					f = (FrameTag) Nlist.elementAt(son);
			}

			return f.getFrameLocation();
		} else
			return URL;
	}

	/**
	 * Una volta avuto l'URL per la pagina corrente, ne estrae il testo.
	 * 
	 * @param URL
	 *            l'URL della pagina
	 * @see getRealContentUrl
	 */
	private void getText(String URL) {
		try {
			StringExtractor n = new StringExtractor(URL);
			doc = (new StringBuffer(" ")).append(n.extractStrings(false)).append(
					" ").toString();
		} catch (ParserException ex) {
			sendRemoteLog("!! getText: "+ex.toString(), manager);
			doc = null;
		}
	}
	
	/**
	 * Rimuove gli accenti e i caratteri non alfabetici
	 */
	private void removeNuisances () {
		//removeAccents
		doc = Normalizer.normalize (doc, Normalizer.Form.NFD);
		doc = doc.replaceAll("\\p{M}", "");
		//removeNotAlphabtics
		doc = doc.replaceAll("[^a-zA-Z]", " ");
		
		//put to lowercase
		doc = doc.toLowerCase();
	}
	
	/**
	 * Rimuove le stopwords 
	 * @param language lingua delle stopwords che si vogliono rimuovere
	 */
	private void removeStopWords (String language) {
		Vector v = (Vector) stopDictionary.get(language);
		for (int i = 0; i < v.size(); i++) {
			doc = doc.replaceAll(new StringBuffer (" ").append((String) v.elementAt(i)).append(" ").toString(), " ");
		}
	}
	
	/**
	 * Trova, all'interno di una stringa, il numero della riga o della colonna
	 * piu' larga. La stringa e' datta, ad esempio da: rows="300,*". In questo
	 * caso restituira' 2. Oppure: cols="10,90%". In questo caso restituisce 2.
	 * 
	 * @param set
	 *            la stringa da controllare
	 * @param max
	 *            il valore massimo che essa puo' assumere in percentuale
	 * @return l'indice della colonna o riga piu' grande
	 */
	private int getBiggerStripe(String set, int max) {
		if (set == null)
			return 1;
		StringTokenizer st = new StringTokenizer(set, ",");
		int[] numbers = new int[st.countTokens()];
		int Stars = 0;
		int tot = 0;
		int cont = 0;

		// prendo quanti asterischi ci sono
		int pos = set.indexOf('*');
		while (pos >= 0) {
			Stars++;
			pos = set.indexOf('*', pos + 1);
		}

		// analizzo tutti i token della stringa
		while (st.hasMoreTokens()) {
			String s = st.nextToken();

			// e' una stringa e contiene un *
			if (s.indexOf('*') >= 0) {
				// prendo solo i numeri
				s = s.replace('*', ' ');
				s = s.trim();
				try {
					numbers[cont] = Integer.parseInt("-" + s);
				} catch (NumberFormatException ex) {
					// quando j sara' trovato per ogni * se gli divido l'altezza
					// da sottrarre,
					// sara' pari ad 1 e restituira' 1
					numbers[cont] = -1;
				}
				// vuol dire che sono delle percentuali
			} else if (s.indexOf('%') > 0) {
				// prendo solo i numeri
				s = s.replace('%', ' ');
				s = s.trim();
				try {
					numbers[cont] = Integer.parseInt(s);
				} catch (NumberFormatException ex) {
					// da problemi solo quando alcuni asterischi mi stanno inclusi
					// in una percentuale: lo pongo ad 1 per sicurezza
					numbers[cont] = 1;
				}
				numbers[cont] = (numbers[cont] * max) / 100;
				tot += numbers[cont];
				// e' un numero: prendo semplicemente il numero
			} else {
				// prendo solo i numeri
				s = s.trim();
				try {
					numbers[cont] = Integer.parseInt(s);
				} catch (NumberFormatException ex) {
					numbers[cont] = 1;
				}
				tot += numbers[cont];
			}
			cont++;
		}

		// se ci sono asteriscchi esegui la divisione
		if (Stars > 0) {
			// se mi sono rimaste * da assegnare e voglio assegnarli
			int resto = (-1) * ((max - tot) / Stars);
			for (int i = 0; i < numbers.length; i++) {
				if (numbers[i] < 0) // se e' negativo, vuol dire che incontro un *
					numbers[i] = numbers[i] * resto; // appropio dei * rimasti
			}
		}

		int imaxim = 0;
		// restituisco la riga o colonna piu' grande
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i] > numbers[imaxim])
				imaxim = i;
		}

		return imaxim + 1;

	}

	
	
}
