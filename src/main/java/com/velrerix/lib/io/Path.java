/*
 * Builds per-application folder paths under the user's home directory and names the log and
 * settings files kept there; for appName "demo" getPath gives home, separator, "TETRA", separator,
 * "demo", separator.
 */
package com.velrerix.lib.io;

import java.io.File;

public class Path {

    public static final String LOG = "LOG.txt";
    public static final String SETTINGS = "settings.xml";
    public static final String SETTINGS_JSON = "settings.json";

    public static String getPath(String appName) {
	StringBuilder buf = new StringBuilder();
	buf.append(System.getProperty("user.home"));
	buf.append(File.separator);
	buf.append("TETRA");
	buf.append(File.separator);
	buf.append(appName);
	buf.append(File.separator);
	return buf.toString();
    }
}
