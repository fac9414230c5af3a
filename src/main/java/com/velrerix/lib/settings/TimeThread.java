/*
 * Sets the operating-system clock to a given moment on its own thread, then calls back its
 * Listener. On Windows it runs the cmd date and time commands. On Unix-like systems other than
 * macOS it sets the hardware clock and then the system clock. On other systems it runs no command
 * but still calls the listener.
 */
package com.velrerix.lib.settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Класс для изменения системного времени и даты. 
 *
 */
public class TimeThread extends Thread {
	private Date date;
	private Listener listener;
	public interface Listener {
		void updateDelta();
	}
	TimeThread(Date date, Listener listener) {
		this.date = date;
		this.listener = listener;
	}
	@Override
	public void run() {
		try {
			setSystemClock(date);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Lowercased, so the substring checks are case-insensitive; "linux" matches "nux".
	 */
	private String os = System.getProperty("os.name").toLowerCase();
	private void setSystemClock(Date date) throws Exception {
	    try {
	    	Calendar cl = Calendar.getInstance();
	    	cl.setTime(date);
	    	cl.setTimeZone(TimeZone.getTimeZone("UTC"));
	    	if (isWindows()) {
	    		// cmd /C date 11-17-12
	    		// cmd /C time 12:28:00
		    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yy");
		    	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	    		System.out.println("Setting system clock. Value = cmd /C date " + dateFormat.format(cl.getTime()) + ", cmd /C time " + timeFormat.format(cl.getTime()));
	    		// waitFor makes the time command start only after the date command has finished.
	    		Runtime.getRuntime().exec("cmd /C date " + dateFormat.format(cl.getTime())).waitFor();
	    		Runtime.getRuntime().exec("cmd /C time " + timeFormat.format(cl.getTime())).waitFor();
	    	} else if (!isMac() && isUnix()) {
		    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    		System.out.println("Setting system clock. Value = hwclock --set --date=\"" + dateFormat.format(cl.getTime()) + "\" --utc");
	    		System.out.println("Setting system clock. Value = " + "date --set " + dateFormat.format(cl.getTime()));
        		// The array form keeps the date and time, which contain a space, as a single
        		// argument.
        		Runtime.getRuntime().exec(new String[] {"hwclock", "--set", "--date", dateFormat.format(cl.getTime()), "--utc"}).waitFor();
        		Runtime.getRuntime().exec(new String[] {"date", "--set", dateFormat.format(cl.getTime())}).waitFor();
	    	}
    		// Reached only if no command threw; an exception skips this callback and is printed
    		// instead.
    		listener.updateDelta();
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}
	
	private boolean isWindows() {
		return (os.indexOf("win") >= 0);
	}
	
	private boolean isMac() {
		return (os.indexOf("mac") >= 0);
	}
	
	public boolean isUnix() {
		// check for Linux and Unix systems
		return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0 || os.indexOf("aix") >= 0 );
	}
}
