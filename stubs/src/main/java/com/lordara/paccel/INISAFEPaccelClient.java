/*
 * STAND-IN for the maker's HSM accelerator client (com.lordara.paccel). The accelerator is a
 * device that is not rebuilt: this client only reports whether a TCP connection to ip:port
 * opens within a second.
 */
package com.lordara.paccel;

import java.net.InetSocketAddress;
import java.net.Socket;

public class INISAFEPaccelClient {

	private final String ip;
	private final int port;

	public INISAFEPaccelClient(String ip, int port, int encryptMode) {
		this.ip = ip;
		this.port = port;
	}

	public boolean checkServer() {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), 1000);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception ignore) {
			}
		}
	}
}
