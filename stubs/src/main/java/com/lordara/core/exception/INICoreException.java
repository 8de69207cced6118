/*
 * STAND-IN for the maker's crypto core exception (com.lordara.core), which can't be had.
 * Written from its callers in src/main; not the maker's code.
 */
package com.lordara.core.exception;

public class INICoreException extends Exception {

	private String errorCode = null;

	public INICoreException() {
		super();
	}

	public INICoreException(String msg) {
		super(msg);
	}

	public INICoreException(Exception ex) {
		super(ex);
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
