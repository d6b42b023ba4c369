/*
 * Abstract client that sets up internals without a session id and offers a single ping.
 */
package com.torlelin.client;

public abstract class PingJavaClient extends JavaClientBase {

	private JavaClientInternals internals;


	public PingJavaClient(String host, int port) {
		internals = new JavaClientInternals(host, port, false, this);
	}

	public void pingServer() {
		internals.pingServer();
	}
}
