/*
 * STAND-IN for the maker's logging helper (com.lordara.core.util), which can't be had.
 * The stack trace goes to the logger at debug level.
 */
package com.lordara.core.util;

import com.lordara.inibase.logger.Logger;

public class LogUtil {

	public static void writeStackTrace(Logger logger, Throwable t) {
		logger.debug("stack trace of " + t, t);
	}
}
