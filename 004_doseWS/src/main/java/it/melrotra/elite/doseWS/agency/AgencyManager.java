package it.melrotra.elite.doseWS.agency;

import it.melrotra.elite.doseWS.agency.behaviours.ListenMessageBehaviour;
import it.melrotra.elite.doseWS.agency.behaviours.ListenObjectBehaviour;
import it.melrotra.elite.doseWS.agency.messages.ImAlive;
import it.melrotra.elite.doseWS.agency.messages.IndexReportMessage;
import it.melrotra.elite.doseWS.agency.messages.IndexRequestMessage;
import it.melrotra.elite.doseWS.agency.messages.Message;
import it.melrotra.elite.doseWS.agency.messages.RemoteLoggingMessage;
import it.melrotra.elite.doseWS.agency.parsers.MsgParser;

import jade.content.ContentElement;
import jade.content.lang.sl.SLCodec;
import jade.content.onto.basic.Action;
import jade.content.onto.basic.Result;
import jade.core.AID;
import jade.core.Location;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.domain.JADEAgentManagement.QueryPlatformLocationsAction;
import jade.domain.mobility.MobilityOntology;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;
import jade.util.leap.Iterator;
import jade.wrapper.AgentController;
import jade.wrapper.AgentContainer;
import jade.wrapper.StaleProxyException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;

public class AgencyManager extends DOSEAgent {

  public static final String SERVICE = "AgencyManagement";

  private static final long WaitForContainersSetup = 10000;
  
  private boolean isReady = false;
  private String annotationEP;
  private String expanderEP;
  private String searchEP;
  private Hashtable AvailableContainers;
  private String thisHost;
  private String dbURI;
  private String dbUSR;
  private String dbPWD;
  private String dbDRV;
  private String StopWordURI;
  private String ontoURI;
  private MsgParser msgParser;
  public HashSet Filters; //Aids of registered filters
  public HashSet Annotators; //Aids of registered annotators
  public HashSet SynsetManagers; //Aids of registered expanders
  public Hashtable PendingEmployees;
  private PrintStream logBW;
  private static String logFileName = "DoseAgency.log"; 
  
