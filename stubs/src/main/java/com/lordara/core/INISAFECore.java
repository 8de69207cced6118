/*
 * STAND-IN for the maker's crypto core entry point (com.lordara.core), which can't be had.
 * Reports the stand-in's module versions, keeps the change-mode flag, hands the core's own log
 * messages to the logger it is given, and registers the "Lordara" JCA provider when it loads.
 * The real cryptography of the stand-ins is BouncyCastle's (PROVIDER).
 */
package com.lordara.core;

import com.lordara.inibase.logger.Logger;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class INISAFECore {

	public static final Provider PROVIDER = new BouncyCastleProvider();

	private static boolean changeMode = true;

	private static Logger coreLogger = null;

	static {
		if (Security.getProvider(LordaraProvider.NAME) == null) {
			Security.addProvider(new LordaraProvider());
		}
	}

	public static String getCryptoVersion() {
		return "4.0.4";
	}

	public static String getPKIVersion() {
		return "1.1.4";
	}

	public static String getVersion() {
		return "2.1.3";
	}

	public static void setChangeMode(boolean mode) {
		changeMode = mode;
	}

	public static void setCoreLogger(Logger logger) {
		coreLogger = logger;
	}

	/** The core's own messages; they go nowhere until setCoreLogger is called. */
	public static void coreLog(String msg, Throwable t) {
		if (coreLogger != null) {
			coreLogger.debug("[INISAFECore] " + msg, t);
		}
	}
}
