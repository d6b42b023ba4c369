/*
 * Runs a group of test classes named in the sheet. A subclass's loadTests, called from the
 * constructor, can pick test names with loadTest. The first run reads the suite's names from the
 * sheet, keeps the chosen names that exist there, and creates each test class from the suite's
 * package for the executor. Every run then registers the tests with the calling thread's report
 * manager and runs the phases, and end reads builds.json and, if email is enabled, mails an HTML
 * summary of it.
 */
package indra.cilantrum.cilantrum;

import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.report.TestBuildPojo;
import indra.cilantrum.util.Logger;
import indra.cilantrum.util.io.IOExcel;
import indra.cilantrum.util.io.IOJson;
import indra.cilantrum.util.io.IOReport;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.reflect.TypeLiteral;

public abstract class CilantrumSuite implements IExecutable {
	
	///////////////
	// Class attributes
	///////////////

	private String suiteName = getClass().getSimpleName();
	private List<String> excelTests = null;
	private List<String> finalTestList = new ArrayList<String>();
	private List<String> loadedTests = new ArrayList<String>();
	private Executor<CilantrumTest> executor = new Executor<CilantrumTest>();
	
	protected Logger logger = new Logger(getClass().getSimpleName());
	
	/**
	 * Fully qualified name; the sheet and the report use suiteName, the simple name.
	 */
	public String name = getClass().getName();
	
	private Object lock = new Object();
	
	/**
	 * Guarded by lock so that a suite shared by parallel devices builds its tests only once; it
	 * stays false if initTests throws.
	 */
	private boolean testsHasBeenLoaded = false;
	
	//////////////
	// Constructor
	//////////////
	/**
	 * It makes all the neccessary operations to load the test so it can be executed.
	 */
	public CilantrumSuite() {

		loadTests();
	}
	
	/////////////////
	// Object methods
	/////////////////
	@Override
	public void run() throws ExecutionException {
		
		// An exception from init propagates and end is skipped; one from the phases is logged and
		// end still runs.
		init();
		
		try {
			preExecute();					
			execute();
			postExecute();					
		} catch (ExecutionException e) {
			
			logger.error("Error at runtime: "+e.getMessage() + ". Killing execution.");
			
		}		
		
		end();
	}
	
	
	//////////////
	// Body class methods
	//////////////
	
	public void loadTests(){
		
	}
	
	public void loadTest(String test){
		loadedTests.add(test);
	}

	@Override
	public void execute() throws ExecutionException{
		
		executor.execute();
	}
	
	//////
	// Private
	//////
	
	private void init () throws ExecutionException {
		
		// Normalizes the shared report path: 'testReport/' becomes 'testReport//' and then
		// 'testReport/', and '../' turns into '/', so '../out' ends as '/out/'. Running it again
		// leaves an already normalized value unchanged.
		Cilantrum.GlobalsReport.ANGULAR_PATH = (Cilantrum.GlobalsReport.ANGULAR_PATH + "/").replace("../", "/").replaceAll("/+", "/");
		final String testsFolderPath = (Cilantrum.GlobalsReport.ANGULAR_PATH+"/tests/").replaceAll("/+", "/");  

		synchronized (lock) {  
			if(!testsHasBeenLoaded)
			{
				initTests();  
				testsHasBeenLoaded=true;
			}
		} 
		Cilantrum.Global.getReportManager().initializeExecution(finalTestList, suiteName, testsFolderPath);  
	} 
	
	
	private void end () throws ExecutionException {	
		 
		final String folderEmail = (Cilantrum.GlobalsReport.ANGULAR_PATH+"/tests/").replaceAll("/+", "/");
		 
		try 
		{ 
			// Passes the full List<TestBuildPojo> type to IOJson, which a plain Class object could
			// not carry.
			TypeLiteral<List<TestBuildPojo>> buildsType = new TypeLiteral<List<TestBuildPojo>>(){};

			List<TestBuildPojo> buildList = IOJson.jsonToObject(folderEmail+"builds.json", buildsType);
			
			if(Cilantrum.GlobalsReport.EMAIL)
			{ 
				IOReport.generarHTML(buildList, folderEmail+"fichero_envio_mail.html");

				IOReport.envioMail(folderEmail+"fichero_envio_mail.html"); 
			}
			
		}
		catch (Exception e)
		{
			// Any exception from reading or mailing becomes an ExecutionException carrying only
			// its message, without the cause.
			throw new ExecutionException(e.getMessage());
		}
	}    
	
	private void initTests() throws ExecutionException{
		// Names come from sheet index 0, column 'testname', for this suite's simple name.
		excelTests = IOExcel.readTestsFromExcel(0, "testname", suiteName);
		if(!loadedTests.isEmpty()){
			for(String loadedTest: loadedTests){
				if(excelTests.contains(loadedTest)){
					finalTestList.add(loadedTest);
				}else{
					logger.error("You've loaded a test called '"+loadedTest+"' that doesn't exist in excel data sheet.");
				}
			}
			// finalTestList holds only loaded names found in the sheet, so it can outgrow the
			// sheet only through duplicates: with sheet [A, B] and A loaded three times, it gets
			// three entries and the check below throws.
			if(finalTestList.size() < excelTests.size()){
				logger.warning("You've loaded in your suite less tests than excel data sheet informs.");
			}
			if(finalTestList.size() > excelTests.size()){
				throw new ExecutionException("You've loaded more tests in your suite than excel data sheet informs.");
			}
		}else{
			// With nothing loaded, every sheet name runs, and the list is the sheet's list object
			// itself.
			finalTestList = excelTests;
		}
		try {
			Class<?> clazz;
			for(int i=0;i<finalTestList.size();i++)
			{
				// Each name is a simple class name in the subclass's package, created through its
				// no-argument constructor; a class that is not a CilantrumTest fails the cast with
				// a ClassCastException, which is not caught here.
				clazz = Class.forName(getClass().getPackage().getName()+"."+finalTestList.get(i));
				executor.add((CilantrumTest) clazz.newInstance()); 
			}
		} catch (ClassNotFoundException e) {
			throw new ExecutionException("Class not found: "+e.getMessage());
		} catch (InstantiationException | IllegalAccessException e) {
			throw new ExecutionException("Error constructing a new test: "+e.getMessage());
		} 
	}

}