  public void setup() {
    // Enable the o2a interface with the following class as the object
    // to be exposed
    setEnabledO2ACommunication(true, 10);
    
    // set the default Codecs for the content language ...
    getContentManager().registerLanguage(new SLCodec());
    
    // ... and the default ontologies
    getContentManager().registerOntology(MobilityOntology.getInstance());
      
    // Register service in the yellow pages
    register(SERVICE);    
    
    // setup the message parser
    msgParser = new MsgParser();    
    // Only these message types are decoded. Any other content falls into the unhandled branch of
    // handleMessage.
    msgParser.register(ImAlive.class);
    msgParser.register(IndexReportMessage.class);
    msgParser.register(RemoteLoggingMessage.class);
    
    this.Filters = new HashSet();
    this.Annotators = new HashSet();
    this.SynsetManagers = new HashSet();
    
    // The subscriptions are sent before any worker agent is created, so the registrations of the
    // agents created below are reported back here.
    subscribeServiceRegistrations("HTML_DocumentFiltering");
    subscribeServiceRegistrations("FragmentAnnotation");
    subscribeServiceRegistrations("SynsetDelivery");
    
    //create and setup logger    
    try{
      // Opened in append mode so earlier sessions stay in the file. If the file cannot be opened,
      // logging goes to standard output.
      logBW = new PrintStream(new FileOutputStream(logFileName, true));
      logBW.println("------------------NEW SESSION---------------------");
    } catch (IOException ex){
      logBW=System.out;
    }
    
    
    // retrieve input parameters
    Object[] args = getArguments();
    
    //retrieve this agent hostname                         
     thisHost = (String)args[0]; 
    
    //retrieve endpoint of the annotation Web Service
    annotationEP = (String)args[1]; 
    
    //retrieve endpoint of the expander Web Service
    expanderEP = (String)args[2]; 
    
    //retrieve endpoint of the search Web Service
    searchEP=(String)args[3];
    
    //retrieve the delay argument (not used)
    Integer IntLeaseTimestamp = (Integer)args[4];
    
    //retrieve StopWords datasource
    StopWordURI=(String)args[5];
    
    //retrieve the Ontology URI
    ontoURI=(String)args[6];
    
    //retrieve DB datasource
    dbURI=(String)args[7];
    
    //retrieve DB USR
    dbUSR=(String)args[8];
    
    //retrieve DB PWD
    dbPWD=(String)args[9];
    
    //retrieve DB DRV
    dbDRV=(String)args[10];
    
    //retrieve the host endpoints to the container providers
    HashSet ContainerProvidersEP=null;
     
    // The arguments are read by fixed position 0 to 11. The last one is a set of
    // container-provider endpoint strings.
    ContainerProvidersEP = (HashSet)args[11];
    
    
    // log writes through logBW, so it may be called only after the logger above is set up.
    log( getLocalName() + ": I'm Alive");
    setupAvailableContainers(ContainerProvidersEP);
     
    
    // Containers are started remotely and join the platform on their own. This fixed ten-second
    // pause gives them time to register. A container that joins later is not in the location list
    // below and gets no agents.
    doWait(WaitForContainersSetup);
    
    //Wait for the remote containers to be set up and then get locations and
    //obtain ContainerControllers
    getAvailableContainers();
     
    // The synset manager runs in this agent's own container, and only one is created.
    createSynsetManager();
    
    //start wrappers 
    //for each container create a filterAgent and createAnnotationWrapper
    Random r=new Random(System.currentTimeMillis());
    int id;
    HashSet usedIds = new HashSet();
    Enumeration e = AvailableContainers.keys();
    while(e.hasMoreElements()){
      Location loc=(Location)(AvailableContainers.get(e.nextElement()));
      logBW.println(">>>Found container: " + loc);
      // The annotator and the filter on one container share a number, for example annotator_417
      // and filter_417. Ids are drawn from 0 to 999, again until one no other container has.
      do {
        id = r.nextInt(1000);
      } while (!usedIds.add(new Integer(id)));
      createAnnotationAgent(id, loc, annotationEP);
      createFilterAgent(id, loc);
    }
    
    addBehaviour(new ListenObjectBehaviour(this));
    addBehaviour(new ListenMessageBehaviour(this));        
  }
  
  /**
   * Entry point for each received ACL message, dispatched by sender first and then by decoded
   * message type.
   */
  public void handleMessage(ACLMessage msg){
    //verifies if I am a msg from DF about a new Filter
    MessageTemplate mt = MessageTemplate.MatchSender(getDefaultDF());
    // Service notifications are recognised by their sender, the default DF. Everything else is
    // decoded as an agency message.
    if (mt.match(msg)){
      handleDFMessage(msg);
    }
    else{
      //check if it is one of the messages I handle,otherwise call a generic handler
      Message decodedMsg = msgParser.routeMessage(msg.getContent());
      if (decodedMsg instanceof ImAlive){
        // an ImAlive reply needs no further handling
      }
      else if (decodedMsg instanceof IndexReportMessage){
        IndexReportMessage idxrpt = (IndexReportMessage)decodedMsg;
        log("Completed "+idxrpt.getCompletedURL());        
      }
      else if (decodedMsg instanceof RemoteLoggingMessage){
        RemoteLoggingMessage rl = (RemoteLoggingMessage)decodedMsg;
        log(rl.getAgent()+" from "+ rl.getLocation()+" said \""+rl.getLog()+"\"");
      }
      else{
        log("UnHandledMsg >>\n"+msg.getContent());
      } 
    }
  }
  
