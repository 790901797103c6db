/*
 * Checks that parse reads the lang attribute from the root MSG element, and that getID returns
 * synsetRequest, the id MsgParser compares against ignoring case.
 */
package it.melrotra.elite.doseWS.agency.messages;

import junit.framework.Assert;
import junit.framework.TestCase;

public class SynsetRequestMessageTest extends TestCase 
{

	public SynsetRequestMessageTest() {
		super("SynsetRequestMessageTest");
	}
	
	
	public void testParse()
	{
		String msgTest = "<MSG id=\"synsetRequest\" lang=\"it\" />";
		SynsetRequestMessage msg = 
			(SynsetRequestMessage)SynsetRequestMessage.parse(msgTest);
		Assert.assertEquals("it", msg.lang());
	}
	
	
	public void testGetID()
	{
		Assert.assertEquals("synsetRequest", SynsetRequestMessage.getID());
	}
}
