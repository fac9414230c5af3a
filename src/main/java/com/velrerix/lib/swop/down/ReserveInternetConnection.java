/*
 * Checks a socket for foreign traffic on each run call and tells the listener whether the line is
 * free. Bytes waiting on the socket are drained and counted. Any count reports busy and restarts
 * the wait, while interval*1000 quiet calls report ok. A null socket or any exception reports
 * error.
 */
package com.velrerix.lib.swop.down;

import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.swop.event.IListenerReserveConnection;

import java.net.Socket;

public class ReserveInternetConnection implements Runnable{

    private Socket socket;
    private IListenerReserveConnection listener;
    private int size = 0;
    private int interval;
    long timeS;
    private int time = 0;
    
    public ReserveInternetConnection(Socket socket, IListenerReserveConnection listener, int interval){
         this.socket = socket;
         this.listener = listener;
         this.interval = interval;
    }
    
    @Override
    public void run() {

        try{
        
            if (socket == null){
                listener.error();
                return;
            }   

            // The isClosed check guards only the draining loop; the checks below it run for a
            // closed socket too.
            if (!socket.isClosed())
                while(socket.getInputStream().available() > 0){
                    int readAvailable = socket.getInputStream().read();
                    if (readAvailable != -1)
                        size++;
                }

                if (size > 0){
                    listener.busy();
                    size = 0;
                    time = 0;
                    return;
                }

                 // time counts run calls, so with interval 2, ok comes on the 2001st quiet call
                 // after the last reset.
                 if (time >= interval*1000){

                    if (size == 0){
                       listener.ok();	
                    }else{
                       listener.busy();
                       size = 0;
                    }
                     time = 0;
                     timeS = SettingsApplication.getDate().getTimeInMillis();
                 }
                 time++;
        
        }catch (Exception ex){
            listener.error();
            ex.printStackTrace();
        }
        
    }	
}
