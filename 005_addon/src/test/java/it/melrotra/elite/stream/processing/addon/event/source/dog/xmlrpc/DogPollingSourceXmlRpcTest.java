/*
 * Exercises DogPollingSourceXmlRpc against a gateway stub and a Dog2JLeash on free local ports. It
 * covers a live polling round with misbehaving consumers, restart after stop, and rejection of
 * messages from other devices, of older or repeated readings and of malformed or non-data
 * messages. Readings reach both the stream processor passed to the constructor and the consumers
 * added to the source, and the tests check both.
 */
package it.melrotra.elite.stream.processing.addon.event.source.dog.xmlrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.melrotra.elite.domotics.dog2.dog2leash.Dog2JLeash;
import it.melrotra.elite.stream.processing.StreamProcessor;
import it.melrotra.elite.stream.processing.events.GenericEvent;
import it.melrotra.elite.stream.processing.events.RealEvent;
import it.melrotra.elite.stream.processing.interfaces.EventConsumer;
import it.melrotra.elite.stubs.doggateway.DogGatewayStub;

import java.net.ServerSocket;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.datatype.DatatypeFactory;

import org.junit.Test;

public class DogPollingSourceXmlRpcTest
{
	/**
	 * The uid meter becomes the stream name, and the params 1,W match the command params that
	 * dataObject writes.
	 */
	private final SensorDescriptor sensor = new SensorDescriptor("meter", "MeteringPowerOutlet_1", "getPower", "1,W");
	
	private static class Collector implements EventConsumer
	{
		final List<RealEvent> events = new CopyOnWriteArrayList<RealEvent>();
		
		public void newEvent(GenericEvent event)
		{
			// The cast makes any non-RealEvent delivery fail inside the consumer.
			events.add((RealEvent) event);
		}
	}
	
	/**
	 * Binding port 0 yields a port the system picks; the socket is closed so the stub or leash can
	 * bind it.
	 */
	private static int freePort() throws Exception
	{
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}
	
	/**
	 * Retries every 50 ms up to 100 times (about 5 s), then asserts at least size elements.
	 */
	private static void waitFor(List<?> list, int size) throws InterruptedException
	{
		for (int i = 0; i < 100 && list.size() < size; i++)
			Thread.sleep(50);
		assertTrue("events received: " + list.size(), list.size() >= size);
	}
	
	/**
	 * A gateway data message for uri, dated in XML Schema form, with value 21.5 W and command
	 * getPower(1, W).
	 */
	private static String dataObject(String uri, GregorianCalendar date) throws Exception
	{
		return "<dogmessage xmlns=\"http://elite.melrotra.it/domotics/dog2/DogMessage\" date=\""
				+ DatatypeFactory.newInstance().newXMLGregorianCalendar(date).toXMLFormat() + "\">"
				+ "<dataobject deviceuri=\"" + uri + "\"><dataObjectValue>21.5 W</dataObjectValue>"
				+ "<command name=\"getPower\"><param value=\"1\"/><param value=\"W\"/></command></dataobject></dogmessage>";
	}
	
	@Test
	public void pollsTheSensorOnTheGatewayAndDeliversItsReadings() throws Exception
	{
		int gatewayPort = freePort(), leashPort = freePort();
		DogGatewayStub gateway = DogGatewayStub.start(gatewayPort);
		Dog2JLeash leash = new Dog2JLeash();
		leash.setPortNumber(leashPort);
		leash.setClientUrl("http://localhost:" + leashPort + "/DogApi");
		try
		{
			leash.connect("http://localhost:" + gatewayPort + "/");
			StreamProcessor sp = new StreamProcessor();
			Collector processed = new Collector(), consumed = new Collector();
			sp.addConsumer(processed);
			// Samples every 50 ms and also pushes every reading into sp.
			final DogPollingSourceXmlRpc source = new DogPollingSourceXmlRpc(leash, sensor, 50, sp);
			// a consumer removed while the dispatcher goes through the consumers (here by itself,
			// first in the set) does not stop the delivery to the others
			source.addConsumer(new EventConsumer()
			{
				public void newEvent(GenericEvent event)
				{
					source.removeConsumer(this);
				}
				
				public int hashCode()
				{
					return 0;
				}
			});
			// a failing consumer does not keep the events from the others
			source.addConsumer(new EventConsumer()
			{
				public void newEvent(GenericEvent event)
				{
					throw new IllegalStateException("failing consumer");
				}
			});
			source.addConsumer(consumed);
			
			assertTrue(source.startPolling());
			waitFor(consumed.events, 3);
			RealEvent event = consumed.events.get(0);
			assertEquals("meter", event.getStreamName());
			assertEquals("W", event.getUnitOfMeasure());
			// These readings come from the stub through polling; the stub's power is expected
			// between 80 and 120 W.
			assertTrue(event.getValue() >= 80 && event.getValue() <= 120);
			// The processor was registered with sp, not with the source, yet it receives the
			// readings too.
			assertTrue(processed.events.size() >= 3);
			assertTrue(source.stopPolling());
			
			// polling can be started again after a stop
			Thread.sleep(200);
			int seen = consumed.events.size();
			assertTrue(source.startPolling());
			waitFor(consumed.events, seen + 2);
			assertTrue(source.stopPolling());
			
			// a stopped source no longer listens on the leash
			GregorianCalendar later = new GregorianCalendar();
			later.add(GregorianCalendar.MINUTE, 1);
			// A message dated a minute ahead, which a listening source accepts, must be refused
			// once the source is stopped.
			assertFalse(leash.updateStatus(dataObject("MeteringPowerOutlet_1", later)));
		}
		finally
		{
			leash.disconnect();
			gateway.stop();
		}
	}
	
	@Test
	public void publishesOnlyNewerReadingsOfItsOwnSensor() throws Exception
	{
		// The leash is never connected; messages go straight to newMessage.
		StreamProcessor sp = new StreamProcessor();
		Collector processed = new Collector();
		sp.addConsumer(processed);
		DogPollingSourceXmlRpc source = new DogPollingSourceXmlRpc(new Dog2JLeash(), sensor, 50, sp);
		GregorianCalendar later = new GregorianCalendar();
		later.add(GregorianCalendar.MINUTE, 1);
		GregorianCalendar earlier = new GregorianCalendar();
		earlier.add(GregorianCalendar.MINUTE, -1);
		
		// None of these four publish: another device, a reading dated a minute in the past,
		// truncated XML, and a message with no dataobject.
		source.newMessage(dataObject("OtherOutlet", later));
		source.newMessage(dataObject("MeteringPowerOutlet_1", earlier));
		source.newMessage("<dogmessage");
		source.newMessage("<dogmessage xmlns=\"http://elite.melrotra.it/domotics/dog2/DogMessage\"><ok>done</ok></dogmessage>");
		assertEquals(0, processed.events.size());
		
		// The same later-dated message twice gives one event, since a reading not newer than the
		// last published one is dropped.
		source.newMessage(dataObject("MeteringPowerOutlet_1", later));
		source.newMessage(dataObject("MeteringPowerOutlet_1", later));
		assertEquals(1, processed.events.size());
		// The value is parsed from the text 21.5 W.
		assertEquals(21.5, processed.events.get(0).getValue(), 0);
	}
	
	@Test
	public void startPollingFailsWithoutAGateway()
	{
		// With an unconnected leash and a null processor, startPolling reports failure by
		// returning false.
		DogPollingSourceXmlRpc source = new DogPollingSourceXmlRpc(new Dog2JLeash(), sensor, 50, null);
		assertFalse(source.startPolling());
	}
}
