package indra.cilantrum.lib.managers;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.DriverException;
import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.report.ReportingTypes;
import indra.cilantrum.report.StepReport;
import indra.cilantrum.report.TestBuildPojo;
import indra.cilantrum.report.TestIndexPojo;
import indra.cilantrum.report.TestReport;
import indra.cilantrum.util.Logger;
import indra.cilantrum.util.io.IOJson;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.reflect.TypeLiteral;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriverException;

public class ReportManager
{
    private Logger logger = new Logger(ReportManager.class.getSimpleName());
    private Configuration configuration = new Configuration();
    private TestReport testReport = null;
    /**
     * The lock is static, so it is shared by all instances. It guards the registration of the
     * build and its tests, so devices running in parallel add to one build.
     */
    private static Object lock = new Object();

    /**
     * Sets the TestReport into local variable
     * @param testReport Generic Test report
     */
    public void setTestReport(TestReport testReport)
    {
        this.testReport = testReport;
    }

    /**
     * Get test report
     * @return testReport
     */
    public TestReport getTestReport()
    {
        return this.testReport;
    }

    /**
     * Registers the build and adds the given tests to its summary file
     * @param testlist names of the tests to register
     * @param suite suite name
     * @param testsFolderPath folder holding the report files
     */
    public void initializeExecution(List<String> testlist, String suite, String testsFolderPath)
    {
        try {
            synchronized (lock) {
                // The -1 placeholder is overwritten in both branches below.
                int buildNumber = -1;

                TypeLiteral<List<TestBuildPojo>> buildsType = new TypeLiteral<List<TestBuildPojo>>() {};
                List<TestBuildPojo> buildList = IOJson.jsonToObject(testsFolderPath + "builds.json", buildsType);

                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date date = new Date();

                // A positive buildNumber means a build was already registered in this run, and it is
                // reused. Otherwise a new build is numbered as the count plus one. For example, 3
                // entries in builds.json give build 4, with its files under testsFolderPath + "/4".
                if(Cilantrum.GlobalsGeneral.buildNumber>0)
                    buildNumber = Cilantrum.GlobalsGeneral.buildNumber;
                else{
                    //Build JSON
                    buildNumber = buildList.size()+1;
                    // A new build entry starts with an empty string field and three zero counters.
                    TestBuildPojo buildPojo = new TestBuildPojo(buildNumber,suite, dateFormat.format(date),"",0,0,0);
                    buildList.add(buildPojo);
                    // "builds.json" is appended without a separator, so testsFolderPath must end with
                    // one.
                    IOJson.listToJsonArray(testsFolderPath+"builds.json", buildList);
                    // The build folder is created before its summary file is read and written.
                    new File(testsFolderPath+"/"+buildNumber).mkdirs();
                    Cilantrum.GlobalsGeneral.buildNumber = buildNumber;
                }

                TypeLiteral<List<TestIndexPojo>> indexType = new TypeLiteral<List<TestIndexPojo>>() {};
                List<TestIndexPojo> testList = IOJson.jsonToObject(testsFolderPath+"/"+buildNumber+"/"+"sumary.json", indexType);

                for(int i =0; i< testlist.size(); i++){
                    // Each test gets the next index, the current list size plus one, and its name is
                    // suffixed with "_" and the device name. For example, 2 existing entries plus test
                    // "login" give index 3 and name "login_" followed by DEVICE_NAME.
                    testList.add(new TestIndexPojo(testList.size()+1, suite,
                            testlist.get(i) + "_" + Cilantrum.Global.getGlobalsDevice().DEVICE_NAME , "", "", "", ""));
                }

                IOJson.listToJsonArray(testsFolderPath+"/"+buildNumber+"/sumary.json", testList);
            }
            // Any exception in this method is logged, not thrown. A failure leaves the files as
            // far as they were written.
            Thread.sleep(500);
        }
        catch (Exception e){
            logger.error("The build could not be registered in " + testsFolderPath + ": " + e);
        }
    }

    /**
     * Method to report a specifying if it has an expected result according to a pass or fail
     * @param description description of the report to be made
     * @param resultCode result of the step, it can be 0: passed | 1: element not found | 2: failed | 3: blocked | 4: validation failed
     * @throws ExecutionException Generic exception
     */
    public void report(String description, int resultCode) throws ExecutionException
    {
        // Delegates with no status description and killExecution false. It does nothing while step
        // reporting is disabled.
        if ( configuration.stepReportFlag )
            report(description, resultCode, null, false );
    }

    /**
     * Method to report a specifying if it has an expected result according to a pass or fail
     * @param description description of the report to be made
     * @param resultCode result of the step, it can be 0: passed | 1: element not found | 2: failed | 3: blocked | 4: validation failed
     * @param killExecution boolean flag to determine wheter or not execution should be stopped
     * @throws ExecutionException Generic exception
     */
    public void report(String description, int resultCode, boolean killExecution) throws ExecutionException
    {
        if ( configuration.stepReportFlag )
            report(description, resultCode, null, killExecution );
    }

