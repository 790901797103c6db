/*
 * JUnit 3 tests for MWord, all working on an instance built with term "provaURI", frequency 1 and
 * weight 2.0.
 */
package it.melrotra.elite.doseWS.include;

import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class MWordTest extends TestCase{

	private MWord mword=new MWord("provaURI",1,2.0);

	public static void main(String[] args)
	{
		TestRunner.run(MWordTest.class);

	} 

	/**
	 * The field initializer runs before this body, so mword is already set here; JUnit 3 builds
	 * one test object per test method, so each test starts from a fresh MWord.
	 */
	public MWordTest(String arg0) {
		super(arg0);
		assertEquals("provaURI",mword.getMWord());
		assertEquals(1,mword.getFrequency());
		assertEquals(2.0,mword.getWeight(),0.001);
	}
	
    public void testSetMWord() {
		mword.setMWord("http://prova2URI");
    	assertEquals("http://prova2URI",mword.getMWord());
	}
    
    public void testSetFrequency() {
		mword.setFrequency(2);
    	assertEquals(2,mword.getFrequency());
	}
    
    public void testSetWeight() {
		mword.setWeight(4.672);
    	assertEquals(4.672,mword.getWeight(),0.001);
	}
    
   public void testSetProbability() {
		mword.setProbability(0.3456);
    	assertEquals(0.3456,mword.getProbability(),0.001);
	}
   
   /**
    * Only prints the XML and asserts nothing, so it passes unless serialize throws.
    */
   public void testSerialize() {
		mword.setProbability(0.3456);
    	System.out.println(mword.serialize());
	}

}
