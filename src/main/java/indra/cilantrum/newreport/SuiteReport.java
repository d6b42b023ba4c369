/*
 * Aggregates test reports for a suite and, on close, derives two ratios from the children's
 * statuses: quality over the tests that passed or failed, and advance over the expected test
 * count. Both getters refuse to answer until the report is closed.
 */
package indra.cilantrum.newreport;

import indra.cilantrum.exception.ReportException;

public class SuiteReport extends BaseReport<TestReport> {
	
	private String name;
	private int testListSize;
	private float ratioQuality;
	private float ratioAdvance;
	
	public SuiteReport(String name, int testListSize) {
		super();
		this.name = name;
		this.testListSize = testListSize;
	}
	
	public String getName() {
		return this.name;
	}
	
	public float getQualityRatio() throws ReportException {
		if(!super.isClosed()) throw new ReportException("Cannot get quality ratio until report suite is closed.");
		return this.ratioQuality;
	}
	
	public float getAdvanceRatio() throws ReportException {
		if(!super.isClosed()) throw new ReportException("Cannot get advance ratio until report suite is closed.");
		return this.ratioAdvance;
	}
	
	/**
	 * Each ratio is solved independently and failures are only logged, so close always completes
	 * and a ratio that fails keeps its previous value, zero at first.
	 */
	@Override
	public void close() {
		super.close();
		try {
			this.solveQualityRatio();
		} catch(ReportException e) {
			super.logger.error("Couldn't solve suite quality ratio: " + e.getMessage());
		}
		try {
			this.solveAdvanceRatio();
		} catch(ReportException e) {
			super.logger.error("Couldn't solve suite advance ratio: " + e.getMessage());
		}
	}
	
	private void solveQualityRatio() throws ReportException {
		final Statuses statuses = this.countStatuses();
		// Blocked tests are excluded: 3 passed and 1 failed give 0.75; with neither, float 0/0
		// gives NaN.
		this.ratioQuality = (float) statuses.passed / (statuses.passed + statuses.failed);
	}
	
	private void solveAdvanceRatio() throws ReportException {
		final Statuses statuses = this.countStatuses();
		// For example 4 finished tests out of 8 expected give 0.5.
		this.ratioAdvance = (float) (statuses.passed + statuses.failed) / this.testListSize;
	}
	
	private Statuses countStatuses() throws ReportException {
		int passed = 0;
		int failed = 0;
		int blocked = 0;
		// Rewinding before and after leaves the child cursor at the start for any later walk.
		super.reset();
		while(super.hasNext()) {
			final BaseReport<?> element = super.getNext();
			if(element.getStatus() == Status.PASSED) {
				passed++;
			} else if(element.getStatus() == Status.FAILED) {
				failed++;
			} else if(element.getStatus() == Status.BLOCKED) {
				blocked++;
			}
		}
		super.reset();
		return new Statuses(passed, failed, blocked);
	}
	
	private class Statuses { 
		public int passed;
		public int failed;
		public int blocked;
		public Statuses(int passed, int failed, int blocked) {
			this.passed = passed;
			this.failed = failed;
			this.blocked = blocked;
		}
	}

}
