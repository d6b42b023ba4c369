package indra.cilantrum.newreport;

import indra.cilantrum.exception.ReportException;

// each List inside this is a SuiteReport
public class BuildReport extends BaseReport<SuiteReport> {
	private String device;
	private String deviceOS;
	private String hostOS;
	private float ratioQuality;
	private float ratioAdvance;

	public BuildReport(String device, String deviceOS, String hostOS) {
		this.device = device;
		this.deviceOS = deviceOS;
		this.hostOS = hostOS;
	}

	public String getDevice() { return device; }
	public String getDeviceOS() { return deviceOS; }
	public String getHostOS() { return hostOS; }

	/**
	 * Before close the start date is unavailable, so the name is just "_" + device. After close,
	 * the slashes in the date make nested directories in IOReport. Its colons become '-', since
	 * Windows allows none in a directory name.
	 */
	public String getHashName() {
		String prefix = "";
		
		try { prefix = this.getStartDate(); }
		catch (ReportException e) { logger.error("It was unable to generate builds report. " + e.getMessage()); }
		
		return (prefix + "_" + device).replace(':', '-');
	}

	public float getQualityRatio() throws ReportException {
		if (isClosed())
			return ratioQuality;
		else
			throw new ReportException("Cannot get quality ratio until report build is closed.");
	}

	public float getAdvanceRatio() throws ReportException {
		if (isClosed())
			return ratioAdvance;
		else
			throw new ReportException("Cannot get advance ratio until report build is closed.");
	}

	/**
	 * Ratios are computed after super.close(), since iteration needs a closed list and the status
	 * is already solved.
	 */
	public void close() {
		super.close();
		
		try { this.solveRatios(); }
		catch (ReportException e) { logger.error("Couldn't solve build ratios: " + e.getMessage()); }
	}

	/**
	 * Each ratio is a plain mean over the suites: quality ratios of 0.5 and 1.0 give 0.75.
	 */
	private void solveRatios() throws ReportException {
		SuiteReport element;
		int counter = 0;
		ratioQuality = 0;
		ratioAdvance = 0;

		this.reset();
		while (this.hasNext()) {
			counter++;
			element = this.getNext();

			ratioQuality += element.getQualityRatio();
			ratioAdvance += element.getAdvanceRatio();
		}

		this.reset();

		// A build without suites keeps both ratios at 0.
		if (counter > 0) {
			ratioQuality /= counter;
			ratioAdvance /= counter;
		}
	}

}
