/*
 * Runs AndroidSuite once with android.properties before any test, then reads the report and logs
 * left under target/android. The tests check that every AndroidDeviceTest step passed, the exact
 * step sequence of the gesture test, the capabilities AndroidDeviceTest saved, and that nothing
 * listens on the Appium port before or after the run.
 */
package indra.cilantrum.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import indra.cilantrum.Runs;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * AndroidSuite on the phone stand-in, in the local environment: the run starts the Appium server
 * through the command prompt and ends it.
 */
public class AndroidRunTest {

	private static final String REPORT = "target/android/report";
	/**
	 * Read before the run, so a server already listening would be noticed rather than taken for
	 * the run's own.
	 */
	private static boolean serverUpBefore;

	@BeforeClass
	public static void run() throws IOException {
		// Cleared so the steps and logs read below come from this run alone.
		FileUtils.deleteDirectory(new File("target/android"));
		serverUpBefore = serverUp();
		Runs.execute("src/test/resources/mobile/android.properties", new AndroidSuite());
	}

	@Test
	public void everyDeviceOperationPassesOnThePhone() throws IOException {
		List<String> steps = Runs.steps(REPORT, "AndroidDeviceTest_android");
		assertEquals(12, steps.size());
		for (String step : steps)
			assertTrue(step, step.startsWith("passed"));
		// This message comes from closing a keyboard that is not shown, and the step around it
		// still passed.
		assertTrue(Runs.log("target/android/logs", "android").contains("Cannot hide keyboard. It isn't present."));
	}

	@Test
	public void swipesGoAsTheirSignSaysAndDragToFindStopsAtItsRounds() throws IOException {
		// The order follows AndroidGestureTest's calls: the first footer search fails within its
		// single round, and the second, with its flag true, pushes on the footer once found.
		assertEquals(Arrays.asList(
				"passed a name with an apostrophe and a dollar sign",
				"passed Pushing on \"6 label\".",
				"passed Pushing on \"7 label\".",
				"passed Swiping top to bottom",
				"passed 80 vertical swipes down",
				"passed Swiping right to left",
				"passed -80 horizontal swipes to the left",
				"passed coordinates swipe",
				"passed the origin is relative to the object",
				"passed over a missing object: Some of the object properties were unable to gather.",
				"failed Drag to find footer text",
				"passed Pushing on \"footer text\".",
				"passed Drag to find footer text",
				"passed Drag to find user edit"), Runs.steps(REPORT, "AndroidGestureTest_android"));
	}

	@Test
	public void theCapabilitiesAreAndroids() {
		assertEquals("com.example.demo", AndroidDeviceTest.capabilities.get("appPackage"));
		assertEquals(".MainActivity", AndroidDeviceTest.capabilities.get("appActivity"));
		assertEquals("Appium", AndroidDeviceTest.capabilities.get("automationName"));
		assertEquals("emulator-5554", AndroidDeviceTest.capabilities.get("udid"));
		// bundleId is the iOS key, so it must not appear for Android.
		assertFalse(AndroidDeviceTest.capabilities.containsKey("bundleId"));
	}

	@Test
	public void theLocalServerLivesOnlyForTheRun() {
		assertFalse(serverUpBefore);
		assertFalse(serverUp());
	}

	/**
	 * A TCP connect that succeeds counts as up; any IOException, a refused connection included,
	 * counts as down.
	 */
	private static boolean serverUp() {
		try (Socket socket = new Socket("127.0.0.1", 4791)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
