/*
 * An INISAFESignException subtype that can be built empty, from a message, or by wrapping another
 * exception.
 */
package com.lordara.inisafesign.exception;

public class ClientSignException extends INISAFESignException {

	public ClientSignException() {
		super();
	}

	public ClientSignException(String msg) {
		super(msg);
	}

	public ClientSignException(Exception ex) {
		super(ex);
	}
}
