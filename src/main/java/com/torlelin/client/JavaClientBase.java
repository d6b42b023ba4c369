package com.torlelin.client;

/**
 * Base of every agent client. JavaClientInternals builds the client id from the type and version.
 */
public abstract class JavaClientBase {

	protected abstract String getVersion();

	protected String getClientType() {
		return "java";
	}
}
