/*
 * Three argument-free callbacks reporting a busy, error or ok outcome.
 */
package com.velrerix.lib.swop.event;

public interface IListenerReserveConnection {

	public void busy();
	
	public void error();
	
	public void ok();
}
