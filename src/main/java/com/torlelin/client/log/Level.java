package com.torlelin.client.log;

/**
 * Ordered from the most verbose to the most severe.
 */
public enum Level {
	ALL, DEBUG, INFO, WARN, ERROR, FATAL
}
