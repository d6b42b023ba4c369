/*
 * Keeps the report in a local folder, so download succeeds without fetching anything and upload
 * does nothing. Locking is a marker file named lock inside that folder, and its existence alone is
 * the lock state.
 */
package indra.cilantrum.util.reportapp;

import indra.cilantrum.cilantrum.Cilantrum.GlobalsReport;

import java.io.File;
import java.io.IOException;

public class LocalReport extends BaseReport
{
	private File lock = null;

	public LocalReport()
	{
		tempReportPath = GlobalsReport.ANGULAR_PATH;
		// Appends a slash when missing, so a path "dist" gives the lock file "dist/lock".
		if (tempReportPath.charAt(tempReportPath.length()-1)!= '/')
			tempReportPath += "/";

		lock = new File(tempReportPath + "lock");
	}

	@Override
	public boolean download()
	{
		return true;
	}

	@Override
	public void upload()
	{
	}

	@Override
	public void acquireLock()
	{
		try
		{
			// createNewFile leaves an existing lock untouched. A first run has no report folder yet.
			lock.getAbsoluteFile().getParentFile().mkdirs();
			lock.createNewFile();
		}
		catch (IOException e)
		{
			logger.error("It was impossible to acquire lock. Reason: IOException.");
		}
	}

	@Override
	public void releaseLock()
	{
		lock.delete();
	}

	@Override
	public boolean isLocked()
	{
		return lock.exists();
	}
}
