package indra.cilantrum.util;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Runs its command through the Windows command interpreter on the thread it is handed to, or on
 * the caller's through run(), and waits for it to end. destroy() ends the last process it started.
 */
public class CommandPrompt implements Runnable {

	private Logger logger = new Logger(getClass().getSimpleName());
	private String command = null;
	private Process process = null;

	public void setCommand(String command) {
		this.command = command;
	}

	@Override
	public void run() {
		try {
			// The output is read to its end before waiting, so a command that prints more than
			// the pipe holds does not block.
			process = new ProcessBuilder(("cmd.exe /c " + command).split("\\s+")).redirectErrorStream(true).start();
			IOUtils.consume(process.getInputStream());
			process.waitFor();
		} catch (InterruptedException | IOException e) {
			logger.error("Unable to perform command '" + command + "'. Reason: " + e.getMessage());
		}
	}

	/**
	 * True once the last command started has ended with exit code 0.
	 */
	public boolean succeeded() {
		return process != null && !process.isAlive() && process.exitValue() == 0;
	}

	public void destroy() {
		if (process != null)
			process.destroy();
	}
}
