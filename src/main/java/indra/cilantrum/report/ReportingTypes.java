/*
 * Legacy step states; each prints a lowercase label except NO_RUN, which prints "No run".
 */
package indra.cilantrum.report;

public class ReportingTypes {
	
	public enum StepStatus {
		NO_RUN,
		PASSED,
		FAILED,
		BLOCKED;
		
		@Override
		public String toString() {
			switch (this) {
			case NO_RUN:
				return "No run";
			case PASSED:
				return "passed";
			case FAILED:
				return "failed";
			case BLOCKED:
				return "blocked";
			default:
				return "-";
			}
		}
	}
	
}
