/*
 * STAND-IN for the maker's path validation result (com.lordara.core.wrapper.cpv), which can't be
 * had: the certificate and whether its path validated.
 */
package com.lordara.core.wrapper.cpv;

import java.security.cert.X509Certificate;

public class CertPathValidateResult {

	private final X509Certificate certificate;
	private final boolean valid;

	public CertPathValidateResult(X509Certificate certificate, boolean valid) {
		this.certificate = certificate;
		this.valid = valid;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public boolean isValid() {
		return valid;
	}
}
