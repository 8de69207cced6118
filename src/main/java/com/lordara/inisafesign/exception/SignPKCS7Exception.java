/*
 * Unlike the other sign exceptions here, extends INICoreException directly; it can be built empty,
 * from a message, or by wrapping an exception.
 */
package com.lordara.inisafesign.exception;

import com.lordara.core.exception.INICoreException;

public class SignPKCS7Exception extends INICoreException {

	public SignPKCS7Exception() {
		super();
	}

	public SignPKCS7Exception(String msg) {
		super(msg);
	}

	public SignPKCS7Exception(Exception ex) {
		super(ex);
	}
}
