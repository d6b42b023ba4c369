package indra.cilantrum.seetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import indra.cilantrum.Runs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import agent.DeviceAgent;

/**
 * SeetestSuite on two devices at once, each through its own device agent stand-in, and on three
 * that can't run: one whose agent is gone, one whose port is mistyped and one whose object
 * repository is missing.
 */
public class SeetestRunTest {

	/**
	 * Keyed by device name, since SeetestTest looks up its agent by DEVICE_NAME; phone3 and phone4
	 * have no entry.
	 */
	static Map<String, DeviceAgent> agents = new HashMap<String, DeviceAgent>();
	private static final String REPORT = "target/seetest/report";

	@BeforeClass
	public static void run() throws IOException {
		FileUtils.deleteDirectory(new File("target/seetest"));
		agents.put("phone1", new DeviceAgent(4801, "src/test/resources/seetest/device.xml"));
		agents.put("phone2", new DeviceAgent(4802, "src/test/resources/seetest/device.xml"));
		agents.put("phone5", new DeviceAgent(4805, "src/test/resources/seetest/device.xml"));
		// Every agent must be listening before the suite starts opening drivers.
		for (DeviceAgent agent : agents.values())
			agent.start();
		Runs.execute("src/test/resources/seetest/general.properties", new SeetestSuite());
	}

	@AfterClass
	public static void stop() {
		for (DeviceAgent agent : agents.values())
			agent.stop();
	}

	@Test
	public void everyOperationPassesOnEachDevice() throws IOException {
		for (String device : new String[] { "phone1", "phone2" }) {
			List<String> steps = Runs.steps(REPORT, "SeetestTest_" + device);
			assertEquals(20, steps.size());
			for (String step : steps)
				assertTrue(step, step.startsWith("passed"));
			// Each working device logs this error while every one of its steps still passed.
			assertTrue(Runs.log("target/seetest/logs", device).contains("An unexpected error ocurred."));
		}
	}

	@Test
	public void aDeviceWhoseAgentIsGoneLogsItsFailure() throws IOException {
		// Nothing listens on phone3's port, so its driver can neither be set up nor torn down.
		assertTrue(Runs.log("target/seetest/logs", "phone3").contains("Execution on device 'phone3' failed"));
	}

	@Test
	public void aDeviceThatCantBeSetUpFailsWithItsCause() throws IOException {
		// The port value has a letter where a digit belongs, so parsing it fails while the driver
		// is created.
		assertTrue(Runs.log("target/seetest/logs", "phone4").contains("Execution on device 'phone4' failed: "
				+ "indra.cilantrum.exception.DriverException: Seetest driver could not be created: "
				+ "java.lang.NumberFormatException: For input string: \"48O4\""));
		// phone5's agent is running, so the failure comes later, from loading the object
		// repository.
		assertTrue(Runs.log("target/seetest/logs", "phone5").contains("Execution on device 'phone5' failed: "
				+ "java.lang.IllegalStateException: Object manager could not be loaded: "
				+ "Properties file src/test/resources/seetest/repository.properties doesn't exists."));
	}

	@Test
	public void theDevicesRunAtTheSameTime() throws IOException {
		// The build's test summary, one entry per device run, holding its start and end times.
		JsonArray tests = Runs.jsonArray(REPORT + "/tests/1/sumary.json");
		JsonObject first = tests.get(0).getAsJsonObject(), second = tests.get(1).getAsJsonObject();
		// Two runs overlap when each starts no later than the other ends: if A runs 1 to 5 and B 2
		// to 7, then 1 ≤ 7 and 2 ≤ 5; the times are compared as strings.
		assertTrue(first.get("date").getAsString().compareTo(second.get("date2").getAsString()) <= 0);
		assertTrue(second.get("date").getAsString().compareTo(first.get("date2").getAsString()) <= 0);
	}

	@Test
	public void theScreenshotsComeFromTheDevice() throws IOException {
		JsonObject step = Runs.test(REPORT, "SeetestTest_phone1").getAsJsonArray("steps").get(0).getAsJsonObject();
		// The image path is relative to the report folder, and a height of 600 is what the test
		// expects from the agent.
		assertEquals(600, ImageIO.read(new File(REPORT + "/" + step.get("image").getAsString())).getHeight());
	}
}
