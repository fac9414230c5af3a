package com.velrerix.reporter.cmd;

/**
 * The listener interface for receiving the options parsed
 * from the command line.
 */
public interface ArgumentListener {
	
	/**
	 * Debug mode.
	 */
	public void debugMode();
	
	/**
	 * Log level.
	 *
	 * @param level the level
	 */
	public void logLevel(ArgumentProcessor.LogLevel level);
	
	/**
	 * Dist log out.
	 *
	 * @param dist the dist
	 */
	public void distLogOut(ArgumentProcessor.DistLogOut dist);
}
