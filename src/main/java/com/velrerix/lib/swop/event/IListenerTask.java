/*
 * Methods a task offers to exchange code. It exposes its serial port or socket and its exchange
 * settings, and takes device answers and log entries. It holds update and error flags and a
 * connection status, and manages a CLQueue of pending QueueObj entries plus a stored previous
 * query. getExchange throws the checked ExchangeNotFoundException, so every caller must handle
 * that case.
 */
package com.velrerix.lib.swop.event;

import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.swop.exceptions.ExchangeNotFoundException;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.main.data.CLQueue;
import com.velrerix.lib.types.main.data.QueueObj;
import com.velrerix.lib.types.main.device.Device;

import java.net.Socket;

import jssc.SerialPort;

public interface IListenerTask {

	public SerialPort getSerialPort();

	public Socket getSocket();
	
	public ExchangeSettings getExchange()
			throws ExchangeNotFoundException;

	public void answer(final Device device, byte[] dbData); 

	public void setFlagUpdates(boolean status);

	public boolean isFlagUpdates();

	public void setFlagError(boolean status);

	public boolean isFlagError();

	public void bufferClear();

	public void logAnswer(byte[] answer, final int indexHimera, final String message);

	public void logError(byte[] query, final String message);

	public void logMessage(final String value);

	public void logQuery(byte[] dbData);

	public boolean isDevInside(final int idDev);

	public void statusErrorConnection();

	public Const.StatusConnection getStatusConnect();

	public void noConnected();

	public CLQueue getQueue();

	public void removeQueue(final QueueObj obj);

	public void removeQueue(final Device device);

	public void clearQueue();

	public void setPreviousQuery(final QueueObj o);

	public QueueObj getPreviousQuery();
}
