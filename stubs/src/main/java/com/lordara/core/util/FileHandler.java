/*
 * STAND-IN for the maker's file helper (com.lordara.core.util), which can't be had.
 */
package com.lordara.core.util;

import com.lordara.core.exception.INICoreException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileHandler {

	public static byte[] readFile(String path) throws INICoreException {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (Exception e) {
			throw new INICoreException(e);
		}
	}

	public byte[] readAll(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}
}
