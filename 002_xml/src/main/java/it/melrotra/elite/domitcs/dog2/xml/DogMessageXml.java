package it.melrotra.elite.domitcs.dog2.xml;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import it.melrotra.elite.dog2.doglibrary.util.Pictures;
import it.melrotra.elite.domotics.dog2.doglibrary.DeviceState;
import it.melrotra.elite.domotics.dog2.doglibrary.DogCommand;
import it.melrotra.elite.domotics.dog2.doglibrary.message.DogMessage;
import it.melrotra.elite.domotics.dog2.doglibrary.message.MessageConfigurationRequest.ConfigurationTypes;
import it.melrotra.elite.domotics.dog2.doglibrary.message.MessageConfigurationResponse;
import it.melrotra.elite.domotics.dog2.doglibrary.message.MessageDataObject;
import it.melrotra.elite.domotics.dog2.doglibrary.message.MessageState;
import it.melrotra.elite.domotics.dog2.dogmessage.Commands;
import it.melrotra.elite.domotics.dog2.dogmessage.Configcommand;
import it.melrotra.elite.domotics.dog2.dogmessage.Confignotification;
import it.melrotra.elite.domotics.dog2.dogmessage.Configparam;
import it.melrotra.elite.domotics.dog2.dogmessage.Configstate;
import it.melrotra.elite.domotics.dog2.dogmessage.ControlFunctionality;
import it.melrotra.elite.domotics.dog2.dogmessage.Controllables;
import it.melrotra.elite.domotics.dog2.dogmessage.DataObjectType;
import it.melrotra.elite.domotics.dog2.dogmessage.Device;
import it.melrotra.elite.domotics.dog2.dogmessage.DogHomeConfiguration;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogcommand;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogcommandparam;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogconfigmessage;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogcurrentstate;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogmessage;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogstatemessage;
import it.melrotra.elite.domotics.dog2.dogmessage.Dogstatenotification;
import it.melrotra.elite.domotics.dog2.dogmessage.NotificationFunctionality;
import it.melrotra.elite.domotics.dog2.dogmessage.NotificationmessgeType;
import it.melrotra.elite.domotics.dog2.dogmessage.Notifications;
import it.melrotra.elite.domotics.dog2.dogmessage.ObjectFactory;
import it.melrotra.elite.domotics.dog2.dogmessage.Response;
import it.melrotra.elite.domotics.dog2.dogmessage.Statevalue;
import it.melrotra.elite.domotics.dog2.dogmessage.Statevalues;
import it.melrotra.elite.domotics.model.notification.Notification;
import it.melrotra.elite.domotics.model.state.State;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.measure.Measure;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.apache.xerces.impl.dv.util.Base64;
import org.osgi.service.event.Event;

public class DogMessageXml
{	
		
	/**
	 * Turns a DogMessage into a Dogmessage JAXB tree and marshals it to XML text. The content is
	 * cast according to the message type, so the type and the content class must agree or the cast
	 * throws.
	 */
	public static String createXmlMessage(DogMessage message)
	{
		//generate DogMessage JAXB object 
		 ObjectFactory	factory = new ObjectFactory();
		 Dogmessage			dogMessage = factory.createDogmessage();
		
		 dogMessage.setId(message.getIdMessage());
		 dogMessage.setPriority(message.getPriority());
		 try
		{
			 // If no DatatypeFactory is available the error is printed and the message goes out
			 // without a date.
			 dogMessage.setDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(message.getTime ()));
		} 
		 catch (DatatypeConfigurationException e)
		 {
				e.printStackTrace();
		 }
		 
