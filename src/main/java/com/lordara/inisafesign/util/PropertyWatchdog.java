/*
 * Reruns PropertyConfigurator on the watched file's name each time FileWatchdog reports a change.
 */
package com.lordara.inisafesign.util;

public class PropertyWatchdog extends FileWatchdog {

	public PropertyWatchdog(String filename) {
		super(filename);
	}

	public void doOnChange() {
		(new PropertyConfigurator()).doConfigure(filename);
	}
}
