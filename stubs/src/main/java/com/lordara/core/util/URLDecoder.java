/*
 * STAND-IN for the maker's URL decoder (com.lordara.core.util), which can't be had.
 * Handed on to java.net.URLDecoder with UTF-8.
 */
package com.lordara.core.util;

import java.io.UnsupportedEncodingException;

public class URLDecoder {

	public static String decode(String s) throws UnsupportedEncodingException {
		return java.net.URLDecoder.decode(s, "UTF-8");
	}
}
