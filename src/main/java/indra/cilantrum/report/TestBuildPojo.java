/*
 * Plain holder for one build's summary: build number, suite name, start and end dates as
 * preformatted strings, and passed, failed and blocked counts that can be replaced or incremented.
 */
package indra.cilantrum.report;

/*------------------------------------------------------------------------------
*-----------------------	Class Pojo TestBuild
*
*
*-----------------------------------------------------------------------------*/
public class TestBuildPojo {
	
	private int build;
	/**
	 * Holds whatever string the caller passed; no date format is imposed here.
	 */
	private String date ;
	private String dateFin ;
	private int passed ;
	private int failed ;
	private int blocked ;
	private String suite;
	
	
	/**
	 * The projectName argument is stored as the suite name.
	 */
	public TestBuildPojo(int build, String projectName,String startDate,String endDate,int passed, int failed, int blocked) {
		this.build = build;
		this.suite = projectName ;
		this.date =  startDate; 
		this.dateFin= endDate ; 
		this.passed = passed ; 
		this.failed = failed ;
		this.blocked = blocked ;
		

	}
	
	public int getBuild() {
		return build;
	}
	
	public void setBuild(int build) {
		this.build = build;
	}
	
	
	public String getSuite() {
		return suite;
	}

	public void setSuite(String suite) {
		this.suite = suite;
	}

	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getDateFin() {
		return dateFin;
	}
	
	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}
	
	public int getPassed() {
		return passed;
	}

	public void setPassed(int passed) {
		this.passed = passed;
	}
	
	/**
	 * Adds step to the count, so 5 plus 2 gives 7; a negative step lowers it. The update methods
	 * for failed and blocked work the same way.
	 */
	public void updatePassed(int step) {
		this.passed =this.passed+step;
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}
	
	public void updateFailed(int step) {
		this.failed = this.failed+step;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}
	
	public void updateBlocked(int step) {
		this.blocked = this.blocked+step;
	}
}
