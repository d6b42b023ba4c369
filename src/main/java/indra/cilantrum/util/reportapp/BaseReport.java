package indra.cilantrum.util.reportapp;

import indra.cilantrum.util.CommandPrompt;
import indra.cilantrum.util.Logger;

public abstract class BaseReport implements IReportApplication
{
	protected String tempReportPath = "tempReport/"; // Report destination folder in local system
	protected Logger logger = new Logger(getClass().getSimpleName());

	/**
	 * @return true when the command ended with exit code 0
	 */
	protected boolean runCommand(String command)
	{
		// Goes through cmd.exe so shell syntax such as '>' redirection works; run() blocks, so
		// consecutive commands run strictly in order.
		CommandPrompt prompt = new CommandPrompt();
		prompt.setCommand(command);
		prompt.run();
		return prompt.succeeded();
	}
}
