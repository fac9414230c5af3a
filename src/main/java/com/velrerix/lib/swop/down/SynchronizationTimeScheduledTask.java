/*
 * A TimerTask that, on each run, queues a time-synchronization request, using the application
 * clock, for each ready device of one exchange that has time sync enabled. The constructor
 * registers two observers. The SettingsApplication observer calls each matching device's own
 * synchronizeTime directly. The Devices observer goes through the same queued path as run, for one
 * device or for all. onDestroy removes both registrations.
 */
package com.velrerix.lib.swop.down;

import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.DeviceSettings;
import com.velrerix.lib.settings.observer.SynchorizeTimeObserver;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.Devices;
import com.velrerix.lib.types.dibus.QueueStandart;
import com.velrerix.lib.types.dibus.device.DeviceDibus;
import com.velrerix.lib.types.main.data.CLQueue;
import com.velrerix.lib.types.main.device.Device;
import com.velrerix.lib.types.main.device.observer.DevicesTaskObserver;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class SynchronizationTimeScheduledTask extends TimerTask {
    
    private static final Logger DEVICES_LOG = Logger.getLogger("devices");
    
    private Devices devices;
    private CLQueue queue;
    private int exchangeId;
    
    public SynchronizationTimeScheduledTask (Devices devices, CLQueue queue, int exchangeId){
        this.devices = devices;
        this.queue = queue;
        this.exchangeId = exchangeId;
        
        // Registration happens in the constructor, so events can arrive before the first run.
        SettingsApplication.getInstance().addSynchorizeTimeObserver(synchorizeTimeObserver);
        this.devices.addTaskObserver(devicesTaskObserver);
    }

    @Override
    public void run() {
        Calendar date = SettingsApplication.getDate();
        synchronizeTimeInAll(exchangeId, date);
    }
    
    public void onDestroy(){
         SettingsApplication.getInstance().removeSynchorizeTimeObserver(synchorizeTimeObserver);
         devices.removeTaskObserver(devicesTaskObserver);
    }
    
    private SynchorizeTimeObserver synchorizeTimeObserver = new SynchorizeTimeObserver() {
        @Override
        public void synchronizeTime(Calendar date) {
            
            for (Device device : SynchronizationTimeScheduledTask.this.devices.get()){
                DeviceSettings settings = device.getSettings();
                // This path skips the busy-line and read-flag checks of synchronizeTimeInDevice
                // and does not use the queue.
                if (settings.getExchangeId() == SynchronizationTimeScheduledTask.this.exchangeId && settings.getTimeSync())
                    device.synchronizeTime(date);
            }
            
        }
    };
    
    private DevicesTaskObserver devicesTaskObserver = new DevicesTaskObserver() {
        @Override
        public void synchronizeTime(Device device, Calendar date) {
           // A request for a single device still passes the exchange and time-sync checks, so a
           // device of another exchange is ignored.
           synchronizeTimeInDevice(SynchronizationTimeScheduledTask.this.exchangeId, device, date);
        }

        @Override
        public void synchronizeTime(Calendar date) {
            synchronizeTimeInAll(SynchronizationTimeScheduledTask.this.exchangeId, date);
        }
    };    
 
    /**
     * index is the exchange id; every device is offered here and filtered in
     * synchronizeTimeInDevice.
     */
    private void synchronizeTimeInAll(int index, Calendar date){
        for (Device device : devices.get()){
            synchronizeTimeInDevice(index, device, date);
        }
    }
    
    private void synchronizeTimeInDevice(int index, Device device, Calendar date){
       Const.StatusReadDevice flag = device.getFlagRead();
       Const.StatusConnection statusConnection = device.getStatusConnect();
       // A busy line, or a device in ERROR or START read state, is skipped and not retried here.
       if (statusConnection == Const.StatusConnection.LINE_IS_BUSY)
           return;
       if (flag == Const.StatusReadDevice.ERROR || flag == Const.StatusReadDevice.START)
           return;
       DeviceSettings settings = device.getSettings();
       if (settings.getExchangeId() == index && settings.getTimeSync()){
           // The cast requires every device synchronized here to be a DeviceDibus; any other
           // Device type throws ClassCastException.
           QueueStandart.synchronizationTime(queue, (DeviceDibus)device, date);
           // Checking the debug level first avoids building the date and address text when debug
           // logging is off.
           if (DEVICES_LOG.isDebugEnabled()) 
               DEVICES_LOG.debug(getDate() + "Synchronization time in " + Arrays.toString(device.getSettings().getAddressInt()));
       }
    }
    
    private static String getDate(){
        // Returns a prefix in the form "[yyyy-MM-dd HH:mm:ss.SSS] ", taken from the application
        // clock, with a new formatter on each call.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        
        StringBuilder log = new StringBuilder();
        log.append("[").append(sdfDate.format(SettingsApplication.getDate().getTime())).append("]").append(" ");
        
        return log.toString();
    }
    
}