  private void handleDFMessage(ACLMessage msg){
    try{
      DFAgentDescription[] dfds = DFService.decodeNotification(msg.getContent());
      for (int i = 0; i < dfds.length; i++){
        Iterator it1 = dfds[i].getAllServices();
        // A description without services tells that the agent deregistered or died.
        if (!it1.hasNext()){
          Filters.remove(dfds[i].getName());
          Annotators.remove(dfds[i].getName());
          SynsetManagers.remove(dfds[i].getName());
          continue;
        }
        // Only the first service of each notified description is checked against the three
        // subscribed types.
        ServiceDescription dsc = (ServiceDescription)it1.next();
        String type=dsc.getType(); 
        if (type.equals("HTML_DocumentFiltering"))
          Filters.add(dfds[i].getName());
        else if (type.equals("FragmentAnnotation"))
          Annotators.add(dfds[i].getName());
        else if (type.equals("SynsetDelivery"))
          SynsetManagers.add(dfds[i].getName());
        // Becomes ready once at least one filter, one annotator and one synset manager have
        // registered. The flag is never cleared afterwards.
        if (!isReady){
          if (Filters.size()>0 && Annotators.size()>0 && SynsetManagers.size()>0){
            isReady=true;
            log("Agency ready to go!!");
          }
        }
        
      }
    }
    catch(Exception ex){
      log ("!! HandleDFMessage: " + ex.toString());
    }
  }
  
  private void subscribeServiceRegistrations(String service){
    DFAgentDescription template = new DFAgentDescription();
    ServiceDescription sd = new ServiceDescription();
    sd.setType(service);
    template.addServices(sd);
    send(DFService.createSubscriptionMessage(this, getDefaultDF(), template, null));
  }
 
  
  /**
   * Asks every provider endpoint to start a container and returns how many reported success.
   */
  private int setupAvailableContainers(HashSet Providers){
    int cont = 0;
    java.util.Iterator it1 = Providers.iterator();
    while (it1.hasNext()){
      String endpoint = (String)it1.next();
      if (initRemoteContainer(endpoint)){
        cont++;
      }
    }
    // cont counts only providers whose remote call returned true.
    if (cont<Providers.size()){
      log("Only "+cont+" of "+Providers.size()+" total Containers started.");
    }
    return cont;
  }
  
  private boolean initRemoteContainer(String endpoint){
    //rip off containername and server from endpoint ...
    int begin = endpoint.indexOf("://")+3;
    // the container name is the host name up to its first dot, or the whole host name
    String name = endpoint.substring(begin).split("[.:/]")[0];
    int end = endpoint.indexOf('/',begin);
    String server = endpoint.substring(0, end+1);
    Boolean ret;
    try{ 
      QName op = new QName(server,"createContainer");
      ServiceFactory factory = ServiceFactory.newInstance();
      Service service = factory.createService(new QName("ContainerProviderWSService"));
      QName port = new QName("ContainerProviderWS");
      Call call = service.createCall(port);
      call.setTargetEndpointAddress(endpoint);
      call.setOperationName(op);      
      // The remote operation receives this agency's host and the container name, and returns
      // whether the container was created.
      ret=(Boolean)call.invoke(new Object[] {thisHost,name});
    }
    catch(Exception ex){
      log ("!! InitRemoteContainer: " + ex.toString());
      return false;
    }
    return ret.booleanValue();
  }
 
  /**
   * Queries the AMS for all platform locations and rebuilds AvailableContainers from the reply.
   * Returns false if any step throws.
   */
  private boolean getAvailableContainers(){
    
    ACLMessage request = new ACLMessage(ACLMessage.REQUEST);
    request.setLanguage(new SLCodec().getName());
    request.setOntology(MobilityOntology.getInstance().getName());
    
    try{
      Action action = new Action(getAMS(), new QueryPlatformLocationsAction());
      getContentManager().fillContent(request, action);
      request.addReceiver(action.getActor());
      send(request);
 
      // pick-up the reply
      MessageTemplate mt = 
        MessageTemplate.and(
                            MessageTemplate.MatchSender(getAMS()),
                            MessageTemplate.MatchPerformative(ACLMessage.INFORM)
                            );
 
      // No timeout: setup waits here until the AMS answers with an INFORM.
      ACLMessage resp = blockingReceive(mt);
      ContentElement ce = getContentManager().extractContent(resp);
      Result result = (Result) ce;
      Iterator it1 = result.getItems().iterator();
      // Cleared on every call, so the table holds only the locations from the latest answer.
      if (AvailableContainers != null){
        AvailableContainers.clear();
      }
      else{
        AvailableContainers = new Hashtable();
      }  
      while (it1.hasNext()){
        Location loc = (Location)it1.next();
        // The main container is skipped, so filter and annotator agents go only on the containers
        // that were started remotely.
        if (!(loc.getName().equals("Main-Container"))){
          AvailableContainers.put(loc.getName(),loc);
        }
      }
    }
    catch(Exception ex){
      log ("!! getAvailableContainers: " + ex.toString());
      return false;
    }
    return true;
  }
  
  
  /**
   * Sends the URI to one registered filter chosen at random. Returns false while the agency is not
   * ready or when sending fails.
   */
  public boolean indexURI(String URI){
    if (!isReady)
      return false;
    try{
      IndexRequestMessage reqq = new IndexRequestMessage(URI);      
      ACLMessage msg = new ACLMessage(ACLMessage.INFORM);
      Random r=new Random(System.currentTimeMillis());
      AID[] aids = new AID[0];
      // With 3 filters, k is 0, 1 or 2. If every filter has deregistered since isReady was set,
      // aids is empty and nextInt throws, so false is returned.
      aids = (AID[])Filters.toArray(aids);
      int k=(r.nextInt(aids.length));
      msg.addReceiver(aids[k]);
      msg.setContent(reqq.createMsg());
      send(msg);
    }
    catch(Exception ex){
      log ("!! indexURI: " + ex.toString());
      return false;
    }
    return true;
  }
  
