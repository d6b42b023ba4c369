/*
 * Picks a local, svn or ftp backend from the configured environment, matched case-insensitively,
 * and forwards each call to it. With an unrecognised environment no backend exists: download
 * returns false, upload and the lock calls do nothing, and isLocked returns true.
 */
package indra.cilantrum.util.reportapp;

import indra.cilantrum.cilantrum.Cilantrum.GlobalsReport;
import indra.cilantrum.util.Logger;

public class ReportApp implements IReportApplication
{
	/**
	 * Stays null when the environment matches none of the three names; every method checks it
	 * before delegating.
	 */
	private IReportApplication app = null;
	private Logger logger = new Logger(getClass().getSimpleName());

	public ReportApp()
	{
		if (GlobalsReport.ENVIRONMENT.equalsIgnoreCase("local"))
			app = new LocalReport();
		else if (GlobalsReport.ENVIRONMENT.equalsIgnoreCase("svn"))
			app = new SVNReport();
		else if (GlobalsReport.ENVIRONMENT.equalsIgnoreCase("ftp"))
			app = new FTPReport();
		else
			logger.error("The value '" + GlobalsReport.ENVIRONMENT
					+ "' of 'environment' property at report properties file is incorrect. Possibles values are 'local', 'svn', 'ftp'.");
	}

	@Override
	public boolean download()
	{
		return app != null ? app.download() : false;
	}

	@Override
	public void upload()
	{
		if (app != null)
			app.upload();
	}

	@Override
	public void acquireLock()
	{
		if (app != null)
			app.acquireLock();
	}

	@Override
	public void releaseLock()
	{
		if (app != null)
			app.releaseLock();
	}

	@Override
	public boolean isLocked()
	{
		return app != null ? app.isLocked() : true;
	}
}
