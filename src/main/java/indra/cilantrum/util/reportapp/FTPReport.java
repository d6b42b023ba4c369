/*
 * Every operation is a no-op: download reports failure and isLocked reports no lock.
 */
package indra.cilantrum.util.reportapp;

public class FTPReport extends BaseReport
{

	@Override
	public boolean download()
	{
		return false;
	}

	@Override
	public void upload()
	{
	}

	@Override
	public void acquireLock()
	{
	}

	@Override
	public void releaseLock()
	{
	}

	@Override
	public boolean isLocked()
	{
		return false;
	}
}
