/*
 * A serial-port event listener that passes received bytes to the listener's answer for the device
 * of the previous query. If the exchange has no devices left, it clears the buffer and flags
 * updates. If no query is pending, the event is ignored. Only RXCHAR events on an open port read
 * data. Unexpected exceptions flag updates, clear the buffer and set a connection error, while a
 * SerialPortException is only printed.
 */
package com.velrerix.lib.swop.down;

import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.swop.event.IListenerTask;
import com.velrerix.lib.types.dibus.Devices;
import com.velrerix.lib.types.main.data.QueueObj;
import com.velrerix.lib.types.main.device.Device;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

public class SerialPortReader implements SerialPortEventListener{

    private Devices devices;
    private IListenerTask listener;
    
    public SerialPortReader(Devices devices, IListenerTask listener){
	this.devices = devices;
	this.listener = listener;
    }
    
    @Override
    public void serialEvent(SerialPortEvent event) {

		try{
			ExchangeSettings exchange = listener.getExchange();
			SerialPort serialPort = listener.getSerialPort();


			// This check runs for every event type, before the RXCHAR filter.
			if (!listener.isDevInside(exchange.getId())){
			    listener.bufferClear();
			    listener.setFlagUpdates(true);
			    return;
			 }

			 QueueObj previousQuery = listener.getPreviousQuery();
			 if (previousQuery == null) return;

			 int id = previousQuery.getDeviceID();
			 Device device = devices.getDevice(id);

			if (!event.isRXCHAR()) return;
			if (!serialPort.isOpened()) return;

			byte [] buffer = serialPort.readBytes(); // возвращает null если нет данных в буффере
			if (buffer == null) return;
			// Empty reads are dropped, so answer is called only with data.
			if(buffer.length == 0) return;

			 listener.setFlagError(true);

			 listener.answer(device, buffer);

		}catch (SerialPortException ex){
			ex.printStackTrace();

		}catch (Exception ex){
			ex.printStackTrace();

			  listener.setFlagUpdates(true);
			  listener.bufferClear();

			  listener.statusErrorConnection();
		}
    }	
}
