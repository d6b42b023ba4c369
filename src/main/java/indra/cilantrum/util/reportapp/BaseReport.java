package indra.cilantrum.util.reportapp;

import indra.cilantrum.util.Logger;

import java.io.IOException;

public abstract class BaseReport implements IReportApplication
{
	protected String tempReportPath = "tempReport/"; // Report destination folder in local system
	protected Logger logger = new Logger(getClass().getSimpleName());

	protected void runCommand(String command)
	{
		try
		{
			// Goes through cmd.exe so shell syntax such as '>' redirection works; waitFor blocks,
			// so consecutive commands run strictly in order.
			Runtime.getRuntime().exec("cmd.exe /c " + command).waitFor();
		}
		catch (InterruptedException | IOException e)
		{
			logger.error("Unable to perform command '" + command + "'. Reason: " + e.getMessage());
		}
	}
}
