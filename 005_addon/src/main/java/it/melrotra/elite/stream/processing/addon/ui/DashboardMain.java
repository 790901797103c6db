package it.melrotra.elite.stream.processing.addon.ui;

import it.melrotra.elite.domotics.dog2.dog2leash.Dog2JLeash;
import it.melrotra.elite.stream.processing.StreamProcessor;
import it.melrotra.elite.stream.processing.addon.event.source.dog.xmlrpc.DogPollingSourceXmlRpc;
import it.melrotra.elite.stream.processing.addon.event.source.dog.xmlrpc.SensorDescriptor;
import it.melrotra.elite.stream.processing.addon.management.ProcessorManager;
import it.melrotra.elite.stream.processing.interfaces.EventPublisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows live the sensors given as arguments: polls each on the gateway, pushes the readings into
 * a stream processor and plots them on the dashboard.
 * 
 * Arguments: gatewayUrl samplingTimeMillis sensor... where a sensor is
 * deviceUri/functionality[/comma separated parameters] and is also the name of its stream.
 */
public class DashboardMain
{
	public static void main(String[] args) throws Exception
	{
		Dog2JLeash leash = new Dog2JLeash();
		leash.connect(args[0]);
		int samplingTimeMillis = Integer.parseInt(args[1]);
		
		StreamProcessor sp = new StreamProcessor();
		Map<String, EventPublisher> sources = new TreeMap<String, EventPublisher>();
		List<DogPollingSourceXmlRpc> pollingSources = new ArrayList<DogPollingSourceXmlRpc>();
		for (int i = 2; i < args.length; i++)
		{
			String[] parts = args[i].split("/", 3);
			SensorDescriptor sensor = new SensorDescriptor(args[i], parts[0], parts[1], (parts.length > 2) ? parts[2] : "");
			DogPollingSourceXmlRpc source = new DogPollingSourceXmlRpc(leash, sensor, samplingTimeMillis, sp);
			sources.put(args[i], source);
			pollingSources.add(source);
		}
		
		StreamProcessorDashboard dashboard = new StreamProcessorDashboard(new ProcessorManager(leash, pollingSources));
		dashboard.addSources(sources);
		dashboard.addDrains(Collections.<String, EventPublisher> singletonMap("StreamProcessor", sp));
		dashboard.initGUI();
		dashboard.setVisible(true);
		
		for (DogPollingSourceXmlRpc source : pollingSources)
			source.startPolling();
	}
}
