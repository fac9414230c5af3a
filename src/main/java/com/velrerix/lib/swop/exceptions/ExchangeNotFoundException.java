/*
 * Checked exception carrying only a message; IListenerTask.getExchange declares it.
 */
package com.velrerix.lib.swop.exceptions;

public class ExchangeNotFoundException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public ExchangeNotFoundException(final String value) {
		super(value);
	}

}
