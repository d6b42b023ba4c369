package indra.cilantrum.util.reportapp;

import indra.cilantrum.util.Logger;

import org.apache.commons.io.IOUtils;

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
			// so consecutive commands run strictly in order. The output is read to its end first,
			// so a command that prints more than the pipe holds does not block.
			Process process = new ProcessBuilder(("cmd.exe /c " + command).split("\\s+")).redirectErrorStream(true).start();
			IOUtils.consume(process.getInputStream());
			process.waitFor();
		}
		catch (InterruptedException | IOException e)
		{
			logger.error("Unable to perform command '" + command + "'. Reason: " + e.getMessage());
		}
	}
}
