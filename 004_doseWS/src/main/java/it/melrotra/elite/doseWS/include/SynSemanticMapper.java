/*
 * Maps free text to weighted ontology class URIs using per-language synonym sets read as RDF
 * models. The constructor loads every "syn_<lang>" model and builds a stemmed copy of it, together
 * with per-language sets of single words, stemmed words and compound terms. map() then counts the
 * compound terms and the words whose stems are known, and looks each counted term up in both the
 * plain and the stemmed model. It turns each matching member's weight into a score for the bag
 * (class) that holds it. The scores are multiplied by the term's count and summed per class URI.
 */
package it.melrotra.elite.doseWS.include;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Bag;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.sf.snowball.SnowballProgram;

public class SynSemanticMapper implements SemanticMapper { 
    /**
     * Language code to the Jena Model loaded for it.
     */
    private Hashtable syns;
    /**
     * Language code to the model built by createStemmedModel, holding only stemmed single-word
     * members.
     */
    private Hashtable stemmedSyns;
    private Hashtable languageLookupTable;
    private Hashtable synWords;
    /**
     * Language code to the TreeSet of stems that searchWords tests words against.
     */
    private Hashtable stemmedSynWords;
    /**
     * Language code to the TreeSet of multi-word or hyphenated terms that searchCompoundWords
     * looks for.
     */
    private Hashtable compoundWords;

    /**
     * Set again for every loaded file, so both properties take the namespace of the last model
     * read.
     */
    private Property weightP;
    private Property synP;
    
    private static final String synFolder = "files/syns/";
    private static final String synFile = "syn_";

    public SynSemanticMapper() {
	// Must run before createSynsets, because stem() needs the language table while the stemmed
	// models are built.
	init();
	
	// These tables must exist before createSynsets, since createStemmedModel fills them per
	// language.
	synWords = new Hashtable();
	stemmedSynWords = new Hashtable();
	compoundWords = new Hashtable();
	
	createSynsets();	
    }
    
    private void init() {
	languageLookupTable = new Hashtable();
	languageLookupTable.put("en","english");
	languageLookupTable.put("it","italian");
    }
    
    private void createSynsets() {
	syns = new Hashtable();
	stemmedSyns = new Hashtable();
	
	File folder = new File(synFolder);
	File[] files = folder.listFiles();
	for (int k=0;k<files.length;k++) {
	    File file = files[k];
	    // Only names of the form "syn_" plus lowercase letters are loaded, e.g. "syn_it" gives
	    // language "it".
	    if (file.getName().matches(synFile+"[a-z]*")) {
                String language = file.getName().substring(synFile.length());
                System.out.println("Loading syns from file: "+file.toString());
                Model syn = readModelFromDisk(file);
                
                // the property namespace is taken from the first synset found
        	ResIterator iter = syn.listSubjectsWithProperty(RDF.li(1));
        	// an empty model (resource missing or unreadable) gives no language
        	if (!iter.hasNext()) continue;
        	Resource res = iter.nextResource();
        	String namespace = res.getNameSpace();
        
        	weightP = syn.getProperty(namespace+"weight");
        	synP = syn.getProperty(namespace+"syn");
                            
                // The plain model must be stored first, because createStemmedModel fetches it from
                // syns.
                syns.put(language,syn);
                
                Model stemmedSyn = createStemmedModel(language);
                
                stemmedSyns.put(language,stemmedSyn);
            }
	}
    }
    
    /**
     * The listed file's path is opened as a class-path resource rather than from the file system;
     * a missing resource or a read error leaves the returned model empty.
     */
    private Model readModelFromDisk(File file) {
	Model syn = ModelFactory.createDefaultModel();
	try {
		InputStream in = SynSemanticMapper.class.getClassLoader().getResourceAsStream(file.toString());
		if (in!=null) {
			try { syn.read(new InputStreamReader(in),null); }
			finally { in.close(); }
		}
	} catch (Exception e) {
	    System.err.println("Failed reading model from file "+file.getName()+": "+e);
	}
	return syn;
    }
    
