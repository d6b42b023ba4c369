package com.torlelin.client;

import java.util.Map;

/**
 * Every display call ends with a releaseClient request, so each instance serves a single display.
 */
public class EridumpClient extends JavaClientBase {

	private JavaClientInternals internals;

	public EridumpClient(String host, int port) {
		internals = new JavaClientInternals(host, port, false, this);
		// A false status is returned by display rather than thrown, so releaseClient is still sent.
		internals.throwExceptionOnFailed = false;
	}

	public boolean display(String mainPageUrl, String pathToImg) {
		Map<String, ?> result = internals.executeInternally("displayDump", mainPageUrl, pathToImg);
		// A missing status key counts as failure.
		boolean success = result.containsKey("status") && (boolean) result.get("status");
		internals.executeInternally("releaseClient");
		return success;
	}

	@Override
	protected String getVersion() {
		return "8.4";
	}
}
