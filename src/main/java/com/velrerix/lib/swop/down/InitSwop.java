/*
 * Keeps one LineDown connection for each enabled exchange and restarts lines whose connection
 * drops. Every LineDown gets the shared IListenerConnect. Its connectLost queues a Reconect in
 * pendingReconnects. The constructor starts a single-thread scheduler that runs TimerReconect once
 * a second. After timeReconnect ticks, TimerReconect removes the entry and, if the exchange is
 * still enabled, calls restart, which destroys and re-inits every line with that swop id. Both
 * lists are CopyOnWriteArrayList, so the timer thread and other callers can iterate and modify
 * them at the same time.
 */
package com.velrerix.lib.swop.down;

import com.velrerix.lib.res.LanguageLib;
import com.velrerix.lib.settings.MainSettings;
import com.velrerix.lib.settings.SettingsApplication;
import com.velrerix.lib.settings.items.ExchangeSettings;
import com.velrerix.lib.settings.items.ExchangesSettings;
import com.velrerix.lib.swop.event.IListenerArchive;
import com.velrerix.lib.swop.event.IListenerConnect;
import com.velrerix.lib.swop.event.IListenerLog;
import com.velrerix.lib.swop.exceptions.ExchangeNotFoundException;
import com.velrerix.lib.types.Const;
import com.velrerix.lib.types.dibus.Devices;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class InitSwop {

    private static final Logger CONNECTIONS_LOG = Logger.getLogger("connections");
    private static final int DEFAULT_TIME = 10;
    
    /**
     * Holds one LineDown per added exchange, in add order. The id taken by del, getName,
     * getStatusConnect and addListenerArchive is a position in this list, not a swop id.
     */
    private List<LineDown> linesDown = new CopyOnWriteArrayList<>();
    /**
     * The number of one-second ticks a lost connection waits before it is restarted; the
     * constructor always replaces the default.
     */
    private int timeReconnect = DEFAULT_TIME;
    
    private Devices devices;
    
    public InitSwop(int timeReconnect, ExchangesSettings exchanges, Devices devices){
        this.timeReconnect = timeReconnect;
        this.devices = devices;
        
        ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor();
        // The first tick runs at once and then every second on the executor's single thread, so
        // TimerReconect never overlaps itself. pendingReconnects is declared lower down, but like
        // every field initializer it is set before the constructor body starts the timer.
        ex.scheduleAtFixedRate(new TimerReconect(exchanges), 0, 1, TimeUnit.SECONDS);
        
    }
    
    public void add(ExchangeSettings exchange){
         String name = exchange.getName();
         // Each line gets the shared listener, so its connection losses feed pendingReconnects.
         linesDown.add(new LineDown(name, devices, listener, exchange));
    }
    
    private IListenerConnect listener = new IListenerConnect() {
        @Override
        public void connectLost(int idSwop) {
           // Each call adds its own entry, so two losses reported for one id before the timer acts
           // queue two restarts.
           pendingReconnects.add(new Reconect(idSwop));
        }
    };
    
    private class TimerReconect implements Runnable{

        private ExchangesSettings exchanges;
        
        public TimerReconect(ExchangesSettings exchanges){
            this.exchanges = exchanges;
        }
        
        @Override
        public void run() {
                // The loop runs over a snapshot of the CopyOnWriteArrayList, so connectLost may add
                // entries and reInit clear them while it runs.
                for(Reconect item : pendingReconnects){
                    // With timeReconnect 10, an entry added with time 0 is incremented on ten
                    // ticks and restarted on the eleventh, about eleven seconds after the loss.
                    if (item.time >= timeReconnect){
                        int id = item.id;
                        // The entry is removed before the restart so the next tick cannot restart
                        // it again; a loss reported during the restart adds a fresh entry.
                        pendingReconnects.remove(item);
                        ExchangeSettings exchange = exchanges.find(id);
                        // An exchange that was disabled after the loss is dropped without a
                        // restart.
                        if (exchange.isStatus())
                            restart(exchange);
                        continue;
                    }
                    item.time++;
                }
        }
        
    }
    
    private void restart(ExchangeSettings exchange){
            if (exchange == null) return;
        
            // Elapsed time is measured with the application clock, read before and after the loop.
            long time = SettingsApplication.getDate().getTimeInMillis();
        
            StringBuilder logStr = new StringBuilder();
            logStr.append(LanguageLib.getInstance().getString("reconnect")).append(' ');
        
            for (LineDown line : linesDown){
                if (line == null) continue;
                try{
                    // Several lines may share one swop id; each match is destroyed and re-inited
                    // in turn, and its name is appended to the log text.
                    if (line.getIdSwop() == exchange.getId()){
                        logStr.append(line.getInstanceName());
                        line.onDestroy();
                        line.init(exchange);
                    }
                }catch (ExchangeNotFoundException ex){
                    // If the id lookup or init throws ExchangeNotFoundException, the line is left
                    // destroyed and the loop goes on with the remaining lines.
                    line.onDestroy();
                    ex.printStackTrace();
                }
            }
        
            logStr.append(' ').append('(').append(SettingsApplication.getDate().getTimeInMillis() - time).append("ms").append(')');
        
            CONNECTIONS_LOG.info(getDate() + logStr.toString());
        }
    
    private List<Reconect> pendingReconnects = new CopyOnWriteArrayList<>();
      
    public void addListenerLog (int id, IListenerLog listener){
       MainSettings settings = SettingsApplication.getInstance().getSettings();
       ExchangesSettings exchanges = settings.getExchanges();
       // The exchange is looked up in the application-wide settings, not in the ExchangesSettings
       // given to the constructor.
       ExchangeSettings exchange = exchanges.find(id);
       for (LineDown line : linesDown){
           try{
                if (line.getIdSwop() == exchange.getId())
                    line.setListenerLog(listener);
           }catch (ExchangeNotFoundException ex){
                line.onDestroy();
                ex.printStackTrace();
           }
       }
    }
    
    public void addListenerArchive (int id, IListenerArchive listenerArchive){
       linesDown.get(id).addListenerArchive(listenerArchive);
    }
    
    public void cleanAllListenerLog(){
        if (linesDown == null) return;
        for (LineDown item : linesDown)
            item.removeListenerLog();
    }
    
    public void del (int id){
       // The line is destroyed before it is removed. Lines after this position shift down by one,
       // so positions that callers hold change.
       linesDown.get(id).onDestroy();
       linesDown.remove(id);
    }
    
    public void delAll (){
        for (LineDown line : linesDown)
            line.onDestroy();
        linesDown.clear();
    }
    
    public void editConnect(ExchangeSettings exchange){
        // An edit uses the same destroy-and-init pass as an automatic reconnect, with no wait and
        // no isStatus check.
        restart(exchange);
    }
    
    public Const.StatusConnection getStatusConnect(int id){
       return linesDown.get(id).getStatusConnect();
    }
    
    public String getName(int id){
       return linesDown.get(id).getInstanceName();
    }
    
    public void reInit(ExchangesSettings exchanges){
       delAll();
       init(exchanges);
       // Clearing last drops reconnects queued for the destroyed lines, so they do not restart the
       // new lines.
       pendingReconnects.clear();
    }
    
    public void init(ExchangesSettings exchanges){
        // Only exchanges whose isStatus is true get a line.
        for (ExchangeSettings exchange : exchanges.get())
           if (exchange.isStatus())
             add(exchange);
    }
    
    public int size(){
      return linesDown.size();
    }
    
    private static String getDate(){
        // A new formatter is created on each call, so no SimpleDateFormat is shared between the
        // timer thread and callers.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        
        StringBuilder log = new StringBuilder();
        log.append("[").append(sdfDate.format(SettingsApplication.getDate().getTime())).append("]").append(" ");
        
        return log.toString();
    }
    
}
