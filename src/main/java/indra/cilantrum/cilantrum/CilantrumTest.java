package indra.cilantrum.cilantrum;

import indra.cilantrum.exception.DataException;
import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.report.TestReport;
import indra.cilantrum.util.io.IOExcel;
import indra.cilantrum.util.io.IOReport;

import java.io.IOException;
import java.util.Map;

/**
 * Runs one test case on the current device thread.
 */
public abstract class CilantrumTest extends ExecutableAbstract {

	/////////////////////////////
	// Class attributes
	/////////////////////////////

	public String name = getClass().getName();
	
	
	/////////////////
	// Object methods
	/////////////////
	@Override
	public void run() throws ExecutionException {
		
		// A failure in init, such as a sheet row that can't be read, is logged and skips this
		// test, and the next test runs.
		try {
			init();
		} catch (ExecutionException e) {
			logger.error("Error at runtime: "+e.getMessage() + ". Skipping test execution.");
			super.teardown();
			return;
		}
		
		// Any exception from these phases is logged so the next test can run, and end() runs
		// afterwards.
		try {
			preExecute();				
		
			execute();					

			postExecute();
			
		} catch (ExecutionException e) {
			
			logger.error("Error at runtime: "+e.getMessage() + ". Killing test execution.");
			
		} catch (Exception e) {
			
			logger.error("An unexpected error ocurred. Trying next test case. Error:");
			e.printStackTrace();
			
		}		
		
		end();
		
	}
	
	//////////////
	// Private methods
	//////////////
	
	private void init () throws ExecutionException {
		
		super.setUp();

		
		try {
			IOExcel.readParametersFromExcel(getClass().getSimpleName(), 0);
		} catch (DataException e) {
			throw new ExecutionException(e.getMessage());
		}
		
		Map<String, String> excelData = Cilantrum.Global.getExcelData();
		
		logger.info(1, "\n--- Executing ---"+
					"\n\tSuite: "+excelData.get("SUITE")+
					"\n\tTest case: "+excelData.get("TESTNAME")+
					"\n\tDescription: "+excelData.get("DESCRIPTION")+
					"\n\tOn device: "+Cilantrum.Global.getGlobalsDevice().DEVICE_NAME
					);
			
		// Initialize new test report
		Cilantrum.Global.getReportManager().setTestReport(
			new TestReport(
				excelData.get("SUITE"), 
				excelData.get("TESTNAME")+"_"+Cilantrum.Global.getGlobalsDevice().DEVICE_NAME, 
				excelData.get("DESCRIPTION")
			)
		);
		
	}
	
	/**
	 * The report is printed before teardown. Teardown runs even when printing fails.
	 */
	private void end () throws ExecutionException {
		
		try {
			IOReport.print("json", Cilantrum.GlobalsReport.EMAIL);
		} catch (IOException e) {
			throw new ExecutionException(e.getMessage());
		} finally {
			super.teardown();
		}
	}
}
