/*
 * A logging sink with one method, which takes a level, a message and a throwable.
 */
package com.torlelin.client.log;

public interface ILogger {
	void log(Level level, Object msg, Throwable trw);
}
