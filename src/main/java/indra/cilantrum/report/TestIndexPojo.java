package indra.cilantrum.report;

/*------------------------------------------------------------------------------
*-----------------------	Class Pojo TestIndex: one test of a build's sumary.json
*
*
*-----------------------------------------------------------------------------*/
public class TestIndexPojo {

	private int id;
	private String suite;
	private String name;
	private String descr;
	private String date;
	private String date2;
	private String status;

	/**
	 * date is the test's start and date2 its end, both as given strings.
	 */
	public TestIndexPojo(int id, String suite, String name, String descr, String date, String date2, String status) {
		this.id = id;
		this.suite = suite;
		this.name = name;
		this.descr = descr;
		this.date = date;
		this.date2 = date2;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setSuite(String suite) {
		this.suite = suite;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDate2(String date2) {
		this.date2 = date2;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
