package com.lordara.inisafesign.exception;

import com.lordara.core.exception.INICoreException;

/**
 * INISAFESign 예외의 기반 클래스. 오류 코드(setErrorCode)는 INICoreException에서 물려받는다.
 */
public class INISAFESignException extends INICoreException {

	public INISAFESignException() {
		super();
	}

	public INISAFESignException(String msg) {
		super(msg);
	}

	public INISAFESignException(Exception ex) {
		super(ex);
	}
}
