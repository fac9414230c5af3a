/*
 * Declares the callbacks through which a Dibus device exchange reports what it decoded from each
 * answer. These cover current records, table headers, status bit names and types, and measured
 * values of the current algorithm, as well as typed results and failures such as unsupported
 * commands, undefined variables, CRC errors, busy devices and address faults. Most callbacks carry
 * the originating QueueObj query, the device, and the depth and count of the answer. The CRC,
 * busy, address and error callbacks carry only the device, and the log methods carry raw answer
 * bytes or text.
 */
package com.velrerix.lib.types.dibus.event;

import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.main.data.QueueObj;

/**
 * слушатель ответов прибора
 */
public interface IListenerAnswer {

	void curRec(QueueObj query, DeviceDibus device, String string);
	
	void tableHeader(QueueObj query, String string);
	
	void getCurrStatusBitName(QueueObj query, DeviceDibus device, int depth, int count, String name);

	void getCurrStatusBitType(QueueObj query, DeviceDibus device, int depth, int count, int type);
	
	void measuredStatusValCurAlg(QueueObj query, DeviceDibus device, int depth, int count, String name, String value);
	
	void measuredInstantaneousValCurAlg(QueueObj query, DeviceDibus device, int depth, int count, float value, float uncert, int time);
	
	void noCurAlg(QueueObj query, DeviceDibus device, int depth, int count, int no);
	
	void pingOk(QueueObj query, DeviceDibus device, byte[] responce);

	/**
	 * The three result overloads differ only in the type of the decoded value: float, int or
	 * String.
	 */
	void result(QueueObj query, DeviceDibus device, int depth, int count, float value);

	void result(QueueObj query, DeviceDibus device, int depth, int count, int value);

	void result(QueueObj query, DeviceDibus device, int depth, int count, String string);

	void submitReceiveSlave(QueueObj query, DeviceDibus device, int depth, int count);

	void undefinedVar(QueueObj query, DeviceDibus device, int depth, int count);

	void unsuportedCommand(QueueObj query, DeviceDibus device, int depth, int count);
	
	void uncorrectCRC(DeviceDibus device, int depth, int count);
	
	void deviceBusy(DeviceDibus device, int depth, int count);
	
	void netAddr(DeviceDibus device);
	
	void addressIncorrectly(DeviceDibus device);
	
	void error(DeviceDibus device);
	
	void logAnswer(byte[] answer, int length, String string);
	
	void logError(byte[] answer, String string);
	
	void logMessage(String string);
	
	/**
	 * говорит о том что была удачно завершена транзакция обмена
	 */
	void update(); 
	
	void removeQueue(QueueObj query);
}
