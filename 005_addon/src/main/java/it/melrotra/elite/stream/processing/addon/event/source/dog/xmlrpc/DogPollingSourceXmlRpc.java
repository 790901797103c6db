package it.melrotra.elite.stream.processing.addon.event.source.dog.xmlrpc;

import it.melrotra.elite.domitcs.dog2.xml.DogMessageXml;
import it.melrotra.elite.domotics.dog2.dog2leash.Dog2JLeash;
import it.melrotra.elite.domotics.dog2.dog2leash.interfaces.Dog2MessageListener;
import it.melrotra.elite.domotics.dog2.dogmessage.DataObjectType;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogcommand;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogcommanddevice;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogcommandmessage;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogcommandparam;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogdevice;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogdevices;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogmessage;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogschedulemessage;
import it.melrotra.elite.domotics.dog2.dogmessage.ObjectFactory;
import it.melrotra.elite.stream.processing.StreamProcessor;
import it.melrotra.elite.stream.processing.addon.event.source.PollingSource;
import it.melrotra.elite.stream.processing.events.GenericEvent;
import it.melrotra.elite.stream.processing.events.RealEvent;
import it.melrotra.elite.stream.processing.interfaces.EventConsumer;
import it.melrotra.elite.stream.processing.interfaces.EventPublisher;

import java.io.StringReader;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.DecimalMeasure;
import javax.measure.quantity.Quantity;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * A PollingEventSource class able to retrieve measuements on a single Dog 2.0 sensor.
 * This class uses the classes provided by the dog2jleash package built upon the xml-rpc apache library.
 * 
 *
 */
public class DogPollingSourceXmlRpc implements Dog2MessageListener, PollingSource, EventPublisher, Runnable
{
	
	private Dog2JLeash theLeash;
	private SensorDescriptor theSensor;
	private int samplingTimeMillis;
	private StreamProcessor sp;
	// the dispatcher goes through a snapshot, so consumers can be added or removed meanwhile
	private CopyOnWriteArraySet<EventConsumer> registeredConsumers;
	
	private ConcurrentLinkedQueue<GenericEvent> dispatchQueue;
	
	private volatile boolean canDispatch;
	private Thread dispatchingThread;
	
	private int emptyQueueTime = 20;// ms
	private int fullQueueTime = 0;// in the case yield is better...
	
	private Logger logger = Logger.getLogger(DogPollingSourceXmlRpc.class.getName());
	
	private GregorianCalendar lastSeenTimestamp;
	
	private Unmarshaller unmarshaller;
	
	public static final String logId = "[DogPollingSourceXmlRpc] ";
	
	/**
	 * Create a new instance relative to a specific sensor which is to be polled with a specified time interval.
	 * 
	 * @param leash the Dog Leash providing connection to the OSGi server and the network of the context boxes
	 * @param sensor the sensor to sample
	 * @param samplingTimeMillis the sampling interval in ms
	 * @param sp the StreamProcessor class instance to whom the event should be delivered for processing, can be null
	 */
	public DogPollingSourceXmlRpc(Dog2JLeash leash, SensorDescriptor sensor, int samplingTimeMillis, StreamProcessor sp)
	{
		this.theLeash = leash;
		this.theSensor = sensor;
		this.samplingTimeMillis = samplingTimeMillis;
		// Messages dated at or before construction time never pass the timestamp check in
		// newMessage, so only readings newer than this source are published.
		this.lastSeenTimestamp = new GregorianCalendar();
		this.sp = sp;
		this.registeredConsumers = new CopyOnWriteArraySet<EventConsumer>();
		
		this.canDispatch = false;
		
		// Created here but started only by startPolling. A Thread can be started once, so
		// stopPolling replaces it before the next start.
		this.dispatchingThread = new Thread(this);
		
		this.dispatchQueue = new ConcurrentLinkedQueue<GenericEvent>();
		
		// Registered before polling starts, so newMessage can run at any time. Events that arrive
		// before startPolling wait in the queue until the dispatcher thread starts. stopPolling
		// removes it and startPolling registers it again.
		this.theLeash.addDog2MessageListener(this);
		
		// create and initialize the unmarshaller for the received Dog messages
		try
		{
			JAXBContext context = JAXBContext.newInstance(Dogmessage.class.getPackage().getName());
			this.unmarshaller = context.createUnmarshaller();
		}
		catch (JAXBException e)
		{
			logger.severe(logId + "Unable to creat the Dog message unmarshaller:`\n" + e);
			this.theLeash.removeDog2MessageListener(this);
			throw new IllegalStateException(logId + "Unable to create the Dog message unmarshaller", e);
		}
		
	}
	
