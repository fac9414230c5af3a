/*
 * Starts the up-level Dibus line on a background thread and keeps reopening it. The constructor
 * launches SwopThread, which stops at once unless the up-exchange settings are enabled. Otherwise
 * it builds a LineUp, attaches the query listener and a reconnect listener, and opens the serial
 * port named by arg1 at speed arg2. After a failed open the listener waits timeReconnect ms, then
 * restart's StartThread closes and reopens the line. destroy closes the line and empties port,
 * which stops later reopens.
 */
package com.velrerix.lib.swop.up;

import com.velrerix.lib.settings.MainSettings;
import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.ExchangeUpSettings;
import com.velrerix.lib.swop.event.IListenerConnect;
import com.velrerix.lib.swop.event.IListenerQueryUp;
import com.velrerix.lib.types.Const;

public class InitSwopUp {
	
	/**
	 * Static, so every InitSwopUp instance shares one line; it stays null until SwopThread runs
	 * with the exchange enabled.
	 */
	private static LineUp linesUp;
	
	private IListenerQueryUp listenerQueryUp;
	
	private String port = "COM1";
	
	private int speed = 9600;
	
	private SwopThread swopThread;
	
	private static final int DEFAULT_TIME = 10000;
	
	private static int timeReconnect = DEFAULT_TIME;
	
	private class SwopThread extends Thread {
		
		@Override
		public void run() {
	    	final MainSettings settings = SettingsApplication.getInstance().getSettings();
	    	final ExchangeUpSettings exchangeUp = settings.getExchangeUp();
			if (!exchangeUp.isStatus()) {
				return;
			}
			final String name = exchangeUp.getName();
			port = exchangeUp.getArg1();
			speed = exchangeUp.getArg2();
			linesUp = new LineUp(name);
			linesUp.addListenerConnect(new IListenerConnect() {
				
				@Override
				public void connectLost(int id) {
					try {
						// Runs inside LineUp.start, so it blocks that start's thread for 10 s by
						// default before a new attempt is spawned.
						Thread.sleep(timeReconnect);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					restart();
				}
			});
			linesUp.addListenerQueryUp(listenerQueryUp);
			linesUp.init(Const.Interface.SERIAL_PORT, 0);
			linesUp.start(port, speed);
			
		}
	}
	
	private class StartThread extends Thread {
		
		@Override
		public void run() {
			if (linesUp == null) {
				return;
			}
			// An empty port means destroy ran, so no reopen happens.
			if (port.length() == 0) {
				return;
			}
			linesUp.onDestroy();
			linesUp.start(port, speed);
		}
	}

	public InitSwopUp(final IListenerQueryUp value) {
		try {
			this.listenerQueryUp = value;
			this.swopThread = new SwopThread();
			this.swopThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addListenerQueryUp(IListenerQueryUp value) {
		this.listenerQueryUp = value;
		if (linesUp != null) linesUp.addListenerQueryUp(value);
	}
	
	public void destroy() {
		if (linesUp == null) {
			return;
		}
		linesUp.onDestroy();
		port = "";
	}
	
	public void restart() {
		StartThread thread = new StartThread();
		thread.start();
	}
}
