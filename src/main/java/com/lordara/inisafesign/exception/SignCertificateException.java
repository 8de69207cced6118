/*
 * Thrown by CertManager.getCertificates when the signed data holds no certificate, with error code
 * SE_1301 set.
 */
package com.lordara.inisafesign.exception;

public class SignCertificateException extends INISAFESignException {

	public SignCertificateException() {
		super();
	}

	public SignCertificateException(String msg) {
		super(msg);
	}

	public SignCertificateException(Exception ex) {
		super(ex);
	}
}
