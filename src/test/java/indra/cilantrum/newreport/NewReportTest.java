/*
 * Builds report trees through ReportManager and directly from SuiteReport, TestReport and
 * StepReport, then checks the JSON files generateReport writes under C:/report/Demo and how
 * statuses and ratios roll up. The first test opens project, build, suite and tests in turn and
 * closes them innermost first before generating. The helpers build one-step tests from step codes
 * and find written files by path suffix.
 */
package indra.cilantrum.newreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import indra.cilantrum.Runs;
import indra.cilantrum.exception.ReportException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

/**
 * The project/build/suite/test/step tree and the folders and files generateReport writes from it.
 */
public class NewReportTest {

	@Test
	public void generateReportWritesTheTree() throws IOException {
		// Cleared so find() can only match files from this run.
		FileUtils.deleteDirectory(new File("C:/report/Demo"));
		ReportManager report = new ReportManager();
		report.setProject("Demo", "The demo project");
		report.newBuild("phone", "Android 7", "Linux");
		// Three tests are declared, and three are run below.
		report.newSuite("Login", 3);
		test(report, "ok", 0);
		test(report, "ko", 0, 1);
		// Code 4 marks this test blocked, which makes the build BLOCKED even though "ko" failed.
		test(report, "stop", 4);
		report.closeSuite();
		report.closeBuild();
		report.generateReport();

		// Each file is strict JSON, and the build's folder has no colon, which Windows refuses.
		String build = json("builds.json");
		// The ratios follow from one passed, one failed and one blocked test of three: quality 1/2
		// = 0.5 leaves the blocked test out, and advance (1+1)/3 = 0.6666667.
		assertTrue(build, build.matches("\\[\\[\"\\d{4}/\\d\\d/\\d\\d \\d\\d-\\d\\d-\\d\\d_phone\",\"phone\",\"Android 7\",\"Linux\",\"1\",\"0.5\",\"0.6666667\",\".*\",\"BLOCKED\"\\]\\]"));
		assertTrue(json("suites.json").startsWith("[[\"Login\",\"3\",\"0.5\",\"0.6666667\","));
		String tests = json("tests.json");
		// The third field is the step count: "ko" has two steps, the others one.
		assertTrue(tests, tests.matches("\\[\\[\"ok\",\"ok test\",\"1\",.*,\"PASSED\"\\],\\[\"ko\",\"ko test\",\"2\",.*,\"FAILED\"\\],\\[\"stop\",\"stop test\",\"1\",.*,\"BLOCKED\"\\]\\]"));
		// A step row holds number, description, status and the text passed to addStep.
		assertEquals("[[\"1\",\"ok step 1\",\"PASSED\",\"code 0\"]]", json("Login/ok/test.json"));
	}

	@Test
	public void aReportTakesTheWorstStatusOfItsChildren() throws ReportException {
		// The suite takes its worst child: FAILED outranks PASSED, BLOCKED outranks FAILED, and
		// code 9's UNKNOWN outranks FAILED.
		assertEquals(Status.PASSED, suite(0, 0).getStatus());
		assertEquals(Status.FAILED, suite(0, 2, 0).getStatus());
		assertEquals(Status.BLOCKED, suite(1, 4, 0).getStatus());
		assertEquals(Status.UNKNOWN, suite(0, 9, 1).getStatus());
	}

	@Test
	public void ratiosLeaveBlockedTestsOutOfQuality() throws ReportException {
		SuiteReport suite = suite(0, 1, 4);
		assertEquals(0.5f, suite.getQualityRatio(), 0);
		// Codes 0, 1 and 4 against six declared tests: quality 1/(1+1) = 0.5, and advance counts
		// only the passed and failed tests, 2/6.
		assertEquals(2 / 6f, suite.getAdvanceRatio(), 1e-6);
	}

	/**
	 * A closed suite of one-step tests with those step codes, listed as twice their number.
	 */
	private static SuiteReport suite(int... codes) throws ReportException {
		// Declaring twice as many tests as are run keeps the advance ratio below one.
		SuiteReport suite = new SuiteReport("suite", 2 * codes.length);
		for (int code : codes) {
			TestReport test = new TestReport("test", "");
			test.add(new StepReport(1, "step", code, "", null));
			test.close();
			suite.add(test);
		}
		suite.close();
		return suite;
	}

	private static void test(ReportManager report, String name, int... codes) {
		report.newTest(name, name + " test");
		for (int code : codes)
			report.addStep(name + " step " + codes.length, code, "code " + code, null);
		report.closeTest();
	}

	/**
	 * The file read by a strict JSON parser, written back compact.
	 */
	private static String json(String path) throws IOException {
		return new Gson().getAdapter(JsonArray.class).fromJson(Runs.read(find(path))).toString();
	}

	/**
	 * Returns the first listed file whose path ends with the suffix; the AssertionError fails the
	 * test when none does.
	 */
	private static String find(String path) {
		Collection<File> files = FileUtils.listFiles(new File("C:/report/Demo"), null, true);
		for (File file : files)
			if (file.getPath().endsWith(path))
				return file.getPath();
		throw new AssertionError(path + " not written");
	}
}