	@Override
	public void newMessage(String xmlMessage)
	{
		// unmrshall into a Dog Object
		Dogmessage dogMessage = null;
		try
		{
			// create a reader on the String
			StringReader sr = new StringReader(xmlMessage);
			
			// and use it to unmarshall the Dog message (an Unmarshaller is not safe for
			// concurrent use, and the gateway's callbacks arrive on concurrent threads)
			synchronized (this.unmarshaller)
			{
				dogMessage =  ((JAXBElement<Dogmessage>) this.unmarshaller.unmarshal(sr)).getValue();
			}
			
		}
		catch (JAXBException e)
		{
			logger.log(Level.SEVERE, logId + "JAXB Error while parsing the dog message...",e);
		}
		
		// nothing to process if the message could not be parsed
		if (dogMessage == null)
			return;
		
		// A message without a data object is only logged at FINE level and produces no event.
		DataObjectType dataObjectMsg = dogMessage.getDataobject();
		
		if (dataObjectMsg != null)
		{
			Dogcommand command = dataObjectMsg.getCommand();
			
			// compute the unique ID for this even
			String functionalityName = command.getName();
			String deviceUri = dataObjectMsg.getDeviceuri();
			// Parameter values are joined with commas and no trailing comma. For example, "a",
			// "b", "c" gives "a,b,c", and no parameters gives "". This mirrors the split in
			// startPolling, so the ID matches the sensor's IUUID.
			StringBuilder parametersString = new StringBuilder("");
			List<Dogcommandparam> params = command.getParam();
			int nParam = 1;
			for (Dogcommandparam param : params)
			{
				parametersString.append(param.getValue());
				if (nParam != params.size())
					parametersString.append(",");
				nParam++;
			}
			
			String eventUUID = SensorDescriptor.generateInnerUUID(deviceUri, functionalityName, parametersString.toString());
			
			// now is this the message we're looking for? the sensor we're looking for?
			if (eventUUID.equals(this.theSensor.getIUUID()))
			{
				// now create the dispatch the event
				String dataObjectValue = dataObjectMsg.getDataObjectValue();
				
				if (dataObjectValue != null)
				{
					// DecimalMeasure parses the number and its unit from one string. For example,
					// "21.5 W" gives 21.5 and unit "W". The value is then read back in its own
					// unit, so it is never converted.
					DecimalMeasure<Quantity> measure = DecimalMeasure.valueOf(dataObjectValue);
					
					if (measure != null)
					{
						// dispatch the message only if its timestamp is later then the last one received
						if (dogMessage.getDate().toGregorianCalendar().after(this.lastSeenTimestamp))
						{
							this.lastSeenTimestamp = dogMessage.getDate().toGregorianCalendar();
							
							RealEvent event = new RealEvent(this.theSensor.getUid(), this.theSensor.getUid(),
									dogMessage.getDate().toGregorianCalendar(), measure.doubleValue(measure.getUnit()),
									measure.getUnit().toString());
							
							logger.log(Level.FINEST, logId + "Received timestamp for " + this.theSensor.getUid() + ": " + dogMessage.getDate());
							// dispatch to the stream processor, if one was associated
							if (this.sp != null)
								this.sp.pushEventToSource(event, event.getStreamName());
							
							this.enqueue(event);
						}
						
					}
					else
						logger.log(Level.SEVERE, logId + " Unable to deliver measure " + measure + " to the stream processor");
				}
			}
		}
		else
			logger.log(Level.FINE, logId + " received null object!");
	}
	
	@Override
	public boolean startPolling()
	{
		boolean success = false;
		
		// create the schedule poll message!
		ObjectFactory dogMessageFactory = new ObjectFactory();
		
		Dogmessage dogMessage = dogMessageFactory.createDogmessage();
		
		Dogschedulemessage scheduleMsg = dogMessageFactory.createDogschedulemessage();
		// stopPolling sends STOP with this same name, so the two name formats must stay identical.
		scheduleMsg.setName(DogPollingSourceXmlRpc.class.getName() + "-" + this.theSensor.getIUUID());
		scheduleMsg.setSampleTime(this.samplingTimeMillis);
		scheduleMsg.setType("SCHEDULE");
		
		Dogcommandmessage commandMsg = dogMessageFactory.createDogcommandmessage();
		Dogdevices devices = dogMessageFactory.createDogdevices();
		Dogcommanddevice commandDevice = dogMessageFactory.createDogcommanddevice();
		
		Dogdevice device = dogMessageFactory.createDogdevice();
		device.setUri(this.theSensor.getSensorURI());
		devices.getDevice().add(device);
		
		commandDevice.setDevices(devices);
		Dogcommand command = dogMessageFactory.createDogcommand();
		command.setName(this.theSensor.getSensorQFunctionality());
		
		// An empty parameter string gives one empty parameter, because "".split(",") returns [""].
		// Joining it back in newMessage gives "" again.
		String[] parameters = this.theSensor.getSensorQFParams().split(",");
		
		for (int p = 0; p < parameters.length; p++)
		{
			String parameter = parameters[p];
			
			Dogcommandparam commandParam = dogMessageFactory.createDogcommandparam();
			commandParam.setValue(parameter);
			
			command.getParam().add(commandParam);
		}
		
		commandDevice.setCommand(command);
		
		// add the commandDevice to the commandMessage
		commandMsg.getCommanddevice().add(commandDevice);
		
		// add the commandMessage to the schedule message
		scheduleMsg.getCommandmessage().add(commandMsg);
		
		// now add the schedule message to the dog message
		dogMessage.setSchedulemessage(scheduleMsg);
				
		// listen before the gateway sends its first reading (again, after a stopPolling)
		this.theLeash.addDog2MessageListener(this);
		
		// alright, now send the message to the server
		try
		{
			// Any failure to build or send the message leaves success false, so the dispatcher is
			// not started.
			success = this.theLeash.sendMessage(DogMessageXml.dogMessage2String(dogMessage));
		}
		catch (Exception e)
		{
			logger.severe(logId + "Unable to schedule measure gathering on Dog.\n"  + e);
		}
		
		// activate the dispatcher thread
		if (success)
		{
			this.canDispatch = true;
			// A second successful startPolling without a stopPolling in between would start the
			// same Thread twice, which throws IllegalThreadStateException.
			this.dispatchingThread.start();
		}
		
		return success;
	}

