/*
 * Runs IOSSuite once with ios.properties before the tests, after clearing target/ios, then checks
 * what the run left: twelve passed device steps, an image only on steps that take a screenshot,
 * keyboard fallbacks that stop at the first way that works, and iOS capabilities.
 */
package indra.cilantrum.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import indra.cilantrum.Runs;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;

/**
 * IOSSuite on the phone stand-in, in the local environment.
 */
public class IOSRunTest {

	@BeforeClass
	public static void run() throws IOException {
		// Cleared so reports and logs from an earlier run cannot satisfy these checks.
		FileUtils.deleteDirectory(new File("target/ios"));
		Runs.execute("src/test/resources/mobile/ios.properties", new IOSSuite());
	}

	@Test
	public void everyDeviceOperationPassesOnThePhone() throws IOException {
		List<String> steps = Runs.steps("target/ios/report", "IOSDeviceTest_ios");
		assertEquals(12, steps.size());
		for (String step : steps)
			assertTrue(step, step.startsWith("passed"));
		// The uninstall message is logged, yet every step passed, so that case does not fail the
		// run.
		assertTrue(Runs.log("target/ios/logs", "ios")
				.contains("It is not possible uninstall ipa because the app does not exist on the device"));
	}

	@Test
	public void aStepReportedWithoutAScreenshotHasNoImage() throws IOException {
		// writeInto's step, then a check's, which reportValidation reports without a screenshot.
		JsonArray steps = Runs.test("target/ios/report", "IOSDeviceTest_ios").getAsJsonArray("steps");
		assertTrue(steps.get(0).getAsJsonObject().get("image").getAsString().endsWith(".jpg"));
		// A step without a screenshot has an empty string for its image, not a missing field.
		assertEquals("", steps.get(1).getAsJsonObject().get("image").getAsString());
	}

	@Test
	public void theKeyboardIsClosedByTheFirstWayThatWorks() throws IOException {
		String log = Runs.log("target/ios/logs", "ios");
		assertTrue(log.contains("Unable to close keyboard using 'press key RETURN' strategy."));
		// Splitting on the phrase gives one more piece than its occurrences when it sits mid-log:
		// one occurrence gives two pieces, and 2 - 1 = 1.
		assertEquals(1, log.split("It was impossible to close keyboard").length - 1);
	}

	@Test
	public void theCapabilitiesAreIOSs() {
		assertEquals("com.example.ios", IOSDeviceTest.capabilities.get("bundleId"));
		assertEquals("iOS", IOSDeviceTest.capabilities.get("platformName"));
		// Android-only keys must be absent from iOS capabilities.
		assertFalse(IOSDeviceTest.capabilities.containsKey("appPackage"));
		assertFalse(IOSDeviceTest.capabilities.containsKey("automationName"));
	}
}