    /**
     * Method to report a specifying if it has an expected result according to a pass or fail
     * @param description description of the report to be made
     * @param resultCode result of the step, it can be 0: passed | 1: element not found | 2: failed | 3: blocked | 4: validation failed
     * @param statusDescription description of the state in case of a failure
     * @param killExecution boolean flag to determine wheter or not execution should be stopped
     * @throws ExecutionException Generic exception
     */
    public void report(String description, int resultCode, String statusDescription, boolean killExecution) throws ExecutionException
    {
        if ( configuration.stepReportFlag )
        {
            StepReport stepReport = new StepReport (description);
            if ( configuration.screenshotFlag ) {
                // A screenshot failure throws before the step is added to the report.
                File image = takeScreenshot();
                stepReport.setImage(image);
            }

            errorHandle(stepReport, resultCode, statusDescription, killExecution );
            addStep(stepReport);

            // The step is recorded before stopping. Only a non-zero result code with killExecution
            // set throws.
            if ( killExecution && resultCode != 0 )
                throw new ExecutionException("Execution stopped. Reason in execution report.");
        }
    }

    /**
     * Takes a screenshot of the current driver
     * @return screenshot file
     * @throws ExecutionException  Execution exception
     */
    private File takeScreenshot() throws ExecutionException
    {
        try
        {
            logger.info(2, "Obtaining screenshot of step");
            // Assumes the current driver implements TakesScreenshot. A WebDriverException becomes
            // DriverException, and any other error becomes ExecutionException.
            return ((TakesScreenshot)Cilantrum.Global.getDriverManager().getWebDriver()).getScreenshotAs(OutputType.FILE);
        }
        catch(WebDriverException e)
        {
            throw new DriverException( "An side error server ocurred: " + e.getMessage());
        }
        catch(Exception e)
        {
            throw new ExecutionException( "An unexpected error ocurred while taking screenshot. Error: " + e.getMessage() );
        }
    }

    /**
     * Sets the status and status description of the step from the result code
     * @param stepReport step to update
     * @param resultCode result of the step
     * @param statusDescription reason of the failure
     * @param killExecution whether execution should be stopped
     * @throws ExecutionException  Execution exception
     */
    private void errorHandle(StepReport stepReport, int resultCode, String statusDescription, boolean killExecution)
            throws ExecutionException
    {
        // The fallback text only appears for codes 2 and 3, the only ones that use
        // statusDescription.
        if ( statusDescription == null )
            statusDescription = " unknown reason.";

        switch (resultCode)
        {
            case 0:
                stepReport.setStatusDescription("Step passed correctly.");
                stepReport.setStepStatus(ReportingTypes.StepStatus.PASSED);
                break;

            case 1:
                // Uses the value from setReportTimeout. With the default of 0.0 the message reads
                // "after waiting 0.0 seconds".
                stepReport.setStatusDescription("Couldn't find element after waiting " + configuration.timeout + " seconds.");
                stepReport.setStepStatus(ReportingTypes.StepStatus.FAILED);
                break;

            case 2:
                stepReport.setStatusDescription("Step failed during its execution. Reason: " + statusDescription);
                stepReport.setStepStatus(ReportingTypes.StepStatus.FAILED);
                break;

            case 3:
                stepReport.setStatusDescription("Step blocked during its execution. Reason: " + statusDescription);
                stepReport.setStepStatus(ReportingTypes.StepStatus.BLOCKED);
                break;

            case 4:
                stepReport.setStatusDescription("Validation is failed");
                stepReport.setStepStatus(ReportingTypes.StepStatus.FAILED);
                break;
            // Any code outside 0 to 4 is reported as FAILED.
            default:
                stepReport.setStatusDescription("Unexpected error.");
                stepReport.setStepStatus(ReportingTypes.StepStatus.FAILED);
                break;
        }

        logger.info(1,"["+stepReport.getStepStatus()+"] "+ stepReport.getStepDescription());
    }

    /**
     * Adds the step to the current test report
     * @param step step to add
     * @throws ExecutionException if the step cannot be added
     */
    private void addStep(StepReport step) throws ExecutionException
    {
        try{
            logger.info(2, "Adding step to test execution");
            // Any failure, including a null report when setTestReport was never called, becomes
            // ExecutionException.
            testReport.add(step);
        }
        catch(Exception e)
        {
            throw new ExecutionException( "Error detected while trying to add step report. Report has been aborted." );
        }
    }

    private class Configuration
    {
        public boolean stepReportFlag = true;
        /**
         * Takes the global screenshot flag at construction time; setScreenshot changes it later.
         */
        public boolean screenshotFlag = Cilantrum.GlobalsReport.SCREENSHOTFLAG;
        public float timeout = 0.0f;
    }

    /**
     * Enable step report
     */
    public void enableStepReport()
    {
        configuration.stepReportFlag = true;
    }

    /**
     * Disable step report
     */
    public void disableStepReport()
    {
        configuration.stepReportFlag = false;
    }

    /**
     * Sets whether screenshots are taken
     * @param screenshotFlag screenshot flag
     */
    public void setScreenshot(boolean screenshotFlag)
    {
        configuration.screenshotFlag = screenshotFlag;
    }

    /**
     * Sets the timeout shown in the report
     * @param timeout timeout in seconds
     */
    public void setReportTimeout( float timeout )
    {
        configuration.timeout = timeout;
    }

    /**
     * @return true if step report is enabled
     */
    public boolean isEnabledStepReport()
    {
        return configuration.stepReportFlag;
    }

    /**
     * @return true if screenshots are enabled
     */
    public boolean isEnabledScreenshot()
    {
        return configuration.screenshotFlag;
    }
}
