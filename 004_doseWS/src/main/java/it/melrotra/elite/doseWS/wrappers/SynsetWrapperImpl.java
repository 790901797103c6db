/*
 * Parses a SYNSETS XML document with DOM into a table of Synset objects, keyed first by concept
 * URI and then by language. It also records the expiration time and each language seen.
 * parseSynset must run before the getters return anything. Calling it again adds to the same
 * tables, and a later entry for the same concept and language replaces the earlier one.
 */
package it.melrotra.elite.doseWS.wrappers;

import it.melrotra.elite.doseWS.include.MWord;
import it.melrotra.elite.doseWS.include.Synset;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads &lt;SYNSETS onto expiration&gt;&lt;SYNSET concept&gt;&lt;SYNSETENTRY lang&gt;&lt;MWORD weight
 * occurrence&gt;word... as written by SynsetManager from DBWrapperImpl.getAnySynset.
 */
public class SynsetWrapperImpl implements SynsetWrapper {

	private Date expiration;

	private Set languages = new HashSet();

	// concept URI -> (language -> Synset)
	private Hashtable synsets = new Hashtable();

	public void parseSynset(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Refusing any DOCTYPE stops the parser from reading DTDs or external entities named in
		// the input.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		// The attribute must match the colon-separated pattern, which ends in milliseconds and a
		// time zone, or parse throws ParseException.
		expiration = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss:S:Z").parse(root.getAttribute("expiration"));
		// getElementsByTagName matches descendants at any depth, not only direct children.
		NodeList synsetList = root.getElementsByTagName("SYNSET");
		for (int i = 0; i < synsetList.getLength(); i++) {
			Element synset = (Element) synsetList.item(i);
			String concept = synset.getAttribute("concept");
			NodeList entries = synset.getElementsByTagName("SYNSETENTRY");
			for (int j = 0; j < entries.getLength(); j++) {
				Element entry = (Element) entries.item(j);
				String lang = entry.getAttribute("lang");
				NodeList words = entry.getElementsByTagName("MWORD");
				MWord[] mwords = new MWord[words.getLength()];
				for (int k = 0; k < mwords.length; k++) {
					Element word = (Element) words.item(k);
					// A missing occurrence or weight attribute reads as an empty string, so the
					// parse throws NumberFormatException.
					mwords[k] = new MWord(word.getTextContent(), Integer.parseInt(word.getAttribute("occurrence")),
							Double.parseDouble(word.getAttribute("weight")));
				}
				Hashtable byLang = (Hashtable) synsets.get(concept);
				if (byLang == null)
					synsets.put(concept, byLang = new Hashtable());
				byLang.put(lang, new Synset(concept, mwords, lang));
				languages.add(lang);
			}
		}
	}

	public Date getExpiration() {
		return expiration;
	}

	public Set getLanguages() {
		// Returns the live set, so callers see the languages from later parses and can change the
		// set.
		return languages;
	}

	public Enumeration getConcepts() {
		return synsets.keys();
	}

	public Synset getSynset(String conceptURI, String lang) {
		Hashtable byLang = (Hashtable) synsets.get(conceptURI);
		return byLang == null ? null : (Synset) byLang.get(lang);
	}
}
