package indra.cilantrum.util;

import java.io.IOException;

/**
 * Runs its command through the Windows command interpreter on the thread it is handed to, and
 * waits for it to end. destroy() ends the last process it started.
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
			process = Runtime.getRuntime().exec("cmd.exe /c " + command);
			process.waitFor();
		} catch (InterruptedException | IOException e) {
			logger.error("Unable to perform command '" + command + "'. Reason: " + e.getMessage());
		}
	}

	public void destroy() {
		if (process != null)
			process.destroy();
	}
}
