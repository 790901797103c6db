/*
 * A GenericEvent holding one double and its unit, both set only in the constructor.
 * SingleStreamVisualizer plots the value and shows "value unit" as its label.
 */
package it.melrotra.elite.stream.processing.events;

import java.util.GregorianCalendar;

/**
 * An event carrying one real value measured in the given unit.
 */
public class RealEvent extends GenericEvent
{
	private double value;
	private String unitOfMeasure;
	
	public RealEvent(String streamName, String sourceId, GregorianCalendar timestamp, double value, String unitOfMeasure)
	{
		super(streamName, sourceId, timestamp);
		this.value = value;
		this.unitOfMeasure = unitOfMeasure;
	}
	
	public double getValue()
	{
		return this.value;
	}
	
	public String getUnitOfMeasure()
	{
		return this.unitOfMeasure;
	}
}
