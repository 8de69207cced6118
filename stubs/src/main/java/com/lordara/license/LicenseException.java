/*
 * STAND-IN for the maker's licence library (com.lordara.license), which can't be had.
 */
package com.lordara.license;

public class LicenseException extends Exception {

	public LicenseException(String msg) {
		super(msg);
	}
}