    /**
     * Each bag in the plain model is copied under the same URI, keeping only single-word members,
     * stemmed, with their weights as xsd:float literals. Compound members are kept out of the copy
     * and only collected into compoundWords.
     */
    private Model createStemmedModel(String language) {
	Model stemmedSyn = ModelFactory.createDefaultModel();
	Model syn = (Model)syns.get(language);
	
	TreeSet singleWords = new TreeSet();
	TreeSet stemmedWords = new TreeSet();
	TreeSet compounds = new TreeSet();
	
	// Subjects having an rdf:_1 member are taken to be the synset bags.
	ResIterator iter = syn.listSubjectsWithProperty(RDF.li(1));
	try {
	    while (iter.hasNext()) {
		Resource res = iter.nextResource();
		Bag synset = syn.getBag(res);
		int size = synset.size();
	        
		if (size>0) {
		    Bag synsetBag = stemmedSyn.createBag(res.toString());
		    for (int k=1;k<=size;k++) {
			Statement stmt = synset.getProperty(RDF.li(k));
		        res = (Resource)stmt.getObject();
		        
		        String term = res.getProperty(synP).getString();
		        
		        if (isASingleWord(term)) {
		            singleWords.add(term);
		            
		            float w = res.getProperty(weightP).getFloat();
		            term = stem(language,term);
		            stemmedWords.add(term);
		            
		            Resource res1 = stemmedSyn.createResource();
		            res1.addProperty(synP,
	        	        		     stemmedSyn.createTypedLiteral
	        					 (term,
	        					  XSDDatatype.XSDstring));
		            res1.addProperty(weightP,
	        	      			     stemmedSyn.createTypedLiteral
	        					 (String.valueOf(w),
	        					  XSDDatatype.XSDfloat));
		            synsetBag.add(res1);
		        } else {
		            compounds.add(term);
		        }
		    } 
		}
	    }
	} catch (Exception e) {
	    // A member that lacks a syn or weight property fails the construction of the mapper.
	    throw new RuntimeException("Error creating stemmed model for language "+language+" "+e, e);
	}
	
	synWords.put(language,singleWords);
	stemmedSynWords.put(language,stemmedWords);
	compoundWords.put(language,compounds);
	
	return stemmedSyn;
    }
    
    /**
     * A new stemmer instance is created by reflection on every call, and its stem() method is
     * invoked reflectively.
     */
    private String stem(String language, String word) {
	String stemmed = word;
	
	// Two-letter codes become Snowball names, e.g. "en" to "english" and then class
	// net.sf.snowball.ext.EnglishStemmer. A code missing from the table throws here, outside the
	// try.
	if (language.length()==2)
	    language = languageLookupTable.get(language).toString();
	
	try {
	    Class stemClass = Class.forName("net.sf.snowball.ext."+language.substring(0,1).toUpperCase()+language.substring(1)+"Stemmer");
	    SnowballProgram stemmer = (SnowballProgram)stemClass.newInstance();
	    
	    Method stemMethod = stemClass.getMethod("stem");
	    
	    stemmer.setCurrent(word);
	    stemMethod.invoke(stemmer);
	    stemmed = stemmer.getCurrent();
	} catch (Exception e) {
	    // no stemmer available: the word is used unchanged
	}
	return stemmed;
    }
    
