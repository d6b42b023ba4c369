/*
 * Fixed set of report outcomes, each carrying a display name equal to its constant.
 */
package indra.cilantrum.newreport;

public enum Status {
	PASSED("PASSED"), FAILED("FAILED"), BLOCKED("BLOCKED"), UNKNOWN("UNKNOWN");
	final private String name;
	private Status(String name) {
		this.name = name;
	}
	public String getStatusName() {
		return this.name;
	}
}
