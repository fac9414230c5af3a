package com.velrerix.reporter.cmd;

/**
 * The Class ArgumentProcessor.
 */
public class ArgumentProcessor {

	/** The Constant key for debug mode. */
	private static final String DEBUG = "debug";
	
	/** The Constant key for all levels log messages. */
	private static final String LOG_ALL = "all";
	
	/** The Constant for fatal. */
	private static final String LOG_FATAL = "f";
	
	/** The Constant for error. */
	private static final String LOG_ERROR = "e";
	
	/** The Constant for warning. */
	private static final String LOG_WARN = "w";
	
	/** The Constant for information. */
	private static final String LOG_INFO = "i";
	
	/** The Constant for debug info. */
	private static final String LOG_DEBUG = "d";
	
	/** The Constant for trace. */
	private static final String LOG_TRACE = "t";
	
	/** The Constant for output log in console. */
	private static final String LOG_OUT_CONSOLE = "c";
	
	/** The Constant for output log in file. */
	private static final String LOG_OUT_FILE = "file";
	
	/** The Constant for output log in console and file. */
	private static final String LOG_OUT_ALL = "a";
	
	/**
	 * The Enum DistLogOut.
	 */
	public static enum DistLogOut {
		
		/** output log in console. */
		CONSOLE, 
 /** output log in file. */
 FILE, 
 /** output log in console and file. */
 ALL
	};
	
	/**
	 * The Enum LogLevel.
	 */
	public static enum LogLevel {
		
		/** for all log levels. */
		ALL, 
 /** for fatal. */
 FATAL, 
 /** for error. */
 ERROR, 
 /** for warning. */
 WARN, 
 /** for information. */
 INFO, 
 /** for debugger. */
 DEBUG, 
 /** for trace */
 TRACE
	};

	/** The log level. */
	private LogLevel level = LogLevel.INFO;
	
	/** The log output destination. */
	private DistLogOut dist = DistLogOut.ALL;
	
	/** The listener. */
	private ArgumentListener listener;

	/**
	 * Constructor.
	 *
	 * @param listener the listener
	 * @param cmd the arguments from main
	 */
	public ArgumentProcessor(ArgumentListener listener, String[] cmd) {
		// cmd must not be null; an empty array only reports the defaults, INFO and ALL.
		this.listener = listener;
		// Arguments are handled in order, so a later level or output flag overrides an earlier
		// one. Unrecognised arguments are ignored.
		for (String item : cmd) {
			processor(item);
		}
		// Level and output are reported only after every argument is read, while debugMode may
		// already have fired during the loop.
		listener.logLevel(level);
		listener.distLogOut(dist);
	}
	
	/**
	 * Processor.
	 *
	 * @param item the item from arguments
	 */
	private void processor(String item) {
		// Keys match only with a leading dash and exact case; for example, "-w" matches but "w" or
		// "-W" does not.
		if(("-" + DEBUG).equals(item)) {
			listener.debugMode();
		}
		else if(("-" + LOG_ALL).equals(item)) {
			level = LogLevel.ALL;
		}
		else if(("-" + LOG_FATAL).equals(item)) {
			level = LogLevel.FATAL;
		}
		else if(("-" + LOG_ERROR).equals(item)) {
			level = LogLevel.ERROR;
		}
		else if(("-" + LOG_WARN).equals(item)) {
			level = LogLevel.WARN;
		}
		else if(("-" + LOG_INFO).equals(item)) {
			level = LogLevel.INFO;
		}
		else if(("-" + LOG_DEBUG).equals(item)) {
			level = LogLevel.DEBUG;
		}
		else if(("-" + LOG_TRACE).equals(item)) {
			level = LogLevel.TRACE;
		}
		else if(("-" + LOG_OUT_CONSOLE).equals(item)) {
			dist = DistLogOut.CONSOLE;
		}
		else if(("-" + LOG_OUT_FILE).equals(item)) {
			dist = DistLogOut.FILE;
		}
		else if(("-" + LOG_OUT_ALL).equals(item)) {
			dist = DistLogOut.ALL;
		}
	}
}
