/*
 * JUnit 3 tests for Synset that check its getters after construction and after setMWords; the
 * serialization test only prints.
 */
package it.melrotra.elite.doseWS.include;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class SynsetTest extends TestCase {

    private Synset syn;
    
    public static void main(String[] args) {
	TestRunner.run(SynsetTest.class);
    }

    /**
     * JUnit 3 creates a new instance for each test method, so every test starts from this fresh
     * three-word Synset.
     */
    public SynsetTest(String arg0) {
	super(arg0);

	MWord[] mwords = new MWord[3];
	mwords[0] = new MWord("word1",1,1);
	mwords[1] = new MWord("word2",1,0.5);
	mwords[2] = new MWord("word3",1,0.625);

	syn = new Synset("http://conceptURI",mwords,"it");
    }

    public void testGetMWords() {
	MWord[] mwords = syn.getMWords();

	Assert.assertEquals("word1",mwords[0].getMWord());
	Assert.assertEquals("word2",mwords[1].getMWord());
	Assert.assertEquals("word3",mwords[2].getMWord());
    }

    public void testGetConcept() {
	Assert.assertEquals("http://conceptURI",syn.getConcept());
    }

    public void testGetLanguage() {
	Assert.assertEquals("it",syn.getLanguage());
    }

    /**
     * Asserts nothing: the output is only printed.
     */
    public void testSerialize() {
	System.out.println(syn.serialize());
    }

    public void testSetMWords() {
	MWord[] mwords = new MWord[3];
	mwords[0] = new MWord("word4",1,1);
	mwords[1] = new MWord("word5",1,0.5);
	mwords[2] = new MWord("word6",1,0.625);

	// The replaced words must come back in the same order from getMWords.
	syn.setMWords(mwords);

	mwords = syn.getMWords();

    	Assert.assertEquals("word4",mwords[0].getMWord());
	Assert.assertEquals("word5",mwords[1].getMWord());
	Assert.assertEquals("word6",mwords[2].getMWord());
    }

}
