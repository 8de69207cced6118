/*
 * STAND-IN for the maker's licence library (com.lordara.license), which can't be had.
 * No licence can be verified here: every verifier it hands out refuses.
 */
package com.lordara.license;

import java.io.InputStream;

public class LicenseManager {

	public static LicenseVerifier getVerifier(String licensePath, String product) {
		return new LicenseVerifier("licence file [" + licensePath + "] for " + product);
	}

	public static LicenseVerifier getVerifier(InputStream licenseStream, String product) {
		return new LicenseVerifier("licence stream for " + product);
	}
}
