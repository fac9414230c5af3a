/*
 * Callback that LineUp calls with its id when opening its serial port fails.
 */
package com.velrerix.lib.swop.event;

public interface IListenerConnect {
	
	public void connectLost(final int idSwop);
}
