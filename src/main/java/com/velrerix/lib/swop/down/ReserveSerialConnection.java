/*
 * Watches a serial port for foreign traffic and tells the listener whether the line is free. The
 * constructor registers an event listener that adds the length of each received chunk to size.
 * run, called repeatedly, counts its calls in time. After interval*1000 calls it reports ok if
 * nothing arrived, removing the event listener, or busy if something did, clearing size and
 * starting a new window. A null or closed port reports error at construction.
 */
package com.velrerix.lib.swop.down;

import com.velrerix.lib.swop.event.IListenerReserveConnection;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

public class ReserveSerialConnection implements Runnable {
    
    private SerialPort serial;
    private IListenerReserveConnection listener; 
    /**
     * size is written by the serial event thread and read and reset by run.
     */
    private volatile int size = 0;
    private int interval;
    private int time;
    
    public ReserveSerialConnection(SerialPort serial, IListenerReserveConnection listener, int interval) {
        this.serial = serial;
        this.listener = listener;
        this.interval = interval;
        
        if (serial == null || !serial.isOpened()){
            listener.error();
            return;
        }
        
           try {
               serial.addEventListener(new SerialListenerPortReader());
           } catch (SerialPortException ex) {
                  ex.printStackTrace();
           }
        
    }

    @Override
    public void run() {
      // Example: with interval 1 the first check comes on the 1001st call, and later checks come
      // every 1000 calls while the line stays busy.
      if (time >= interval*1000){
            if (size == 0){
                try {
                    // After ok the port listener is removed, so size stops growing; after busy it
                    // stays registered for the next window.
                    serial.removeEventListener();
                } catch (SerialPortException ex) {
                    ex.printStackTrace();
                }
               listener.ok();	
            }else{
               listener.busy();
               size = 0;
            }
            time = 0;
         }
        time++;
        
    }
    
  private class SerialListenerPortReader implements SerialPortEventListener{

        @Override
        public void serialEvent(SerialPortEvent e) {

              try{
                if (!e.isRXCHAR()) return;

                if (!serial.isOpened()) return;

                byte [] buffer = serial.readBytes(); // возвращает null если нет данных в буффере
                if (buffer == null) return;

                size += buffer.length;


              }catch (SerialPortException ex){
                  ex.printStackTrace();
                  // Read failures report error but leave the event listener registered.
                  listener.error();
             }catch (Exception ex){
                ex.printStackTrace();
                listener.error();		
             }
        }

   }

}
