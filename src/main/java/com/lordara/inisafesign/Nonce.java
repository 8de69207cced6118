/*
 * Holds a settable string value and a public locked flag; only the setter is synchronized.
 */
package com.lordara.inisafesign;

import java.io.Serializable;

public class Nonce implements Serializable {

	private String value = null;

	public boolean locked = false;

	public synchronized void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
