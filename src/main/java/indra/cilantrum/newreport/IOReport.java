/*
 * Writes a finished report tree to disk under a fixed base folder, one directory level per
 * project, build, suite and test. Each level's list is flattened into rows of strings and written
 * as a JSON array file in the parent directory, and step screenshots go into the test's images
 * folder. The *ToJson methods take the names of the enclosing levels to rebuild each path, so
 * callers must pass the same names used when the directories were made.
 */
package indra.cilantrum.newreport;

import indra.cilantrum.exception.ReportException;
import indra.cilantrum.util.Logger;
import indra.cilantrum.util.io.IOImage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import com.google.gson.Gson;

public class IOReport {
	private Logger logger = new Logger(this.getClass().getSimpleName());

	/**
	 * Every path below starts here, and all levels are joined with forward slashes.
	 */
	private String basePath = "C:/report/";

	private IOJson jsonFile;

	public IOReport() {
		jsonFile = new IOJson();
	}

	/**
	 * Only the project directory is made; no JSON file is written at this level.
	 */
	public void projectToJson(String projectName, String projectDescription) {
		this.mkdir(basePath, projectName);
	}

	/**
	 * Makes one directory per build under the project, named by getHashName, and lists all builds
	 * in builds.json.
	 */
	public void buildsToJson(List<BuildReport> builds, String currentProject) {
		String data[][] = new String[builds.size()][];
		String projectPath = basePath + currentProject + "/";

		for (int i = 0; i < builds.size(); i++) {
			this.mkdir(projectPath, builds.get(i).getHashName());

			data[i] = this.buildsToArray(builds.get(i));
		}

		jsonFile.writeJson(projectPath + "builds.json", data);
	}

	/**
	 * currentBuild must be the build's hash name so the path matches the directory buildsToJson
	 * made.
	 */
	public void suitesToJson(List<SuiteReport> suites, String currentProject, String currentBuild) {
		String data[][] = new String[suites.size()][];
		String buildPath = basePath + currentProject + "/" + currentBuild + "/";

		for (int i = 0; i < suites.size(); i++) {

			this.mkdir(buildPath, suites.get(i).getName());

			data[i] = this.suitesToArray(suites.get(i));
		}

		jsonFile.writeJson(buildPath + "suites.json", data);
	}

	public void testsToJson(List<TestReport> tests, String currentProject, String currentBuild, String currentSuite) {		
		String data[][] = new String[tests.size()][];
		String suitePath = basePath + currentProject + "/" + currentBuild + "/" + currentSuite + "/";

		for (int i = 0; i < tests.size(); i++) {

			this.mkdir(suitePath, tests.get(i).getName());

			data[i] = this.testsToArray(tests.get(i));
		}

		jsonFile.writeJson(suitePath + "tests.json", data);
	}

	/**
	 * The file is named test.json, and each screenshot is stored under its step number, e.g. step
	 * 3 as "3" in images/.
	 */
	public void stepsToJson(List<StepReport> steps, String currentProject, String currentBuild, String currentSuite, String currentTest) {
		String data[][] = new String[steps.size()][];
		String testPath = basePath + currentProject + "/" + currentBuild + "/" + currentSuite + "/" + currentTest + "/";
		String imagesPath = testPath + "images/";

		// mkdirs also creates the test directory itself if it is missing.
		this.mkdir(testPath, "images");

		for (int i = 0; i < steps.size(); i++) {
			IOImage.storeImage(imagesPath, steps.get(i).getScreenshot(), String.valueOf(steps.get(i).getStepNumber()));
			data[i] = this.stepsToArray(steps.get(i));
		}

		jsonFile.writeJson(testPath + "test.json", data);
	}

	// Array of strings storage the information about its object
	private String[] buildsToArray(BuildReport build) {
		// Fields 5 to 9 need a closed build; if it is open the first getter throws and those slots
		// stay null.
		String data[] = new String[10];
		data[0] = build.getHashName();
		data[1] = build.getDevice();
		data[2] = build.getDeviceOS();
		data[3] = build.getHostOS();
		data[4] = String.valueOf(build.getList().size());

		try {
			data[5] = String.valueOf(build.getQualityRatio());
			data[6] = String.valueOf(build.getAdvanceRatio());
			data[7] = build.getStartDate();
			data[8] = build.getEndDate();
			data[9] = build.getStatus().getStatusName();
		} catch (ReportException e) {
			logger.error("It was unable to gather build info. " + e.getMessage());
		}

		return data;
	}

	private String[] suitesToArray(SuiteReport suite) {
		String data[] = new String[7];
		data[0] = suite.getName();
		data[1] = String.valueOf(suite.getList().size());

		try {
			data[2] = String.valueOf(suite.getQualityRatio());
			data[3] = String.valueOf(suite.getAdvanceRatio());
			data[4] = suite.getStartDate();
			data[5] = suite.getEndDate();
			data[6] = suite.getStatus().getStatusName();
		} catch (ReportException e) {
			logger.error("It was unable to gather suite info. " + e.getMessage());
		}

		return data;
	}

	private String[] testsToArray(TestReport test) {
		String data[] = new String[6];
		data[0] = test.getName();
		data[1] = test.getDescription();
		data[2] = String.valueOf(test.getNSteps());

		try {
			data[3] = test.getStartDate();
			data[4] = test.getEndDate();
			data[5] = test.getStatus().getStatusName();
		} catch (ReportException e) {
			logger.error("It was unable to gather test info. " + e.getMessage());
		}

		return data;
	}

	private String[] stepsToArray(StepReport step) {
		String data[] = new String[4];
		data[0] = String.valueOf(step.getStepNumber());
		data[1] = step.getDescription();
		data[2] = step.getStatusName();
		data[3] = step.getStatusDescription();

		return data;
	}

	/**
	 * Adds a trailing slash if it is missing and creates any missing parents; an existing
	 * directory is left alone. path must not be empty, or charAt throws.
	 */
	private void mkdir(String path, String dirName) {
		File newDir;
		
		path = path.trim();
		if (path.charAt(path.length() - 1) != '/')
			path += '/';

		newDir = new File(path + dirName);
		if (!newDir.exists())
			newDir.mkdirs();
	}

	private class IOJson {
		
		/**
		 * Each row is written as a JSON array of strings, ["a", "b", "c"], on its own line, the
		 * rows separated by commas between "[" and "]". FileWriter replaces any existing file.
		 */
		public void writeJson(String jsonFile, String[][] data) {
			Writer output;
			String line = null;
			Gson gson = new Gson();
			
			try {
				output = new BufferedWriter(new FileWriter(jsonFile));
				
				
				output.append("[\n");
				for (String[] lineData: data) {
					// line is null only before the first row, which therefore gets no leading
					// comma.
					line = (line == null) ? "[" : ",\n[";
					
					for (int i = 0; i < lineData.length; i++) {
						// Gson quotes and escapes each string, and a null field is written as
						// null.
						line += gson.toJson(lineData[i]);
						if (i != lineData.length - 1)
							line += ", ";
					}
					
					line += "]";
						
					output.append(line);
				}
				// With no rows the file holds just "[", a blank line and "]".
				output.append("\n]");
				
				output.close();
			} catch (IOException e) {
				logger.error("Impossible to write file " + jsonFile + ". " + e.getMessage());
			}
		}
	}

}
