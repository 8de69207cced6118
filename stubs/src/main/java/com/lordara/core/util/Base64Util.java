/*
 * STAND-IN for the maker's Base64 helper (com.lordara.core.util), which can't be had.
 * Handed on to java.util.Base64; decoding skips line breaks and other non-alphabet characters.
 */
package com.lordara.core.util;

import java.io.IOException;
import java.util.Base64;

public class Base64Util {

	public static byte[] encode(byte[] data) throws IOException {
		return encode(data, false);
	}

	/**
	 * @param lineBreak true breaks the text into lines of 64 characters, as PEM does
	 */
	public static byte[] encode(byte[] data, boolean lineBreak) throws IOException {
		if (data == null) {
			throw new IOException("nothing to encode");
		}
		return lineBreak ? Base64.getMimeEncoder(64, "\n".getBytes()).encode(data) : Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException("not Base64: " + e.getMessage());
		}
	}
}
