/*
 * STAND-IN for the maker's hex helper (com.lordara.core.wrapper.util), which can't be had.
 */
package com.lordara.core.wrapper.util;

public class Hex {

	public static String dumpHex(byte[] data) {
		if (data == null) {
			return "null";
		}
		return org.bouncycastle.util.encoders.Hex.toHexString(data);
	}
}
