/*
 * STAND-IN for the maker's licence verifier (com.lordara.license), which can't be had.
 * It ALWAYS refuses: the licence server and keys are not here, and none is made.
 */
package com.lordara.license;

public class LicenseVerifier {

	private final String subject;

	LicenseVerifier(String subject) {
		this.subject = subject;
	}

	public void doVerify() throws LicenseException {
		throw new LicenseException("Licence not verified (stand-in verifier always refuses): " + subject);
	}
}
