/*
 * A holder that carries an operation code and an optional payload to the AgencyManager;
 * ListenObjectBehaviour reads the code, casts the payload and sets the received flag.
 */
package it.melrotra.elite.doseWS.agency.behaviours;

public class RequestObject {

	private int operation;
	private boolean completed;
	private boolean received = false;
	private Object theObj;
	/**
	 * Operation codes matched in ListenObjectBehaviour; INDEX_URI expects a String URI as payload,
	 * DIE needs none.
	 */
	public final static int INDEX_URI = 1;
	public final static int DIE=2;
	
	public RequestObject(){
		this.completed=false;
		this.theObj = null;
		// -1 matches neither code, so an unset request only gets logged as unknown.
		this.operation = -1;
		
	}
	
	public void setReceived(){
		this.received = true;
	}
	
	
	public boolean isReceived(){
		return this.received;
	}
	
	
	public void setCompleted(){
		completed = true;
	}
	
	public boolean isCompleted(){
		return completed;
	}
	
	public void setOperation(int i){
		this.operation = i;
	}
	
	public int getOperation(){
		return this.operation;
	}
	
	public void setObject(Object o){
		this.theObj = o;
	}
	
	public Object getObject(){
		return theObj;
	}
}
