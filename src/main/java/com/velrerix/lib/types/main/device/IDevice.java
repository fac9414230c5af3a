package com.velrerix.lib.types.main.device;

import com.velrerix.lib.swop.exceptions.ExchangeNotFoundException;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.main.device.parameters.Measurements;
import com.velrerix.lib.types.main.device.parameters.Parameter;
import com.velrerix.lib.types.main.device.parameters.Parameters;
import com.velrerix.lib.types.main.device.parameters.SystemDevice;

import java.util.Calendar;

/**
 * интерфейс описывающий методы для работы с прибором
 */
public interface IDevice {

	// Parameters
	Parameters getParameters();

	String getParameter(int key);
	
	Parameter getParameterObj(int key);

	/**
	 * In Device, addParameters may fire aperture notifications before storing the value;
	 * addParameter stores without any check.
	 */
	void addParameters(int key, int type, String value);

	void addParameter(int key, Parameter param);

	int getParameterType(int key);

	void clearParameters();

	// Measurement and Measurements

	Measurements getMesuredIndex();

	// SystemDevice

	SystemDevice getSystem();

	// SendInform

	boolean isSendInform();

	void setSendInform(boolean val);

	// GlobalStatus

	int getGlobalStatus();

	void setGlobalStatus(int value);

	// PING
	
	boolean isPing();
	
	void setPing(boolean ping);

	// StatusRead

	Const.StatusReadDevice getFlagRead();

	/**
	 * In Device, observers are notified only when the value actually changes.
	 */
	void setFlagRead(Const.StatusReadDevice value);

	// restart

	/**
	 * перезапускает чтение прибора
	 */
	void restart();

	/**
	 * переводит прибор в состояние ошибки 
	 * @param freeze - True, если в замороженом состоянии
	 * @throws ExchangeNotFoundException
	 */
	void error(boolean freeze) throws ExchangeNotFoundException;
	
	/**
	 * In Device, this only forwards the calendar to every task observer.
	 */
	void synchronizeTime(Calendar calendar);
}
