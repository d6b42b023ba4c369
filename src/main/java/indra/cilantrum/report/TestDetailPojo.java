package indra.cilantrum.report;

import java.util.List;

/*------------------------------------------------------------------------------
*-----------------------	Class Pojo TestDetail: a test's <id>.json with its steps
*
*
*-----------------------------------------------------------------------------*/
public class TestDetailPojo {

	private String name;
	private String descr;
	private String status;
	private List<Step> steps;

	public TestDetailPojo(String name, String descr, String status, List<Step> steps) {
		this.name = name;
		this.descr = descr;
		this.status = status;
		this.steps = steps;
	}

	public static class Step {
		private String name;
		private String descr;
		private String statusDescr;
		private String status;
		private String image;

		/**
		 * image is the screenshot's path relative to the report folder, empty without one.
		 */
		public Step(String name, String descr, String statusDescr, String status, String image) {
			this.name = name;
			this.descr = descr;
			this.statusDescr = statusDescr;
			this.status = status;
			this.image = image;
		}
	}
}
