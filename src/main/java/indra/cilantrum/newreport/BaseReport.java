/*
 * Adds start and end dates and a status to a ListReport whose children are reports too. Closing
 * stamps the end date, freezes the list and derives the status from the children; dates and status
 * are readable only after close.
 */
package indra.cilantrum.newreport;

import indra.cilantrum.exception.ReportException;

import java.util.Date;

public class BaseReport<T> extends ListReport<T> {
	private String startDate;
	private String endDate;
	private Status status;

	public BaseReport() {
		Date date = new Date();
		
		status = Status.PASSED;
		startDate = getFormattedDate(date);
	}

	public void close() {
		Date date = new Date();
		endDate = getFormattedDate(date);
		// Must run before solveStatus, since iteration throws until the list is closed.
		super.close();
		
		try { this.solveStatus(); }
		catch (ReportException e) { logger.error("Couldn't solve report status: " + e.getMessage()); }
	}

	public String getStartDate() throws ReportException {
		if (isClosed())
			return startDate;
		else
			throw new ReportException("Cannot get start date until report is closed!");
	}

	public String getEndDate() throws ReportException {
		if (isClosed())
			return endDate;
		else
			throw new ReportException("Cannot get end date until report is closed!");
	}

	public Status getStatus() throws ReportException {
		if (isClosed())
			return status;
		else
			throw new ReportException("Cannot get status until report is closed!");
	}

	/**
	 * Starts from PASSED; a FAILED child sets FAILED but the scan goes on, while a BLOCKED or
	 * UNKNOWN child ends it. E.g. children PASSED, FAILED, BLOCKED give BLOCKED. Each child must
	 * already be closed, or its getStatus throws and close logs the error.
	 */
	private void solveStatus() throws ReportException {
		BaseReport<?> element;
		this.reset();

		while(status != Status.BLOCKED && status != Status.UNKNOWN && this.hasNext()) {
			element = (BaseReport<?>) this.getNext();

			if (status != Status.FAILED && element.getStatus() == Status.FAILED) {
				status = Status.FAILED;
			} else if (element.getStatus() == Status.BLOCKED) {
				status = Status.BLOCKED;
			} else if (element.getStatus() == Status.UNKNOWN) {
				logger.error("Some status in report is " + Status.UNKNOWN.getStatusName());
				status = Status.UNKNOWN;
			}
		}

		this.reset();
	}

}
