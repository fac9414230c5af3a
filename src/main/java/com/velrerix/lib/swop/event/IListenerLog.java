/*
 * Logging callbacks keyed by instance name: errors and query packets with their raw bytes, plain
 * messages, and answer packets with a code and device name.
 */
package com.velrerix.lib.swop.event;

public interface IListenerLog {

	public void error(final String instanceName, byte[] dbData, final String error);
	
	public void message(final String instanceName, final String message);
	
	public void packAnswer(final String instanceName, byte[] dbData, final int code, final String nameDevice);
	
	public void packQuery(final String instanceName, byte[] dbData);
}
