/*
 * Extends Parameter with a float pulse count and an int identifier for one instantaneous measured
 * value. The extra fields are plain storage. Setting them does not touch the timestamp, which
 * still changes only through setParameter.
 */
package com.velrerix.lib.types.main.device.parameters;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ParameterMeasuredInstantaneousValue extends Parameter {
	
     /**
	 * Количество импульсов.
	 */
	private float numberPulses;
	
	/**
	 * Уникальный идентификационный номер.
	 */
	private int  uniqueIdentifier;

	
	public ParameterMeasuredInstantaneousValue(){
		super();
	}
	
	public float getNumberPulses() {
		return numberPulses;
	}
													
	/**
	 * Unlike setParameter, this setter leaves the inherited time unchanged.
	 */
	public void setNumberPulses(float numberPulses) {
		this.numberPulses = numberPulses;
	}
												
	public int getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(int uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}
	
	@Override
	public String toString(){
		// Rebuilds the whole text instead of calling super.toString, so any change to Parameter's
		// format has to be repeated here. The pulses and identifier sit between the raw time and
		// the formatted date.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
    	String strDate = sdfDate.format(new Date(getTime()));
    	StringBuilder str = new StringBuilder();
		  str.append("[parameter = ");
		  str.append(getParameter());
		  str.append(", type = ");
		  str.append(getType());
		  str.append(", time = ");
		  str.append(getTime());
		  str.append(", number pulses = ");
		  str.append(getNumberPulses());
		  str.append(", unique identifier = ");
		  str.append(getUniqueIdentifier());
		  str.append(" (");
		  str.append(strDate);
		  str.append(")");
		  str.append(']');
		return str.toString();
	}		
}
