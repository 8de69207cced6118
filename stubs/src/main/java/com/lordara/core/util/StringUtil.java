/*
 * STAND-IN for the maker's string helper (com.lordara.core.util), which can't be had.
 */
package com.lordara.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	/** Splits at each separator; empty pieces, trailing ones too, are kept. */
	public static String[] split(String source, char separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = source.indexOf(separator); i >= 0; i = source.indexOf(separator, start)) {
			parts.add(source.substring(start, i));
			start = i + 1;
		}
		parts.add(source.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
