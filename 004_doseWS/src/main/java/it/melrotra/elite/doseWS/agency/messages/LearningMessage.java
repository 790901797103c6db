package it.melrotra.elite.doseWS.agency.messages;

import it.melrotra.elite.doseWS.include.LearningPair;
import it.melrotra.elite.doseWS.include.MWord;
import it.melrotra.elite.doseWS.include.Synset;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * This class is used for creating the MSG XML document
 * that is exchanged among indexer filters to request a mutual update of their model by
 * learning some new terms.
 */
public class LearningMessage
	extends Message {

	/**
	 * Filled only by parse(), from the CWORD elements.
	 */
	private Set toLearn = new HashSet();

	/**
	 * Keyed by Synset.getConcept(); a repeated key keeps only the last synset put.
	 */
	private Hashtable toUpdate = new Hashtable();

	//the identifier string that accompanies every message for this communication protocol
	private static final String ID = "learning";

	/**
	 * Creates an XML document with a creation method. The document is composed of the MSG element which
	 * includes a number of concepts to update (with their mwords elements) and mwords to learn
	 *
	 * @param mwords a Hashtable containing Vectors of mwords to associate to a set of synsets
	 * @param cwords an HashSet containing a number of mwords to learn
	 * @param language the language exploited (dictionary to update)
	 * @return a String containing the the XML document rendered as a String
	 *
	 */
	public String createMsg(
		Hashtable mwords,
		HashSet cwords,
		String language){


		// Uses no instance state. Each mwords value must be a Vector of LearningPair and each
		// cwords element a LearningPair, or a ClassCastException is thrown. Hashtable key order is
		// unspecified, so CONCEPT order varies. Key "c" with a pair of occurrence 3 and term "x"
		// gives <CONCEPT uri="c"><MWORD occurrence="3">x</MWORD></CONCEPT>; language, URIs and
		// terms are escaped.
		Enumeration e = mwords.keys();

		StringBuffer buff = new StringBuffer(new StringBuffer("<?xml version=\"1.0\"?><MSG id=\"").append(ID).
							append("\" lang=\"").append(escape(language)).append("\">").toString());

		while (e.hasMoreElements()){

			String concept = (String)e.nextElement();
			buff = buff.append(new StringBuffer("<CONCEPT uri=\"").append(escape(concept)).append("\">").toString());
			Vector mw = (Vector)mwords.get(concept);

			// An empty Vector gives an empty CONCEPT, which parse() turns into a synset with no
			// mwords.
			for (int i=0; i< mw.size(); i++){
				LearningPair pair = (LearningPair)mw.elementAt(i);
				buff = buff.append(new StringBuffer( "<MWORD occurrence=\"").append(pair.occurrence)
										.append("\">").toString()).append(escape(pair.term)).append("</MWORD>");
			}

			buff = buff.append("</CONCEPT>");
		}

		Iterator it1 = cwords.iterator();

		while(it1.hasNext()){

			LearningPair pair = (LearningPair)it1.next();
			
			buff = buff.append(new StringBuffer("<CWORD occurrence=\"").append(pair.occurrence).append("\">").toString()).
									append(escape(pair.term)).append("</CWORD>");
		}

		//close the xml document
		return  buff.append( "</MSG>" ).toString();

	}

	/**
	 * Creates a Message objects from an XML document given as a string.
	 *
	 * @param msg the string representation of the XML document
	 * @return a Message initialised from the information contained in the msg string
	 *
	 */

	public static Message parse(String msg){

		// Unlike the other messages, any failure returns null without printing anything.
		LearningMessage learnMsg = new LearningMessage();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			StringReader reader = new StringReader( msg );
            InputSource source = new InputSource( reader );

			//the document containing the learning message
			Document synDoc = builder.parse( source );

			Element root = synDoc.getDocumentElement();

			// The root lang attribute applies to every synset built below.
			String lang = root.getAttribute("lang");

			// Searches all descendants, so CONCEPT elements are found at any depth; the MWORD
			// lookup below is scoped to one concept.
			NodeList concepts = root.getElementsByTagName("CONCEPT");

			for (int i=0; i<concepts.getLength(); i++){

				Element concept = (Element)concepts.item(i);

				NodeList mwordEntries = concept.getElementsByTagName("MWORD");

				MWord[] mwords = new MWord[mwordEntries.getLength()];

				for (int j=0; j<mwordEntries.getLength(); j++){

					Element mword = (Element)mwordEntries.item(j);

					// A missing or non-numeric occurrence attribute fails the whole message.
					int occurrence = Integer.parseInt(mword.getAttribute("occurrence"));

					// Weights are not carried in the message, so every parsed MWord gets 0.0.
					double weight = 0.0;

					String word = ((Text)mword.getFirstChild()).getData();
					mwords[j] = new MWord(word, occurrence, weight);
				}

				String conceptURI = concept.getAttribute("uri");

				Synset synToUpdate = new Synset( conceptURI, mwords, lang);
				learnMsg.addToUpdate(synToUpdate);
			}

			NodeList cwordEntries = root.getElementsByTagName("CWORD");

			for (int k=0; k<cwordEntries.getLength(); k++){

				Element cword = (Element)cwordEntries.item(k);

				int occurrence = Integer.parseInt(cword.getAttribute("occurrence"));

				double weight = 0.0;

				String word = ((Text)cword.getFirstChild()).getData();
				learnMsg.addToLearn(new MWord(word, occurrence, weight));

			}

			return learnMsg;

		} catch (Exception e){
			return null;
		}
	}

	private void addToLearn( MWord mword ){
		toLearn.add(mword);
	}

	private void addToUpdate(Synset synToUpdate){
		toUpdate.put(synToUpdate.getConcept(), synToUpdate);
	}

	/**
	 * Gets the identifier string
	 *
	 * @return the static identifier string mapping this communication protocol
	 */
	public static String getID(){
		return ID;
	}

	/**
	 * Gets the list of URIs of concepts linked to some mwords for a mutual update and learning
	 *
	 * @return a set containing the concept URIs
	 */
	public Set getConceptsToLearn(){
		return getConceptsToUpdate();
	}

	/**
	 *
	 * @return a set containing the concept URIs
	 */
	public Set getConceptsToUpdate(){
		// Hashtable key sets are live views: removing a key here removes its synset.
		return toUpdate.keySet();
	}

	/**
	 * Get the list of mwords to learn
	 *
	 * @return a set containing the learnable mwords
	 */
	public Set getToLearnMWords(){
		// Returns the internal set itself, so changes by the caller alter this message.
		return toLearn;
	}

	/**
	 * Get the synset registered for a concept
	 *
	 * @param concept the concept identifier
	 * @return the synset holding the mwords associated to the concept
	 */
	public Synset getToUpdateSynset(String concept){
		return (Synset)toUpdate.get(concept);
	}

	/**
	 * Generates the XML document string for the
	 * acknowledgment message
	 *
	 * @return a String representation of the XML document
	 */
	public String createAckMsg(){
		// The root here is MESSAGE, not MSG, so receivers must match that name.
		return new String( "<MESSAGE id=\"acknowledgeLearning\" />" );
	} //createAckMsg

}
