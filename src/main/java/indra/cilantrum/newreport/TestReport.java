/*
 * A single test's report, holding its name and description plus a step count that grows only
 * through incrementSteps.
 */
package indra.cilantrum.newreport;

// each List inside this is a StepReport
public class TestReport extends BaseReport<StepReport> {
	private String name;
	private String description;
	/**
	 * Starts at 0 and is counted on its own through incrementSteps, apart from the stored step
	 * reports.
	 */
	private int nSteps;

	public TestReport(String name, String description) {
		super();
		this.name = name;
		this.description = description;
		this.nSteps = 0;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public int getNSteps() {
		return this.nSteps;
	}

	public void incrementSteps() {
		this.nSteps++;
	}
}
