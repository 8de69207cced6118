/*
 * STAND-IN for the maker's logger configurator (com.lordara.inibase.logger), which can't be had.
 * Reads inibase.logger.level (DEBUG, INFO, NOTICE, WARN, ERROR; default INFO) and the optional
 * inibase.logger.file (appended to; standard error when absent).
 */
package com.lordara.inibase.logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;

public class PropertyConfigurator {

	private static String currentFile = null;

	public static void configure(String configFile) {
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(configFile);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			System.err.println("inibase logger: can't read " + configFile + " (" + e + ")");
			return;
		}
		configure(props);
	}

	public static synchronized void configure(Properties props) {
		if (props == null) {
			return;
		}
		int index = Arrays.asList(Logger.LEVELS).indexOf(props.getProperty("inibase.logger.level", "INFO").trim().toUpperCase());
		Logger.level = index < 0 ? 1 : index;
		String file = props.getProperty("inibase.logger.file");
		if (file == null || file.trim().length() == 0) {
			setOut(System.err, null);
		} else if (!file.trim().equals(currentFile)) {
			try {
				setOut(new PrintStream(new FileOutputStream(file.trim(), true), true, "UTF-8"), file.trim());
			} catch (Exception e) {
				System.err.println("inibase logger: can't open " + file + " (" + e + ")");
			}
		}
	}

	private static void setOut(PrintStream out, String file) {
		if (Logger.out != System.err && Logger.out != out) {
			Logger.out.close();
		}
		Logger.out = out;
		currentFile = file;
	}
}