		 // With no content only id, priority and date are set, and the body stays empty.
		 if (message.getContent() != null)
		 {		
			 
			switch (message.getType())
			{
					case CONFIGURATION:
						createConfiguration(dogMessage, factory,(MessageConfigurationResponse) message.getContent());
					break;
					case NOTIFICATION:
						createNotification(dogMessage, factory, (Event) message.getContent());
					break;
					case ERROR:
						dogMessage.setError(message.getContent().toString());
					break;
					case OK:
						dogMessage.setOk(message.getContent().toString());
					break;
					// Monitor notifications carry a MessageState and share the state layout.
					case NOTIFICATION_MONITOR:
					case STATE:
						createState(dogMessage, factory, (MessageState) message.getContent());
					break;
					case DATA_OBJECT:
						createDataObject(dogMessage, factory, (MessageDataObject) message.getContent());
					break;
					default:
					break;
	
				}
		 	}
		 return dogMessage2String(dogMessage);
	}
	
	
	private static void createDataObject(Dogmessage dogMessage, ObjectFactory factory, MessageDataObject messageData)
		{
		
		Object data = messageData.getData();
		String deviceUri = messageData.getDeviceUri();
	
		DataObjectType dmDataObject= factory.createDataObjectType();
		dmDataObject.setDeviceuri(deviceUri);
		// Fully qualified runtime class, for example "java.lang.Double" for a Double value. The
		// data must not be null.
		dmDataObject.setClazz(data.getClass().getName());
		dogMessage.setDataobject(dmDataObject);
		
		//set data object value
		String dataObjectText = "";
		// Images are handled separately because they need encoding: converted to a BufferedImage,
		// written as JPEG, then turned into Base64 text. A failed write is ignored, and only the
		// bytes already in the buffer are encoded.
		if (data instanceof Image)
		{
			Image imageData = (Image)data;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();				
			BufferedImage buffImage = Pictures.toBufferedImage(imageData);
		    try {	
		    
		    	ImageIO.write(buffImage, "JPEG", baos);}
		    catch (IOException e) {}
		
		    
		    dataObjectText =  Base64.encode(baos.toByteArray());
		}
		else if (data instanceof Double)
		{
			Double doubleObj = (Double)data;
			dataObjectText = doubleObj.toString();
		}
		else if (data instanceof Integer)
		{
			Integer intObj = (Integer) data;
			dataObjectText = intObj.toString();
		}
		else if (data instanceof Float)
		{
			Float floatObj = (Float) data;
			dataObjectText = floatObj.toString();
		}
		else if (data instanceof Boolean)
		{
			Boolean boolObj = (Boolean)data;
			dataObjectText = boolObj.toString();
		}
		else if (data instanceof Measure<?,?>)
			dataObjectText = ((Measure<?,?>)data).toString();			
		else
			dataObjectText = data.toString();
		dmDataObject.setDataObjectValue(dataObjectText);
		
		//Set command to be sent to the device
		DogCommand command = messageData.getCommand();
		
		Dogcommand dogCommand = factory.createDogcommand();
		dogCommand.setName( command.getCommand());
		Object[] commandParameterValues = command.getParameters();
		
		// Every parameter must be non-null, since toString and getClass are called on it.
		for (int p = 0; p < commandParameterValues.length; p++)
		{
			Object paramValue = commandParameterValues[p];
			Dogcommandparam param = factory.createDogcommandparam();
			param.setValue(paramValue.toString());
			// Simple name only, for example "Integer" for the value 5, unlike the fully qualified
			// class name stored for the data object.
			param.setType(paramValue.getClass().getSimpleName());
			dogCommand.getParam().add(param);
		}
		dmDataObject.setCommand(dogCommand);
				
	}


	private static void createState(Dogmessage dogMessage,
			ObjectFactory factory, MessageState messageState)
	{
		Object messageContent = messageState.getStateRequestContent();
		HashSet<DeviceState> deviceStates = new HashSet<DeviceState>();
		// Content is either one DeviceState or a HashSet of them. Any other type yields a state
		// message with no notifications.
		if (messageContent instanceof DeviceState)
			deviceStates.add((DeviceState) messageContent);
		else if (messageContent instanceof HashSet<?>)
			deviceStates.addAll((HashSet<DeviceState>)messageContent);
		
		
		Dogstatemessage dogStateMessage = factory.createDogstatemessage();
		dogMessage.setStatemessage(dogStateMessage);
				
		// HashSet iteration order is not defined, so the order of device notifications in the
		// output can vary between runs.
		for (DeviceState ds : deviceStates)
		{
			Dogstatenotification stateNotification= factory.createDogstatenotification();
			dogStateMessage.getDevicesAndStatenotification().add(stateNotification);
			
			// A null entry still adds an empty notification, so there is one element per set
			// entry.
			if (ds != null)
			{
				stateNotification.setUri(ds.getDeviceURI());
			
				for (String stateName : ds.getStates().keySet())
				{
					Dogcurrentstate dogCurrentState = factory.createDogcurrentstate();
					stateNotification.getCurrentstate().add(dogCurrentState);
					dogCurrentState.setName(stateName);					
					
					State currentState = ds.getState(stateName);
					Object stateObj = currentState.getCurrentState();
					String currentStateValue = null;
					// Both branches call toString, so the current state of every listed name must
					// be non-null.
					if (stateObj instanceof Measure<?,?>)
						currentStateValue = ((Measure<?,?>)stateObj).toString();
					else
						currentStateValue = stateObj.toString();
						
					dogCurrentState.setValue(currentStateValue);
				}
			}
		}
		
	}


	private static void createNotification(Dogmessage dogMessage, ObjectFactory factory, Event content)
	{
		// Get the content of the event
		Object eventContent = content.getProperty("event");	
		
		//If the message is a device state then create a state notification
		if (content.getProperty("DEVICESTATE") != null)
		{
			HashSet<DeviceState> stateList = new HashSet<DeviceState>();
			// The event carries either one DeviceState or a HashSet of them. Any other content
			// gives no state notification, and every entry must be non-null because
			// getDeviceURI is called on it.
			if (eventContent instanceof DeviceState)
				stateList.add((DeviceState) content.getProperty("event"));
			else if (eventContent instanceof HashSet<?>)
				stateList.addAll((HashSet<DeviceState>)eventContent);
			

			
			for (DeviceState ds : stateList)
			{
				// One notification element per device, in HashSet order.
				Dogstatenotification stateNotification= factory.createDogstatenotification();
				dogMessage.getStatenotification().add(stateNotification);
				stateNotification.setUri(ds.getDeviceURI());
			
				
				for (String stateName : ds.getStates().keySet())
				{
					Dogcurrentstate dogCurrentState = factory.createDogcurrentstate();
					stateNotification.getCurrentstate().add(dogCurrentState);
					dogCurrentState.setName(stateName);					
					
					State currentState = ds.getState(stateName);
					Object stateObj = currentState.getCurrentState();
					String currentStateValue = null;
					if (stateObj instanceof Measure<?,?>)
						currentStateValue = ((Measure<?,?>)stateObj).toString();
					else
						currentStateValue = stateObj.toString();
						
					dogCurrentState.setValue(currentStateValue);
				}
			}
			
		}//If the message is a new service notification
		else
		{
			HashSet<Notification> notificationList = new HashSet<Notification>();
			
			if (eventContent instanceof Notification)
				notificationList.add((Notification)content.getProperty("event"));
			else if (eventContent instanceof HashSet<?>)
				notificationList.addAll((HashSet<Notification>)eventContent);
			
			NotificationmessgeType dmNotificationMessage = factory.createNotificationmessgeType();
			dogMessage.setNotificationmessge(dmNotificationMessage);
			
			Notifications dmnotifications = factory.createNotifications();
			dmNotificationMessage.setNotifications(dmnotifications);
			
			for(Notification notification : notificationList)
			{
				Confignotification dmNotification = factory.createConfignotification();
				dmNotification.setName(notification.getNotificationTopic());
				// The uri sits on the shared notification message, so with several notifications
				// it holds the one visited last, in HashSet order.
				dmNotificationMessage.setUri(notification.getDeviceUri());
				
				dmnotifications.getNotification().add(dmNotification);
				dmNotification.setClazz(notification.getNotificationTopic());
				classparam(notification, dmNotification, factory);
			}
		
		}
		
	}
	
	/**
	 * Adds one param per declared field of the instance and returns how many of them received a
	 * value.
	 */
	private static int classparam (Object instance, Confignotification notification, ObjectFactory factory )
	{

		int addedElements = 0;
		// get object field class
			Field[] classFields = instance.getClass().getDeclaredFields();
			for (Field field : classFields)
			{
				// Build the param context
				Configparam param = factory.createConfigparam();
				notification.getParam().add(param);
				param.setName(field.getName());
				try
				{
					// Lets get read private fields too. If reading fails the exception is only
					// printed and the param keeps just its name.
					field.setAccessible(true);
					Object fieldContent = field.get(instance);
					if (fieldContent != null)
					{
						if (fieldContent instanceof Measure<?,?>)
						{
							Measure<?,?> measure = (Measure<?,?>)fieldContent;
							param.setValue(measure.toString());
						}
						else
							param.setValue(fieldContent.toString());	
						// For a class type this gives text such as "class java.lang.Double", for a
						// primitive "double", and for a parameterized type something like
						// "java.util.List<java.lang.String>".
						param.setType(field.getGenericType().toString());
						addedElements++;
					}
					
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
			return addedElements;
	}


	private static void createConfiguration(Dogmessage message,	ObjectFactory factory, MessageConfigurationResponse configMessage) 
	{
		Dogconfigmessage dogconfigMessage = factory.createDogconfigmessage();
		message.setConfigmessage(dogconfigMessage);
		Response response = factory.createResponse();
		dogconfigMessage.setResponse(response);
		
		DogHomeConfiguration xmlmessage = null;
		
		// SVGPLAN content is a String. Every other type must carry a DogHomeConfiguration,
		// otherwise the cast fails.
		if(!(configMessage.getType()== ConfigurationTypes.SVGPLAN)){
		
			xmlmessage = (DogHomeConfiguration) configMessage.getContent();
			DogHomeConfiguration dmDogHomeConfiguration = factory.createDogHomeConfiguration();
			response.setDogHomeConfiguration(dmDogHomeConfiguration); // DogHomeConfiguration message type
		
			if((configMessage.getType()==ConfigurationTypes.DESCRIBE)|| (configMessage.getType()==ConfigurationTypes.DESCRIBE_DEVICE)){ // the building environment is only sent for describe requests
				dmDogHomeConfiguration.getBuildingEnvironment().addAll(xmlmessage.getBuildingEnvironment());
			}
	
			if((configMessage.getType()==ConfigurationTypes.ALLDEVICES)|| (configMessage.getType()==ConfigurationTypes.DESCRIBE_DEVICE)){// I'd like to receive at least all the devices 
		
				// Each level is rebuilt with new factory objects, so the source configuration is
				// left untouched and only the fields set below are carried over.
				for(Controllables controllables :xmlmessage.getControllables())
				{
					Controllables dmControllables = factory.createControllables();
					dmDogHomeConfiguration.getControllables().add(dmControllables);
			
					for(Device device  :controllables.getDevice()){
						
						Device dmDevice = factory.createDevice();		// a new Device
						dmControllables.getDevice().add(dmDevice);		//Add the new Device to the Controllables
					
						dmDevice.setDomoticSystem(device.getDomoticSystem());// My device have its own domotic system (KONNEX,...) 
						dmDevice.setClazz(device.getClazz());		// My device has the correct class category (for example,3:lamp,5:Blind)
						dmDevice.setName(device.getName());			// My device has its own unique name
						dmDevice.setDescription(device.getDescription());// My device has a description
						dmDevice.setIsIn(device.getIsIn());// where my device is located
					
						/*if there is Control Functionality, parse it*/
						for(ControlFunctionality controlFunctionality :device.getControlFunctionality())
						{
							ControlFunctionality dmControlFunctionality= factory.createControlFunctionality();
							dmControlFunctionality.setClazz(controlFunctionality.getClazz()); 			// Set Class name of CF (for example,SwitchableDevice)
							dmDevice.getControlFunctionality().add(dmControlFunctionality); 			// Add the new CF to the device
						
							Commands dmCommands= factory.createCommands();
							dmControlFunctionality.setCommands(dmCommands);// create the Commands branch
						
							for(Configcommand command : controlFunctionality.getCommands().getCommand())
							{
								Configcommand dmCommand= factory.createConfigcommand();
								dmCommands.getCommand().add(dmCommand);
								dmCommand.setClazz(command.getClazz());// (for example,ICommandTurnOnOff)
								
								for (Configparam param:command.getParam()){
									// The command name comes from the param named realCommandName,
									// compared ignoring case. If several match the last one wins,
									// and if none match the name stays unset. No other params are
									// copied.
									if (param.getName().equalsIgnoreCase("realCommandName")) dmCommand.setName(param.getValue());
								}
							}
						}// for control functionality
				
						/*if there is Notification Functionality, parse it*/
						for(NotificationFunctionality notificationFunctionality :device.getNotificationFunctionality())
						{
							NotificationFunctionality dmnotificationfunctionality= factory.createNotificationFunctionality();
							dmnotificationfunctionality.setClazz(notificationFunctionality.getClazz());// (for example,AuraController)
							dmDevice.getNotificationFunctionality().add(dmnotificationfunctionality);
						
							Notifications dmnotifications= factory.createNotifications();
							dmnotificationfunctionality.setNotifications(dmnotifications);
					
							for(Confignotification notification : notificationFunctionality.getNotifications().getNotification())
							{
								Confignotification dmnotification= factory.createConfignotification();
								dmnotification.setClazz(notification.getClazz()); // (for example,BooleanNotification)
								dmnotifications.getNotification().add(dmnotification);
					
								for (Configparam param:notification.getParam()){
									if (param.getName().equalsIgnoreCase("notificationName")) dmnotification.setName(param.getValue());
									// Only the name and type of such params are copied; the value
									// is dropped.
									if (param.getName().equalsIgnoreCase("notificationParamName")) {
										Configparam dmparam = factory.createConfigparam();
										dmparam.setName(param.getName());
										dmparam.setType(param.getType());
										dmnotification.getParam().add(dmparam);
									}
								}
							}
						}// for notification funcionality
				
						for(Configstate state :device.getState())
						{
							Configstate dmState= factory.createConfigstate();
							dmDevice.getState().add(dmState);
							dmState.setClazz(state.getClazz()); 
							Statevalues dmStateValues= factory.createStatevalues();
							dmState.setStatevalues(dmStateValues);
					
							for(Statevalue stateValue: state.getStatevalues().getStatevalue())
							{
								Statevalue dmStateValue= factory.createStatevalue();
								dmStateValues.getStatevalue().add(dmStateValue);
								dmStateValue.setName(stateValue.getName()); 
								dmStateValue.setClazz(stateValue.getClazz());
							}
						}// for state
					}// for device
				}// for Controllables
			}// if all devices
		}
		else response.getSvgplan().add((String) configMessage.getContent()); // configType svgplan
		/*
			alldevice,
			describe,
			describe_device,
			svgplan
		*/
		switch(configMessage.getType()){
			case ALLDEVICES:
				// The tag is "alldevice", singular, unlike the enum name.
				response.setConfigtype("alldevice");
				break;
			case DESCRIBE:
				response.setConfigtype("describe");
				break;
			case DESCRIBE_DEVICE:
				response.setConfigtype("describe_device");
				break;
			case SVGPLAN:
				response.setConfigtype("svgplan");
				break;
			default:break;
		}//switch
	}//createConfiguration


	public static String dogMessage2String(Dogmessage message)
	{
		//create an empty XML document		
		StringWriter sw = new StringWriter();

		try
		{
			//create marshaller for the Dog message
			JAXBContext jc = JAXBContext.newInstance(Dogmessage.class.getPackage().getName());
			Marshaller m = jc.createMarshaller();
			
			//output pretty printed
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
							
			//register the namespace prefix mapper implementary			
			PreferredMapper pm = new PreferredMapper();		
			// This property name belongs to the JAXB reference implementation. Another provider
			// rejects it with a PropertyException, which is thrown on as below.
			m.setProperty("com.sun.xml.bind.namespacePrefixMapper", pm);
			
			//marshall object to the string writer (Dogmessage is the type of the dogmessage
			// element, so it is wrapped in that element)
			m.marshal(new ObjectFactory().createDogmessage(message),sw);
			
		}
		catch (JAXBException e)
		{
			// no partial or empty text goes out as a message
			throw new IllegalStateException("Unable to marshal the Dog message", e);
		}
		return sw.toString();
	}

			
	public static class PreferredMapper extends NamespacePrefixMapper
	{
		 private static final String[] EMPTY_STRING_ARRAY = new String[0];
		 
		 @Override
		 public String[] getPreDeclaredNamespaceUris()
		 {
		     return EMPTY_STRING_ARRAY;
		 }
						
		/**
		 * Returns the prefix for the given namespace URI: "xsi", "xs" and
		 * "xmime" for the standard namespaces, "dm" for any other one.
		 * 
		 * @param namespaceUri
		 *            The namespace URI for which the prefix needs to be found.
		 * @param suggestion
		 *            The prefix suggested by the content tree, if any.
		 * @param requirePrefix
		 *            If this method is expected to return non-empty prefix.
		 * 
		 * @return the prefix to use for the namespace URI.
		 */
		public String getPreferredPrefix(String namespaceUri, String suggestion,
				boolean requirePrefix)
		{
			if(namespaceUri.equals("http://www.w3.org/2001/XMLSchema-instance"))
			{
				return "xsi";
			}
			else if(namespaceUri.equals("http://www.w3.org/2001/XMLSchema"))
			{
				return "xs";
			}
			else if(namespaceUri.equals("http://www.w3.org/2005/05/xmlmime"))
			{
				return "xmime";
			}			
			return "dm";
		}
		
		/**
		* Returns the Dog namespaces as prefix/namespace URI pairs:
		* the 0th item is a prefix, the 1st item is the corresponding
		* namespace URI, and so on.
		*/
		    public String[] getPreDeclaredNamespaceUris2()
		    {
		    
		    	return new String[] {
		    						 	"dhc",
		    						 	"http://elite.melrotra.it/dogHomeConfiguration",
		    						 	"dm",
		    						 	"http://elite.melrotra.it/domotics/dog2/DogMessage",
		    						 	"dogrules",
		    						 	"http://elite.melrotra.it/domotics/dog/rules/rule_definition"
		    						};
		    }

		    /**
		     * Returns the additional namespace declarations that
		     * should be produced in the XML documents, as prefix/namespace URI
		     * pairs: the 0th item is a prefix, the 1st item is the
		     * corresponding namespace URI, and so on.
		     */
		    public String[] getContextualNamespaceDecls()
		    {
		       // Prefix and URI alternate, so the array length must stay even. The "dm" URI here
		       // pairs with the "dm" prefix that getPreferredPrefix returns.
		       return new String[] {
				    						 "dhc", "http://elite.melrotra.it/dogHomeConfiguration",
								    		 "dm",  "http://elite.melrotra.it/domotics/dog2/DogMessage",
								    		 "dogrules", "http://elite.melrotra.it/domotics/dog/rules/rule_definition"
   							};
		    }
	}

}
