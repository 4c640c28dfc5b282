/*
 * Keeps a host string and a port together; neither changes after construction, as there are no
 * setters.
 */
package com.common.net;

/**
 * A proxy host and port.
 */
public class Server {
	private String address;
	private int port;

	public Server(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
