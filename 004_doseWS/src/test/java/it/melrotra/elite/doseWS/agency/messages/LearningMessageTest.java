/*
 * Checks LearningMessage parsing against one fixed message: a concept with two MWORD children and
 * a CWORD outside the concept. The tests expect the concept URI among both the concepts to update
 * and the concepts to learn. They expect the CWORD as a word to learn, and the MWORDs in the
 * synset built for the concept, with their occurrence counts as frequencies. One test builds a
 * message with createMsg from a table of words per concept and a set of cwords, then parses it
 * back, so markup characters must survive the round trip.
 */
package it.melrotra.elite.doseWS.agency.messages;

import it.melrotra.elite.doseWS.include.LearningPair;
import it.melrotra.elite.doseWS.include.MWord;
import it.melrotra.elite.doseWS.include.Synset;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class LearningMessageTest extends TestCase {

	/**
	 * Shared fixture; lang it and the occurrence values 12 and 3 are what testGetToUpdateSynset
	 * expects back.
	 */
	String msg = 
		"<MSG id=\"learning\" lang=\"it\">" +
		"<CONCEPT uri=\"http://uriexample.com\">" +
			"<MWORD occurrence=\"12\">mword1</MWORD>" +
			"<MWORD occurrence=\"3\">mword2</MWORD>" +
		"</CONCEPT>" +
		"<CWORD occurrence=\"3\">cword2</CWORD>" +
		"</MSG>";
	
	public static void main(String[] args) {
		TestRunner.run(LearningMessageTest.class);
	}

	public LearningMessageTest(String name) {
		super(name);
	}

	public void testParse()
	{
		String[] concepts = 
		{
				"http://uriexample.com"
		};
		LearningMessage learn = (LearningMessage)LearningMessage.parse(msg);
		Set conceptSet = learn.getConceptsToUpdate();
		// Each item is compared with concepts by position, and an empty set passes without
		// asserting anything.
		Iterator iter = conceptSet.iterator();
		int i =0;
		while (iter.hasNext())
		{
			Assert.assertEquals(concepts[i], (String) iter.next());
			i++;
		}
	}
	public void testGetToLearnMWords()
	{
		LearningMessage learn = (LearningMessage)LearningMessage.parse(msg);
		Set syn = learn.getToLearnMWords();
		Iterator iter = syn.iterator();
		while(iter.hasNext())
		{
			// Every word to learn must be cword2, the only CWORD in the fixture; an empty set
			// asserts nothing.
			MWord mword = (MWord)iter.next();
			Assert.assertEquals("cword2", mword.getMWord());
		}
	}
	
	public void testGetToUpdateSynset()
	{
		LearningMessage learn = (LearningMessage)LearningMessage.parse(msg);
		Synset syn = learn.getToUpdateSynset("http://uriexample.com");
		Assert.assertEquals("it", syn.getLanguage());
		Assert.assertEquals("http://uriexample.com", syn.getConcept());
		
		// The array is expected in the document order of the MWORD elements, mword1 then mword2.
		MWord[] mwords = syn.getMWords();
		Assert.assertEquals("mword1", mwords[0].getMWord());
		Assert.assertEquals("mword2", mwords[1].getMWord());
		Assert.assertEquals(12, mwords[0].getFrequency());
		Assert.assertEquals(3, mwords[1].getFrequency());
	}
	
	public void testConceptsToUpdate()
	{
		String[] concepts = 
		{
				"http://uriexample.com"
		};
		LearningMessage learn = (LearningMessage)LearningMessage.parse(msg);
		Set conceptSet = learn.getConceptsToUpdate();
		Iterator iter = conceptSet.iterator();
		int i =0;
		while (iter.hasNext())
		{
			Assert.assertEquals(concepts[i], (String) iter.next());
			i++;
		}
		
	}
	
	public void testConceptsToLearn()
	{
		String[] concepts = 
		{
				"http://uriexample.com"
		};
		LearningMessage learn = (LearningMessage)LearningMessage.parse(msg);
		Set conceptSet = learn.getConceptsToLearn();
		Iterator iter = conceptSet.iterator();
		int i =0;
		while (iter.hasNext())
		{
			Assert.assertEquals(concepts[i], (String) iter.next());
			i++;
		}
				
	}
		
	public void testCreateMsgReadsBackMarkupCharacters()
	{
		// The concept URI, the word and the cword hold &, < and quotes, so createMsg must escape
		// them for parse to read the same strings back.
		String concept = "http://a.com/onto?x=1&y=2";
		// mwords maps each concept URI to a Vector of LearningPair, and cwords holds pairs not
		// tied to any concept.
		Vector pairs = new Vector();
		pairs.add(new LearningPair("r&d <lab>", 2));
		Hashtable mwords = new Hashtable();
		mwords.put(concept, pairs);
		HashSet cwords = new HashSet();
		cwords.add(new LearningPair("\"quoted\"", 7));
		LearningMessage learn = (LearningMessage)LearningMessage.parse(
				new LearningMessage().createMsg(mwords, cwords, "en"));
		Assert.assertEquals("r&d <lab>", learn.getToUpdateSynset(concept).getMWords()[0].getMWord());
		Assert.assertEquals("\"quoted\"", ((MWord)learn.getToLearnMWords().iterator().next()).getMWord());
	}

	public void testGetID() {
		Assert.assertEquals("learning", LearningMessage.getID());
	}
	
	public void testCreateAckMsg()
	{
		LearningMessage ack = new LearningMessage();
		String ackMsg = ack.createAckMsg();
		// The acknowledgement uses a MESSAGE root rather than MSG and has a space before the
		// slash; the comparison is exact.
		Assert.assertEquals("<MESSAGE id=\"acknowledgeLearning\" />", ackMsg);
	}

}
