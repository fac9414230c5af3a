/*
 * Per-device error bookkeeping: a running error count whose increments are pushed to registered
 * DeviceErrorListeners, a counter described as time without an answer, and a log-write error
 * count. Only incrementError notifies listeners. setError and the other setters change values
 * silently.
 */
package com.velrerix.lib.types.main.device.parameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Системная информация.
 */
public class SystemDevice {
	/**
	 * Количество ошибок в записи в Log-файл
	 */
	private int  errorFlagWriteLogFile = 0;
	/**
	 * Время ошибки 
	 */
	private long errorTime      = 0;
	
	/**
	 * Количество ошибок
	 */
	private long error      = 0L;
	
	public long getError(){ return error;};
	public void incrementError(){ 
		// Listeners get the new total: a count of 3 becomes 4, and every registered listener
		// receives 4.
		error += 1;
		//уведомляем слушателей
		error(error);
	};
	
	/**
	 * Does not notify listeners, so resetting the count to 0 goes unseen by them.
	 */
	public void setError(long val){ error = val;};
	
	/**
	 * Количество ошибок в записи в Log-файл
	 * @return long
	 */
    public long getErrorFlagWriteLogFile() {
		return errorFlagWriteLogFile;
	}
    /**
	 * Время ошибки.
	 * @return long
	 */
	public long getErrorTime() {
		return errorTime;
	}
	/**
	 * Adds one per call; the counter grows only as often as callers invoke this.
	 */
	public void incrementErrorTime(){
		errorTime++;
	}
	/**
	 * Количество ошибок в записи в Log-файл
	 */
	public void setErrorFlagWriteLogFile(int val){
		errorFlagWriteLogFile=val;
	}
	/**
	 * Время ошибки
	 */
	public void setErrorTime(long val){
		errorTime=val;
	}  
	
	/**
	 * Plain ArrayList, so duplicates are kept and notified once per registration. A listener must
	 * not add or remove listeners from inside error(), because the for-each loop would throw
	 * ConcurrentModificationException.
	 */
	private List<DeviceErrorListener> deviceErrorListeners = new ArrayList<DeviceErrorListener>();
	public void addDeviceErrorListener(DeviceErrorListener e) {
		deviceErrorListeners.add(e);
	}
	public void removeDeviceErrorListener(DeviceErrorListener e) {
		deviceErrorListeners.remove(e);
	}
	
	/**
	 * Public, so callers can broadcast any value without changing the stored count.
	 */
	public void error(long error) {
		for (DeviceErrorListener item : deviceErrorListeners) {
			item.error(error);
		}
	}
	
	public static interface DeviceErrorListener {
		
		public void error(long error);
	}
	
	@Override
	public String toString(){
		// Prints errorTime and the error count; errorFlagWriteLogFile is not included.
		StringBuilder str = new StringBuilder();
		  str.append("( ");
		  str.append("Промежуток времени за который небыло ответа от точки = ");
		  str.append(errorTime);
		  str.append(", ");
		  str.append("Количество ошибок = ");
		  str.append(error);
		  str.append(")" + System.getProperty("line.separator"));
		return str.toString();
	}
}
