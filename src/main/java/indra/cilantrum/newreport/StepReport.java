/*
 * Holds one executed step: its number, description, raw integer status code with text, and
 * screenshot file. The constructor turns the code into a Status once through the inner holder, and
 * every status getter then reads from that holder.
 */
package indra.cilantrum.newreport;

import java.io.File;

/**
 * A step is a BaseReport so that its test can solve its status from the steps.
 */
public class StepReport extends BaseReport<Object> {
	/**
	 * The constructor always overwrites this, so -1 is never seen from outside.
	 */
	private int stepNumber = -1;
	private String description;
	private StepStatus status;
	private File screenshot;
	
	public StepReport(int number, String description, int statusCode, String statusDescription, File screenShot) {
		this.description = description;
		this.status = new StepStatus(statusCode, statusDescription);
		this.screenshot = screenShot;
		this.stepNumber = number;
	}
	
	public int getStepNumber() {
		return stepNumber;
	}
	
	public int getStatusCode() {
		return this.status.getStatusCode();
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getStatusName() {
		return this.status.getStatusName();
	}
	
	public String getStatusDescription() {
		return this.status.getStatusDescription();
	}
	
	public File getScreenshot() {
		return this.screenshot;
	}
	
	/**
	 * A step's status is known from its creation, so it is given before any close.
	 */
	@Override
	public Status getStatus() {
		return this.status.status;
	}
	
	/**
	 * Keeps the raw code and text alongside the Status derived from them; built only by the
	 * enclosing constructor.
	 */
	private class StepStatus {
		
		private final Status status;
		private final int statusCode;
		private final String statusDescription;
		
		StepStatus(int statusCode, String statusDescription) {
			this.statusCode = statusCode;
			this.statusDescription = statusDescription;
			// Codes 0 to 4 are mapped, with 1, 2 and 3 all meaning failure; any other value, such
			// as 7 or -1, gives UNKNOWN.
			switch (statusCode) {
			case 0:
				this.status = Status.PASSED;
				break;
			case 1:
				this.status = Status.FAILED;
				break;
			case 2:
				this.status = Status.FAILED;
				break;
			case 3:
				this.status = Status.FAILED;
				break;
			case 4:
				this.status = Status.BLOCKED;
				break;
			default:
				this.status = Status.UNKNOWN;
			}
		}
		
		public String getStatusName() {
			return this.status.getStatusName();
		}
		public int getStatusCode() {
			return this.statusCode;
		}
		public String getStatusDescription() {
			return this.statusDescription;
		}
	}
	
}
