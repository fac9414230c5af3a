/*
 * Configures log4j with two loggers, the root logger and one named connections. Each gets a
 * console appender and a rolling file appender under path/LOG/main or path/LOG/connections. The
 * constructor only builds the appenders and clears any existing ones; nothing is written until
 * setAppenderConsole or setAppenderFile attaches them. setLevel sets the threshold of both
 * loggers. Setting up the root logger also replaces System.out and System.err with streams whose
 * print(String) and println(String) go to the root logger at INFO and ERROR, each prefixed with a
 * timestamp.
 */
package com.velrerix.reporter;

import com.velrerix.reporter.settings.Settings;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Класс для обработки логов
 */
public class LogProcessor {
	
	private static final String LOGS_FOLDER = "LOG";
	private static final String ROOT_FOLDER = "main";
	private static final String CONNECTIONS_FOLDER = "connections";
	
	private static final Logger MAIN_LOG = Logger.getRootLogger();
	/**
	 * Additivity is turned off for this logger, so its messages reach only the appenders attached
	 * to it, not the root logger's.
	 */
	private static final Logger CONNECTIONS_LOG = Logger.getLogger("connections");
	
	private ConsoleAppender appenderRootConsole;
	private RollingFileAppender appenderRootFile;
	private ConsoleAppender appenderConnectionsConsole;
	private RollingFileAppender appenderConnectionsFile;
	
	private String conversionPattern;
	private String path;
	
	public LogProcessor(String path, String appName) {
		this.path = path;
		// Level padded to five characters, a dash, the message and a newline. For redirected
		// stream output the timestamp comes from getDate, not from this pattern.
		this.conversionPattern = "%-5p - %m%n";
		
		initRootLogger();
		
		initConnectionsLogger();
	}
	
	private static void error(Logger log, String msg) {
		log.error(getDate() + msg);
	}
	
	private static void info(Logger log, String msg) {
		log.info(getDate() + msg);
	}
	
	/**
	 * Builds "[yyyy-MM-dd HH:mm:ss.SSS] " from Settings.getDate(). A new SimpleDateFormat is made
	 * per call, so no formatter instance is shared between threads.
	 */
	private static String getDate() {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		StringBuilder log = new StringBuilder();
		log.append("[");
		log.append(sdfDate.format(Settings.getDate().getTime()));
		log.append("]");
		log.append(" ");
		return log.toString();
	}
	
	/**
	 * Only print(String) and println(String) are overridden; other overloads that do not route
	 * through them write to the wrapped stream unchanged.
	 */
	private static PrintStream createInformLoggingProxy(final PrintStream realPrintStream) {
		       return new PrintStream(realPrintStream) {
		           public void print(final String string) {
		              info(MAIN_LOG, string);
		           }
		           public void println(final String string) {
		        	  info(MAIN_LOG, string);
		           }
		       };
	}
	
	private static PrintStream createErrorLoggingProxy(final PrintStream realPrintStream) {
		       return new PrintStream(realPrintStream) {
		           public void print(final String string) {
		              error(MAIN_LOG, string);
		           }
		           public void println(final String string) {
		        	  error(MAIN_LOG, string);
		           }
		       };
	}
	
	private void initRootLogger() {

		try {
			PatternLayout layoutFile = new PatternLayout();
			layoutFile.setConversionPattern(this.conversionPattern);
			
			// Assumes path ends with a separator, because LOG is appended directly; for example,
			// path "/opt/app/" yields "/opt/app/LOG/main/LOG.txt".
			String destPath = this.path + LOGS_FOLDER + File.separator + ROOT_FOLDER + File.separator + "LOG.txt"; 
			
			appenderRootConsole = new ConsoleAppender(layoutFile);
		
			appenderRootFile = new RollingFileAppender(layoutFile, destPath);
			appenderRootFile.setLayout(layoutFile);
			// Files roll over at 1 MB with up to 50 backups, capping each logger at about 51 MB on
			// disk.
			appenderRootFile.setMaxFileSize("1MB");
			appenderRootFile.setMaxBackupIndex(50);
			
			MAIN_LOG.setAdditivity(false);
			
			// Drops appenders configured earlier, so only those attached later by
			// setAppenderConsole or setAppenderFile take effect.
			MAIN_LOG.removeAllAppenders();
			
			// Runs last in the try block. If opening the log file throws IOException, the
			// redirection is skipped and console output keeps going to the original streams.
			System.setErr(createErrorLoggingProxy(System.err));
	        System.setOut(createInformLoggingProxy(System.out));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void initConnectionsLogger() {

		try {
			PatternLayout layoutFile = new PatternLayout();
			layoutFile.setConversionPattern(this.conversionPattern);
			
			String destPath = this.path + LOGS_FOLDER + File.separator + CONNECTIONS_FOLDER + File.separator + "LOG.txt"; 
			
			appenderConnectionsConsole = new ConsoleAppender(layoutFile);
		
			appenderConnectionsFile = new RollingFileAppender(layoutFile, destPath);
			appenderConnectionsFile.setLayout(layoutFile);
			appenderConnectionsFile.setMaxFileSize("1MB");
			appenderConnectionsFile.setMaxBackupIndex(50);
			
			CONNECTIONS_LOG.setAdditivity(false);
			
			CONNECTIONS_LOG.removeAllAppenders();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both loggers share one level. This also filters the stdout proxy, so at ERROR level plain
	 * System.out prints, which are logged at INFO, are dropped.
	 */
	public void setLevel(Level level) {
		MAIN_LOG.setLevel(level);
		
		CONNECTIONS_LOG.setLevel(level);
	}
	
	/**
	 * Each call attaches the console appender to both loggers; distLogOut may call this together
	 * with setAppenderFile to log to both targets.
	 */
	public void setAppenderConsole() {
		MAIN_LOG.addAppender(appenderRootConsole);
		CONNECTIONS_LOG.addAppender(appenderConnectionsConsole);
	}
	
	public void setAppenderFile() {
		MAIN_LOG.addAppender(appenderRootFile);
		CONNECTIONS_LOG.addAppender(appenderConnectionsFile);
	}
}
