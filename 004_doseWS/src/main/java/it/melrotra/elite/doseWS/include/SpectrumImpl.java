package it.melrotra.elite.doseWS.include;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
*<b>Description</b>
*<br>
*<p>
*This Class is the representation of the spectrum of a document.
*</p>
*<b>Details</b>
*<br>
*<p>
*In the ELITE domain, a document is represented by a triple (f,u,Cu) where f is the fragment 
*Hashtable, u an URI identifying the document and Cu the representation of the document in 
*terms of concepts.The vector Cu is called spectrum and its components are the relative weights 
*of each label in the ordered set f.
*</p>
* @see it.melrotra.elite.doseWS.include.Spectrum
*/
public class SpectrumImpl implements Cloneable,Serializable, Spectrum{
  /*alpha parameter for distance*/
  private static double alpha=0.9;
  /*qu parameter for distance*/
  private static double qu=1.3;
  /*the URI of the document*/
  private String fragmentURI;
  /*the XPath of the fragment*/
  private String fragmentXPath; 
  /*the author of annotations*/
  private String author;
  /*the annotation type*/
  private String type;
  /*the set of concepts which identify the fragment*/
  private Hashtable conceptsAndWeights;
    
  /**
   *Class constructor, it creates a copy of the relative weights table
   */
  public SpectrumImpl(String fragmentURI, String fragmentXPath, String author, String type, Hashtable conceptsAndWeights){
  	this.fragmentURI=fragmentURI;
	this.fragmentXPath=fragmentXPath;
	this.author=author;
	this.type=type;
	// The table is copied, so later changes to the caller's Hashtable don't reach this spectrum; a
	// null table throws NullPointerException.
	this.conceptsAndWeights=copySpectrum(conceptsAndWeights);
  }

  /** 
   *@return the URI of the document represented
   */
  public String getFragmentURI(){
    return fragmentURI;
  }

  /**
   * getter
   * @return the XPath of the fragment
   */
  public String getFragmentXPath(){
    return fragmentXPath;
  }

   /**
   * getter
   * @return the name of the author 
   */
  public String getAuthor(){
    return author;
  }

  /**
   * getter
   * @return the type of the annotations
   */
  public String getType(){
    return type;
  }

  /**
   * @return a Hashtable couples concept-weight
   */ 
  private Hashtable copySpectrum(Hashtable spectrum){
    // Shallow copy: keys must be Strings or the cast throws, and the Double values are shared.
    Hashtable spectrumNew=new Hashtable();
    Enumeration keys=spectrum.keys();
    while(keys.hasMoreElements()){
       String key=(String)keys.nextElement();
       spectrumNew.put(key,spectrum.get(key));
    }
    return spectrumNew;
  }

  /**
   * getter
   * @return a Hashtable couples concept-weight
   */ 
  public Hashtable getConcepts(){
    // Returns a copy, so callers cannot change this spectrum's weights through it.
    return copySpectrum(conceptsAndWeights);
  }

  /**
   * This function calculates the distance between two spectra, using only
   * the cosine of the angle between the vectors which represent them 
   */ 
  private double shapeDist (Spectrum sa,Spectrum sb)   {	
	//get the weigths
	Hashtable sA=sa.getConcepts();
	// Cosine over the union of concepts, a missing concept counting as 0. E.g. {a=1,b=1} vs {a=1}:
	// ab=1, a2=2, b2=1, so cosine=1/sqrt(2)≈0.707.
	Hashtable sB=sb.getConcepts();
	//get all the concept in order to extimate 
    HashSet topics = new HashSet(sA.keySet());
    topics.addAll(sB.keySet());
    Iterator topicsIter=topics.iterator();
    double ab=0.0;
    double a2=0.0;
    double b2=0.0;
    while (topicsIter.hasNext()){
      double ai=0.0;
      double bi=0.0;
	  //Get first component       
      String topic=(String)topicsIter.next();
      // Weights must be Double; any other value type throws ClassCastException here.
      Double component=(Double)sA.get(topic);
      if (component!=null){ai=component.doubleValue();};
	  //Get second component       
      component=(Double)sB.get(topic);
      if (component!=null){bi=component.doubleValue();};
	  //Calculate cosine
      ab+=ai*bi;
      a2+=ai*ai;
      b2+=bi*bi;
    }
    //return the cosine
    // If either spectrum is empty or all zero, a2*b2 is 0 and the cosine is taken as 0, not 0/0.
    double cosine=(a2*b2==0) ? 0.0 : ab/Math.sqrt(a2*b2);
	return cosine;
  }
  
  /**
   * This function calculates the distance between two spectra, using only
   * the 2 norm between the vectors which represent them 
   */ 
  private double energyDist (Spectrum sa,Spectrum sb){
	//get the weigths
	Hashtable sA=sa.getConcepts();
	// Euclidean distance over the union of concepts, missing ones counted as 0; e.g. {a=1} vs
	// {b=1} gives sqrt(2)≈1.414.
	Hashtable sB=sb.getConcepts();
	//get All the concept 
	HashSet topics = new HashSet(sA.keySet());
    topics.addAll(sB.keySet());
    Iterator topicsIter=topics.iterator();
    double dist=0.0;
    while (topicsIter.hasNext()){
	  double ai=0.0;
      double bi=0.0;
	  //Get first component       
      String topic=(String)topicsIter.next();
      Double component=(Double)sA.get(topic);
      if (component!=null){ai=component.doubleValue();};
	  //Get second component       
      component=(Double)sB.get(topic);
      if (component!=null){bi=component.doubleValue();};
	  //Calculate norm2 distance
	  dist+=(ai-bi)*(ai-bi);
	}
    //return the distance
    double energy=Math.sqrt(dist);
    return energy;
 }
 
