/*
 * Collects a test run into a tree of builds, suites, tests and steps, then writes it out through
 * IOReport. Calls must nest: newBuild, newSuite, newTest, addStep, then closeTest, closeSuite,
 * closeBuild, with generateReport last so every level is closed and dated.
 */
package indra.cilantrum.newreport;

import indra.cilantrum.exception.ReportException;
import indra.cilantrum.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportManager {
	private Logger logger = new Logger(this.getClass().getSimpleName());
	private String projectName;
	private String projectDescription;
	private List<BuildReport> builds;
	private BuildReport currentBuild;
	private SuiteReport currentSuite;
	private TestReport currentTest;
	private IOReport io;
	
	public ReportManager() {
		builds = new ArrayList<BuildReport>();
		currentBuild = null;
		currentSuite = null;
		currentTest = null;
		io = new IOReport();
	}
	
	public void setProject(String name, String description) {
		projectName = name;
		projectDescription = description;
	}
	
	/**
	 * Builds are kept in order of creation, and generateReport writes all of them.
	 */
	public void newBuild(String device, String deviceOS, String hostOS) {
		currentBuild = new BuildReport(device, deviceOS, hostOS);
		builds.add(currentBuild);
	}
	
	/**
	 * Needs a current build from newBuild; after closeBuild it is null and this throws
	 * NullPointerException.
	 */
	public void newSuite(String suiteName, int testListSize) {
		currentSuite = new SuiteReport(suiteName, testListSize);
		try { currentBuild.add(currentSuite); }
		catch (ReportException e) { logger.error("It was unable to add suite to build report. " + e.getMessage()); }
	}
	
	public void newTest(String testName, String testDescription) {
		currentTest = new TestReport(testName, testDescription);
		try { currentSuite.add(currentTest); }
		catch (ReportException e) { logger.error("It was unable to add test to suite report. " + e.getMessage()); }
	}
	
	/**
	 * Needs a current test. The step is numbered with the count after incrementing, so numbers
	 * follow the order of addStep calls.
	 */
	public void addStep(String stepDescription, int stepStatusCode, String stepResult, File stepScreenshot) {
		try {
			currentTest.incrementSteps();
			currentTest.add(new StepReport(currentTest.getNSteps(), stepDescription, stepStatusCode, stepResult, stepScreenshot));
		} catch (ReportException e) {
			logger.error("It was unable to add step to test report. " + e.getMessage());			
		}
	}
	
	/**
	 * Closing computes the build's dates, status and ratios; clearing the field means the next
	 * suite needs a new build.
	 */
	public void closeBuild() {
		currentBuild.close();
		currentBuild = null;
	}
	
	public void closeSuite() {
		currentSuite.close();
		currentSuite = null;
	}
	
	public void closeTest() {
		currentTest.close();
		currentTest = null;
	}
	
	/**
	 * Walks the lists directly rather than through the cursor, and rebuilds each path from the
	 * same hash names and report names the directories were made with.
	 */
	public void generateReport() {
		io.projectToJson(projectName, projectDescription);
		io.buildsToJson(builds, projectName);
		
		for (BuildReport build: builds) {	
			io.suitesToJson(build.getList(), projectName, build.getHashName());

			for (SuiteReport suite: build.getList()) {				
				io.testsToJson(suite.getList(), projectName, build.getHashName(), suite.getName());

				for (TestReport test: suite.getList())	
					io.stepsToJson(test.getList(), projectName, build.getHashName(), suite.getName(), test.getName());
			}
		}
	}
		
}
