/*
 * Round-trips a RemoteLoggingMessage through createMsg and parse and checks that agent, location
 * and log come back unchanged; the printed XML shows the log inside CDATA.
 */
package it.melrotra.elite.doseWS.agency.messages;

import junit.framework.Assert;
import junit.framework.TestCase;

public class RemoteLoggingMessageTest extends TestCase {

	public RemoteLoggingMessageTest(String name) {
		super(name);
	}

	public void testParse()
	{
		String log = "this is a log message";
		RemoteLoggingMessage msg = new RemoteLoggingMessage("agentTest", "here", log);
		System.out.println(msg.createMsg());
		RemoteLoggingMessage msg2 = 
			(RemoteLoggingMessage) RemoteLoggingMessage.parse(msg.createMsg());
		Assert.assertEquals(msg2.getAgent(), "agentTest");
		Assert.assertEquals(msg2.getLog(), log);
		Assert.assertEquals(msg2.getLocation(), "here");
	}

}
