/*
 * Contract for fetching, publishing and locking a shared test report.
 */
package indra.cilantrum.util.reportapp;

public interface IReportApplication
{
	boolean download();
	void upload();
	void acquireLock();
	void releaseLock();
	boolean isLocked();
}
