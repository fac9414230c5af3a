/*
 * Holds one value read from a device as a string, with an int type code and a millisecond
 * timestamp. Setting the value stamps the time. toString prints all three fields plus the time as
 * a readable date.
 */
package com.velrerix.lib.types.main.device.parameters;

import com.velrerix.lib.settings.SettingsApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Parameter {
	
	/**
	 * Milliseconds since the epoch; it stays 0 until setParameter is first called.
	 */
	private long time = 0;
	private String parameter = "";
	private int type = 0;
	
	public Parameter(){
		
	}
	
	public long getTime() {
		return time;
	}

	/**
	 * Private, so the timestamp can only change as a side effect of setParameter.
	 */
	private void setTime(long time) {
		this.time = time;
	}

	public String getParameter() {
		return parameter;
	}


	public int getType() {
		return type;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
		// The timestamp is taken from SettingsApplication.getDate(), so every call restamps the
		// value even if the string is unchanged.
		setTime(SettingsApplication.getDate().getTimeInMillis());
	}

	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public String toString(){
		// Formats in the JVM default time zone; an unset time of 0 prints as the epoch in that
		// zone.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
    	String strDate = sdfDate.format(new Date(time));
    	StringBuilder str = new StringBuilder();
		  str.append("[parameter = ");
		  str.append(parameter);
		  str.append(", type = ");
		  str.append(type);
		  str.append(", time = ");
		  str.append(time);
		  str.append(" (");
		  str.append(strDate);
		  str.append(")");
		  str.append(']');
		return str.toString();
	}
}
