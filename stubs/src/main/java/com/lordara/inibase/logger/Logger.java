/*
 * STAND-IN for the maker's logger (com.lordara.inibase.logger), which can't be had.
 * Levels debug < info < notice < warn < error; the level and the output are set by
 * PropertyConfigurator (standard error unless a file is configured).
 */
package com.lordara.inibase.logger;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

	static final String[] LEVELS = { "DEBUG", "INFO", "NOTICE", "WARN", "ERROR" };

	static int level = 1;

	static PrintStream out = System.err;

	private final String name;

	private Logger(String name) {
		this.name = name;
	}

	public static Logger getLogger(Class clazz) {
		return new Logger(clazz.getName());
	}

	public void debug(Object msg) { write(0, msg, null); }
	public void debug(Object msg, Throwable t) { write(0, msg, t); }
	public void info(Object msg) { write(1, msg, null); }
	public void info(Object msg, Throwable t) { write(1, msg, t); }
	public void notice(Object msg) { write(2, msg, null); }
	public void notice(Object msg, Throwable t) { write(2, msg, t); }
	public void warn(Object msg) { write(3, msg, null); }
	public void warn(Object msg, Throwable t) { write(3, msg, t); }
	public void error(Object msg) { write(4, msg, null); }
	public void error(Object msg, Throwable t) { write(4, msg, t); }

	private void write(int msgLevel, Object msg, Throwable t) {
		if (msgLevel < level) {
			return;
		}
		synchronized (Logger.class) {
			String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date());
			out.println("[" + time + "] [" + LEVELS[msgLevel] + "] [" + name + "] " + msg);
			if (t != null) {
				t.printStackTrace(out);
			}
			out.flush();
		}
	}
}
