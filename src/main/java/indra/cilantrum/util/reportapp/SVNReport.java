package indra.cilantrum.util.reportapp;

import indra.cilantrum.cilantrum.Cilantrum.GlobalsReport;

import java.io.File;

public class SVNReport extends BaseReport
{
	public SVNReport()
	{	
		// Redirects the shared report path to this checkout folder for any later reader of
		// ANGULAR_PATH.
		GlobalsReport.ANGULAR_PATH = tempReportPath;
	}

	/**
	 * Download the test report from the svn
	 */
	@Override
	public boolean download()
	{
		// Checks out the repository URL into tempReportPath. Succeeds only if the checkout does.
		logger.info(1, "Downloading test report from svn repository...");
		String command = "svn co \"" + GlobalsReport.URL + "\" " + tempReportPath + " --username "
				+ GlobalsReport.USER_AUTH + " --password " + GlobalsReport.PASS_AUTH;
		// Keep the password out of the log
		logger.debug(command.replace(" --password " + GlobalsReport.PASS_AUTH, " --password ****"));
		return runCommand(command);
	}

	@Override
	public void upload()
	{
		logger.info(1, "Uploading test report to svn repository...");
		// --force also adds what is new inside folders an earlier upload put under version control.
		runCommand("svn add --force " + tempReportPath + "*");
		runCommand("svn ci " + tempReportPath + " -m \"test report upload\" --username " + GlobalsReport.USER_AUTH + " --password " + GlobalsReport.PASS_AUTH);
	}

	@Override
	public void acquireLock()
	{
		logger.info(2, "Acquiring test report lock.");
		// The lock is created locally, added, then committed, in that order.
		runCommand("echo \"lock acquired\" > " + tempReportPath + "lock");
		runCommand("svn add " + tempReportPath + "lock");
		runCommand("svn ci " + tempReportPath + "lock -m \"acquire test report lock\" --username " + GlobalsReport.USER_AUTH + " --password " + GlobalsReport.PASS_AUTH);
	}

	@Override
	public void releaseLock()
	{
		logger.info(2, "Releasing test report lock.");
		// Deletes the lock in the working copy, and the following commit removes it from the
		// repository.
		runCommand("svn delete " + tempReportPath + "lock " + " --username " + GlobalsReport.USER_AUTH + " --password " + GlobalsReport.PASS_AUTH);
		runCommand("svn ci " + tempReportPath + "lock -m \"release test report lock\" --username " + GlobalsReport.USER_AUTH + " --password " + GlobalsReport.PASS_AUTH);
	}

	@Override
	public boolean isLocked()
	{
		logger.debug("Is test report locked?");
		// Only inspects the local working copy, so it reflects the repository as of the last
		// checkout.
		return (new File(tempReportPath + "lock").exists());
	}
}
