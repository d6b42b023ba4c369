/*
 * Collects the steps of one legacy test case with its suite, name, description and start and end
 * timestamps, and keeps a global status that add pushes to FAILED when a failed step arrives.
 */
package indra.cilantrum.report;

import indra.cilantrum.report.ReportingTypes.StepStatus;
import indra.cilantrum.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestReport {
	
	private String suiteName;
	private String testName ;
	private List <StepReport > stepList;
	/**
	 * Starts as FAILED and add never raises it, so any other outcome must come through
	 * setGlobalstatus.
	 */
	private StepStatus globalStatus = StepStatus.FAILED;
	private String description;
	private String startDate;
	private String endDate;
	private Logger logger=new Logger(this.getClass().getSimpleName());


	
	public TestReport(String suiteName,String testName, String description)  {
		this.suiteName= suiteName;
		this.testName=testName;
		this.stepList = new ArrayList<StepReport>();
		this.description= description;
		
		// The start date is stamped at construction; the end date stays empty until setEndDate.
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		this.startDate=(dateFormat.format(date));
		this.endDate="";
		
	}


	public void add(StepReport step) throws Exception
	{
		stepList.add(step);
		
		// The step's status is read only when it is added, so changing it afterwards does not
		// reach the global status.
		if(step.getStepStatus().toString()== StepStatus.FAILED.toString())
		{	
			logger.error("Step failed so Test case too");
			this.globalStatus= StepStatus.FAILED ;
		}
			
	}

	public String getSuiteName() {
		return suiteName;
	}

	public String getTestName() {
		return testName;
	}


	public StepStatus getGlobalStatus() {
		return globalStatus;
	}


	public List<StepReport> getStepList() {
		return stepList;
	}
	

	public String getStatus() {
		return globalStatus.toString();
	}

	public String getDescription() {
		return description;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Returns the same live list as getStepList.
	 */
	public List<StepReport> getTestReport() {
		return stepList;
	}

	public void setGlobalstatus(StepStatus status) {
		
		this.globalStatus=status;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}


	
}
