/*
 * Reads a swop socket one byte at a time and passes each byte to the listener's answer for the
 * device named by the previous query. Before each byte it checks that the exchange still has
 * devices, that a query is pending, and that the socket is open and connected. Any failed check
 * ends the thread, mostly through noConnected, which flags updates, clears the buffer, and reports
 * and logs the lost connection. A read timeout closes the socket and reports the loss without
 * clearing the buffer.
 */
package com.velrerix.lib.swop.down;

import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.swop.event.IListenerTask;
import com.velrerix.lib.types.dibus.Devices;
import com.velrerix.lib.types.main.data.QueueObj;
import com.velrerix.lib.types.main.device.Device;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ReadInternetThread extends Thread{

    private Devices devices;
    private IListenerTask listener;
    
    public ReadInternetThread(Devices devices, IListenerTask listener){
        this.devices = devices;
        this.listener = listener;
    }
    
    @Override
    public void run(){
        Socket socket = listener.getSocket();
        try{
		
            // A socket that is already closed at start ends the thread silently, with nothing
            // reported.
            if (socket.isClosed()) return;

            InputStream inputStream = socket.getInputStream();

            ExchangeSettings exchange = listener.getExchange();


            if (inputStream == null){
                noConnected();
                return;
             }

            int readByte = 0;
            // read() blocks and returns one byte as 0..255, or -1 at end of stream, which ends the
            // loop and closes the stream. The end is a lost connection unless this side shut the
            // input down, as onDestroy does.
            while ((readByte=inputStream.read()) != -1){

              
                 // If the exchange has no devices left, the pending buffer is dropped and updates
                 // are flagged, but the connection is not reported as lost.
                 if (!listener.isDevInside(exchange.getId())){
                     listener.bufferClear();
                     listener.setFlagUpdates(true);
                     return;
                 }

                 QueueObj previousQuery = listener.getPreviousQuery();
                 if (previousQuery == null){
                     noConnected();
                     return;
                 }

                 if (socket.isClosed()){
                     noConnected();
                     return;
                 }
                 
                if(!socket.isConnected()){
                    if (!socket.isClosed()) socket.close();
                    // This path reports only listener.noConnected, without the buffer clear,
                    // update flag, error status and log that noConnected adds.
                    listener.noConnected();
                    return;
                }

                int id = previousQuery.getDeviceID();
                Device device = devices.getDevice(id);
                if (device == null){
                     noConnected();
                     return;
                }

                 listener.setFlagError(true);
                // Each byte is passed alone in a one-element array, so answer sees a reply spread
                // over as many calls as the reply has bytes.
                listener.answer(device, new byte []{ (byte) readByte });
            }		

	    // Reported before the stream closes the socket, so the polling task does not report it again.
	    if (!socket.isInputShutdown()) noConnected();
	    inputStream.close();
        }catch (SocketTimeoutException ex){
            	    // On timeout, errors from closing are ignored, and the buffer and update flag
            	    // are left as they are.
            	    try {
			if (!socket.isClosed())
			    socket.close();
	    } catch (IOException ex1) {

	    }
	    listener.noConnected();
	    listener.statusErrorConnection();
	    listener.logError(null, getString("log_no_connection"));
        }catch (Exception ex){
            // Any other exception counts as a lost connection unless this side shut the input
            // down.
            if (!socket.isInputShutdown()) noConnected();
        }
    }
    
    private void noConnected(){
        listener.setFlagUpdates(true);
        listener.bufferClear();
        listener.noConnected();
        listener.statusErrorConnection();
        listener.logError(null, getString("log_no_connection"));
    }
    
    private static String getString(String key){
	return LanguageLib.getInstance().getString(key);
    }

}