    /**
     * Returns bag URI to summed weight for one term. It finds members whose syn value equals the
     * lowercased term and keeps those with positive weight. It then takes every statement pointing
     * at such a member and uses its subject, the bag, as the class. The stemmed pass adds into the
     * same table, so a term weighted 0.5 in both models gives its bag 1.0.
     */
    private Hashtable getWeightedOntClasses(String mword,String language) {
	Hashtable ht = new Hashtable();
	
	// straigth match
	Model syn = (Model)syns.get(language);
	StmtIterator iter = syn.listStatements(null,synP,mword.toLowerCase());
	while (iter.hasNext()) {
	    Statement stmt = iter.nextStatement();
	    
	    float w = stmt.getSubject().getProperty(weightP).getFloat();
	    if (w>0) {
	    	StmtIterator bagIter = syn.listStatements(null,null,stmt.getSubject());
	    	while (bagIter.hasNext()) {
	    	    String uri = bagIter.nextStatement().getSubject().toString();
		    
		    if (ht.containsKey(uri)) w += ((Float)ht.get(uri)).floatValue();
	    	    ht.put(uri,new Float(w));
	    	}
	    }
	}
	
	// stemmed match
	syn = (Model)stemmedSyns.get(language);
	// The stemmed pass looks up the stem of the term, not the term itself.
	mword = stem(language,mword);
	iter = syn.listStatements(null,synP,mword.toLowerCase());
	while (iter.hasNext()) {
	    Statement stmt = iter.nextStatement();
	    
	    float w = stmt.getSubject().getProperty(weightP).getFloat();
	    if (w>0) {
	    	StmtIterator bagIter = syn.listStatements(null,null,stmt.getSubject());
	    	while (bagIter.hasNext()) {
	    	    String uri = bagIter.nextStatement().getSubject().toString();
		    
		    if (ht.containsKey(uri)) w += ((Float)ht.get(uri)).floatValue();
	    	    ht.put(uri,new Float(w));
		}
	    }
	}
	
	return ht;
    }
    
    /**
     * "data mining" and "e-mail" are not single words, but "mining" is.
     */
    private boolean isASingleWord(String string) {
	string = string.trim();
	boolean flag = string.indexOf(" ")<0;
	flag = flag && string.indexOf("-")<0;
	return(flag);
    }
    
    private String[] getWords(String text) {
	// Splits on every non-word character, so runs of separators leave empty strings, e.g. "a, b"
	// gives "a", "", "b".
	String[] words = Pattern.compile("[^\\w]").split(text.toLowerCase().trim());
	return words;
    }
    
    /**
     * The text is searched case-sensitively. Each compound found counts 1, however often it
     * occurs, since the TreeSet holds each term once.
     */
    private Hashtable searchCompoundWords(String text, String language) {
	Hashtable ht = new Hashtable();
	
	TreeSet ts = (TreeSet)compoundWords.get(language);
	Iterator iter = ts.iterator();
	int index = 0;
	while (iter.hasNext()) {
	    String mw = iter.next().toString();
	    index = text.indexOf(mw);
	    if (index>=0) {
		int c = 1;
		if (ht.containsKey(mw)) c += ((Integer)ht.get(mw)).intValue();
		ht.put(mw,new Integer(c));
	    }
	}
	return ht;
    }
    
    /**
     * Words are counted under their original form, not their stem, once per occurrence, in the
     * same table as the compounds.
     */
    private Hashtable searchWords(String[] words,String language,Hashtable counters) {
	TreeSet stemmed = (TreeSet)stemmedSynWords.get(language);
	
	for (int k=0;k<words.length;k++) {
	    String word = words[k];
	    String sWord = stem(language,word);
	    
	    if (stemmed.contains(sWord)) {
		int c = 1;
		if (counters.containsKey(word)) c += ((Integer)counters.get(word)).intValue();
		counters.put(word,new Integer(c));
	    }
	}
	
	return counters;
    }
    
    
    /**
     * Returns class URI to Float score. For example, a word seen twice whose class weight is 0.5
     * adds 1.0 to that class.
     */
    public Hashtable map(String text, String language) {
    	Hashtable weights = new Hashtable();
	
	Hashtable counters = searchCompoundWords(text,language);
	String[] words = getWords(text);
	counters = searchWords(words,language,counters);
	
	Enumeration enumC = counters.keys();
	while (enumC.hasMoreElements()) {
	    String mword = (String)enumC.nextElement();
	    int c = ((Integer)counters.get(mword)).intValue();
	    
	    Hashtable classes = getWeightedOntClasses(mword,language);
	    Enumeration enumCl = classes.keys();
	    while (enumCl.hasMoreElements()) {
		String cl = "";
		float w = (float)0;
		
		cl = (String)enumCl.nextElement();
		
		w = c*((Float)classes.get(cl)).floatValue();
		if (w!=0 && !cl.equals("")) {
		    if (weights.containsKey(cl)) w += ((Float)weights.get(cl)).floatValue();
		    weights.put(cl,new Float(w));
		}
	    }
	}
	
	return weights;
    }
}