  private boolean createFilterAgent(int id, Location loc) {
    AgentContainer myContainer = getContainerController();
    String name = "filter_"+id;
    Object[] args = new Object[3];
    args[0]=loc;
    args[1]=StopWordURI;
    args[2]=getAID();
    try {      
      AgentController wra = 
        myContainer.createNewAgent(name, 
                                          "it.melrotra.elite.doseWS.agency.FilterAgent", 
                                          args);
      wra.start();      
    } catch (StaleProxyException ex) {
      log ("!! Failed creating "+name+" agent\n"+ex.toString());
      return false;
    }
    return true;
  }
  
  private boolean createAnnotationAgent(int id, Location loc, String endpoint){
    AgentContainer myContainer = getContainerController();
    String name = "annotator_"+id;
    Object[] args = new Object[3];
    args[0]=loc;
    args[1]=annotationEP;
    args[2]=getAID();
    try {
      AgentController wra = 
        myContainer.createNewAgent(name, 
                                          "it.melrotra.elite.doseWS.agency.AnnotationAgentXtfidf", 
                                          args);
      wra.start();      
    } catch (StaleProxyException ex) {
      log ("!! Failed creating "+name+" agent\n"+ex.toString());
      return false;
    }
    return true;
  }
  
  private boolean createSynsetManager(){
    AgentContainer myContainer = getContainerController();
    String name = "SynsetManager";
    // The database settings, the ontology URI and this agent's AID are passed to the synset
    // manager in this order.
    Object[] args = new Object[6];
    args[0]=dbDRV;
    args[1]=dbUSR;
    args[2]=dbPWD;
    args[3]=dbURI;
    args[4]=ontoURI;
    args[5]=getAID();
    try {      
      AgentController wra = 
        myContainer.createNewAgent(name, 
                                          "it.melrotra.elite.doseWS.agency.SynsetManager", 
                                          args);
      wra.start();      
    } catch (StaleProxyException ex) {
      log ("!! Failed creating "+name+" agent\n"+ex.toString());
      return false;
    }
    return true;
  }
  
  /**
   * Log the operation with a timestamp to the agency log
   * 
   * @param description the text to log
   */
  public void log(String description){
    Date d = new Date(System.currentTimeMillis());
    SimpleDateFormat df=(SimpleDateFormat)DateFormat.getDateTimeInstance();
    // HH is the 24-hour clock, S is milliseconds and Z is the zone offset.
    df.applyPattern("yyyy:MM:dd:HH:mm:ss:S:Z");
    String ts = df.format(d);
    
    this.logBW.println("-"+ts+" "+description);
    this.logBW.flush();
    
  }
  
  public String getAnnotationEP(){
    return annotationEP;
  }
  
  protected void takeDown() {
    // Deregister from the yellow pages
    try {
      DFService.deregister(this);
      logBW.close();      
    }
    catch (Exception e) {
    }
  }
  
}