  /**
   * This function return the 2 norm and cosine based distance between 
   * the vectors which represent them 
   */ 
  public double dist (Spectrum sa,Spectrum sb){
    // Result is alpha*cosine + (1-alpha)*qu^(-energy). For qu>1 the second term is 1 for identical
    // vectors and shrinks as energy grows, so larger means more similar. E.g. identical:
    // 0.9*1+0.1*1=1.0; {a=1} vs {b=1}: 0.9*0+0.1*1.3^-1.414≈0.069. Only sa and sb are used, never
    // this.
    double shape=shapeDist(sa,sb);
    double energy=energyDist(sa,sb);
	double distance=(alpha*shape)+((1-alpha)*Math.pow(qu,-1*energy));
    return distance;  
  }
  
  /**
   * Constant setter
   */
  public static void setDistParameters(double alpha, double qu){
  	// Static, so this changes dist for every SpectrumImpl in the JVM and every later ranking.
  	SpectrumImpl.alpha=alpha;
	SpectrumImpl.qu=qu;
  } 
  
  /**
   * Implements the cloneable interface, this function clone this ojects
   * @return the clone of this object
   * @throws CloneNotSupportedException 
   */
  public Object clone() throws CloneNotSupportedException {
    // The constructor copies the table, so the clone's weights are independent of this spectrum's.
    SpectrumImpl clone=new SpectrumImpl(this.fragmentURI,this.fragmentXPath, this.author, this.type, this.conceptsAndWeights);
	return clone;
  }

  /**
   * This method performs the serialization of the object in a string
   * @return the Spectrum howed as a String, the format used is:<br>
   * author;fragmentURI;fragmentXPath;type;weigthedTopic1=weigth1;weigthedTopic.. 
   */
  public String serialize(){
  	// Round-trips through deSerialize only if no field is empty or contains ';' and no concept
  	// contains '='. StringTokenizer skips empty tokens, so an empty field would shift the rest.
  	// Concept order follows Hashtable enumeration and is not fixed.
  	String serialized= new String();
	String sep=";";
	//add authors
    serialized=serialized+author+sep;
	//add fragment URI
  	serialized=serialized+fragmentURI+sep;
	//add fragment X path
  	serialized=serialized+fragmentXPath+sep;
	//add annotation type
	serialized=serialized+type+sep;
	//for each concept add concept and weight key is concept
  	Enumeration keys=conceptsAndWeights.keys();
  	while(keys.hasMoreElements()){
	  //get the key (topic) 
  	  String key= (String) keys.nextElement();
	  //get the value  (weigth)
  	  Double value= (Double)conceptsAndWeights.get(key);
	  //add topic=weigth		 
  	  serialized=serialized+key+"="+value+sep;
  	}
  	return serialized;
  }
  
   /**
   * This method performs the deSerialization of a string containig the spectrum represented 
   * using this class code
   * @return a Spectrum object from the serialized data 
   * author;fragmentURI;fragmentXPath;type;weigthedTopic1=weigth1;weigthedTopic..
   * <br> the format of serialized are the same used by serialize method 
   */
  public static SpectrumImpl deSerialize(String serialized){
  	// Fewer than four leading tokens throws NoSuchElementException; a non-numeric weight throws
  	// NumberFormatException.
  	String  sep=";";
  	Hashtable conceptsAndWeights=new Hashtable();
    StringTokenizer strTok=new StringTokenizer(serialized,sep);
	//Get authors
  	String author =new String(strTok.nextToken());
	//Get fragment URI
  	String fragmentURI=new String(strTok.nextToken());
	//Get fragment Xpath
  	String fragmentXPath=new String(strTok.nextToken());
	//Get type
  	String type=new String(strTok.nextToken());
	//for each concept store topic and weigth in the table
    while(strTok.hasMoreTokens()){
	  //get the pair key=value
    	String entry=strTok.nextToken();
		//split key and value
		int eqIndex=entry.indexOf('=');
		// Splits at the first '='; an entry without '=' gives -1 and substring throws.
		String key=entry.substring(0,eqIndex);
		//get the value (skip '=' char in pos eqIndex)
    	Double value=new Double (Double.parseDouble(entry.substring(eqIndex+1)));
		//store pair concept wieight
    	conceptsAndWeights.put(key,value);
    }
  	return new SpectrumImpl(fragmentURI, fragmentXPath, author, type, conceptsAndWeights);	  	
  }
  
   /**
   * If the fragmentURI and the fragmentXPath are equals then this object are equals
   * @return true or false 
   */
  public boolean equals(Object s){
	  // Identity is fragmentURI plus fragmentXPath only; weights, author and type are ignored. A
	  // non-SpectrumImpl argument throws ClassCastException, and null, or a null URI or XPath on
	  // this, throws NullPointerException.
	  if(  this.fragmentURI.equals(((SpectrumImpl)s).fragmentURI) &&
	  	   this.fragmentXPath.equals(((SpectrumImpl)s).fragmentXPath)
	  ){
	   		return true;	
		}
		else{
			return false;
		}  
  }
 
  
  
  
}
