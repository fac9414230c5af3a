/*
 * Holds exchange parameters as a plain mutable bean with no checks. Numbers start at 0, freeze at
 * false, and arg1 and type at null until they are set.
 */
package com.velrerix.reporter.view.builder;

/**
 * Exchange values passed between the model and the interface and settings panels.
 */
public class ExchangeData {

	/**
	 * Decides how arg1 and arg2 are read. In the tests, ETHERNET takes a host and a TCP port, and
	 * SERIAL_PORT takes a port path and 9600.
	 */
	public enum InterfaceExchange {
		SERIAL_PORT, ETHERNET
	}

	private int timeout;

	private int fullCycle;

	private int shortCycle;

	private int errorMax;

	private boolean freeze;

	private String arg1;

	private int arg2;

	private InterfaceExchange type;

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getFullCycle() {
		return fullCycle;
	}

	public void setFullCycle(int fullCycle) {
		this.fullCycle = fullCycle;
	}

	public int getShortCycle() {
		return shortCycle;
	}

	public void setShortCycle(int shortCycle) {
		this.shortCycle = shortCycle;
	}

	public int getErrorMax() {
		return errorMax;
	}

	public void setErrorMax(int errorMax) {
		this.errorMax = errorMax;
	}

	public boolean isFreeze() {
		return freeze;
	}

	public void setFreeze(boolean freeze) {
		this.freeze = freeze;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		this.arg1 = arg1;
	}

	public int getArg2() {
		return arg2;
	}

	public void setArg2(int arg2) {
		this.arg2 = arg2;
	}

	public InterfaceExchange getType() {
		return type;
	}

	public void setType(InterfaceExchange type) {
		this.type = type;
	}
}
