package com.torlelin.client;

/**
 * Called when the agent reports that an element it watches has shown up. Returning false stops
 * the run; true retries the command.
 */
public interface MobileListener {
	boolean recover(String type, String xpath);
}