	@Override
	public boolean stopPolling()
	{
		boolean success = false;
		ObjectFactory dogMessageFactory = new ObjectFactory();
		
		Dogmessage dogMessage = dogMessageFactory.createDogmessage();
		
		Dogschedulemessage scheduleMessage = dogMessageFactory.createDogschedulemessage();
		scheduleMessage.setName(DogPollingSourceXmlRpc.class.getName() + "-" + this.theSensor.getIUUID());
		
		scheduleMessage.setType("STOP");
		
		dogMessage.setSchedulemessage(scheduleMessage);
		
		try
		{
			success =  this.theLeash.sendMessage(DogMessageXml.dogMessage2String(dogMessage));
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, logId + "Unable to un-schedule measure gathering on Dog.\n" + e);
		}
		
		// stop the dispatching thread only if the stop message has been sent to the Dog
		if (success)
		{
			// Clearing the flag lets run leave its loop and drain what is still queued. That old
			// thread may still be draining after this method returns.
			this.canDispatch = false;
			this.theLeash.removeDog2MessageListener(this);
			
			// and re-instantiate the dispatching thread (so that it can be restarted)
			this.dispatchingThread = new Thread(this);
		}
		
		return success;
	}
	
	@Override
	public void addConsumer(EventConsumer consumer)
	{
		synchronized (this.registeredConsumers)
		{
			this.registeredConsumers.add(consumer);
		}
		
	}
	
	@Override
	public void removeConsumer(EventConsumer consumer)
	{
		synchronized (this.registeredConsumers)
		{	
			this.registeredConsumers.remove(consumer);
		}
	}	
	

	/**
	 * Asynchronous dispatching thread which empties the queue of events received from the Dog domain. 
	 */
	@Override
	public void run()
	{
		// until we are allowed to dispatch
		while (this.canDispatch)
		{
			// assume the queue is going to be empty!
			int sleepTime = this.emptyQueueTime;
			
			// dequeue the event
			GenericEvent event = this.dispatchQueue.poll();
			
			// if there is an event to be dispatched
			if (event != null)
			{
				// loop through all the consumers and deliver the event
				for (EventConsumer currentConsumer : this.registeredConsumers)
				{
					try
					{
						currentConsumer.newEvent(event);
					}
					catch (Exception e)
					{
						logger.log(Level.WARNING, logId + "Caught an exception on the event consumer " + currentConsumer + "\n" + e);
					}
				}
				
				sleepTime = this.fullQueueTime;
			}
			
			// now sleep for some time before emptying the queue again
			try
			{
				// what to do? sleep or yield?
				if(sleepTime == 0)
					Thread.yield();
				else
					Thread.sleep(sleepTime);
			}
			catch (InterruptedException e)
			{
				// An interrupt does not stop the thread. Only canDispatch ends the loop.
				logger.warning(logId + "Interrupted:\n" + e);
			}
			
		}
		logger.log(Level.INFO, logId + "Stopping event dispatching thread, now emptying the event queue...");
		
		// once we are not allowed to dispatch, empty the queue before exiting the thread
		GenericEvent remainingEvent;
		// Unlike the main loop, an exception thrown by a consumer here is not caught and ends the
		// drain.
		while((remainingEvent = this.dispatchQueue.poll())!= null )
		{
			for (EventConsumer currentConsumer : this.registeredConsumers)
			{
				currentConsumer.newEvent(remainingEvent);
			}
		}
		
		logger.log(Level.INFO, logId + "Emptied the event queue, the dispatching thread is now stopped...");
	}


	public String getId()
	{
		return this.theSensor.getUid();
	}
	
	private synchronized void enqueue(GenericEvent e)
	{
		this.dispatchQueue.add(e);
	}

}
