/*
 * Indexed store of device parameters, backed by a ConcurrentHashMap from int key to Parameter. The
 * constructor and clear fill keys 0 to 254 with empty placeholders, so lookups there find an
 * unread Parameter rather than null. put replaces an entry with a new one.
 */
package com.velrerix.lib.types.main.device.parameters;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Parameters {
	
	private Map<Integer, Parameter> buffer = new ConcurrentHashMap<>();
	
	public Parameters(){
		init();
	}
	
	/**
	 * Overwrites keys 0..254 with new empty Parameters and leaves any other keys as they are. That
	 * makes 255 entries, because the loop stops before 255.
	 */
	public void init(){
		
		//заповнюємо не прочитаними
		for (int iter=0; iter<255; iter++) {
			buffer.put(iter, new Parameter());
		}
	}
    
	public void put (int key, int dataType, String value) {
		Parameter par = new Parameter();
		par.setType(dataType);
		// value must not be null, because trim() is called on it. " 12 " is stored as "12", and
		// setParameter stamps the current time.
		par.setParameter(value.trim());
		
		buffer.put(key, par);
	}
	
	public void put (int key, Parameter par) {

		// ConcurrentHashMap rejects null values, so par must not be null.
		buffer.put(key, par);
	}

	public void clear () {
		// Between clear and init, other threads can briefly see keys 0..254 missing.
		buffer.clear();
		init();
	}
	
	public Parameter get (int index) {
		return buffer.get(index);
	}
	
	public int getType (int index) {
		// Keys outside the filled range, such as 255 or -1, have no entry and yield type 0, the
		// same as an unread placeholder.
		if (buffer.get(index) == null) {
			return 0;
		}
		return buffer.get(index).getType();
	}
	
	@Override
	public String toString(){
		StringBuilder str = new StringBuilder();
	    // ConcurrentHashMap iteration order is unspecified, so entries may not print in key order.
	    Set<Map.Entry<Integer, Parameter>> set = buffer.entrySet();
	    str.append("(" + System.getProperty("line.separator"));
	    for (Map.Entry<Integer, Parameter> s: set) {
	    	str.append('\t');
	    	str.append(s.getKey());
	    	str.append(' ');
		    str.append(s.getValue());
		    str.append(System.getProperty("line.separator"));
	    }
	    str.append(")" + System.getProperty("line.separator"));
		return str.toString();
	}
}
