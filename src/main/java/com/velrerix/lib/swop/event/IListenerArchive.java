/*
 * Callbacks taking a header string, position-tagged row and lookRow strings, then finish.
 */
package com.velrerix.lib.swop.event;

public interface IListenerArchive {
	
	public void header(String value);
	
	public void row(long position, String value);
	
	public void lookRow(long position, String value );

	public void finish();
}
