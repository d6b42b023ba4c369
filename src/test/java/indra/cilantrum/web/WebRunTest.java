/*
 * Runs the example project once, before every test, and then checks what that run left under
 * target/web: the JSON summaries and build list, the per-device logs, the resized screenshots and
 * the lock file, along with the static flags ChecksTest set while it ran. Two local HTTP servers
 * back the run. One serves the example page on port 8090. The other, on 8091, serves a page whose
 * button and field lead to a path it never answers, so those steps time out. aSecondRunAddsABuild
 * launches a second JVM that appends build 2 to the same report, while the other tests read build
 * 1 and the first entry of builds.json.
 */
package indra.cilantrum.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import indra.cilantrum.Runs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import example.ExampleMain;

/**
 * The example's suite and ChecksSuite on two Chrome devices, one after the other, then the example
 * again in a JVM of its own: the second run adds a build.
 */
public class WebRunTest {

	/**
	 * The in-process run and the second JVM use this same config, so both write into the one
	 * report that aSecondRunAddsABuild inspects.
	 */
	private static final String CONFIG = "src/test/resources/web/general.properties";
	/**
	 * Each build has a numbered folder under here, starting at 1, and builds.json lists them all.
	 */
	private static final String TESTS = "target/web/report/tests/";
	/**
	 * Package-visible so that ChecksTest can navigate here.
	 */
	static final String SLOW_PAGE = "http://localhost:8091/";

	@BeforeClass
	public static void run() throws Exception {
		// Wipes earlier output so that this run is build 1 and builds.json starts empty.
		FileUtils.deleteDirectory(new File("target/web"));

		HttpServer page = ExampleMain.servePage(8090);
		HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 8091), 0);
		slow.createContext("/", exchange -> {
			// Any other path is never answered, so a page that goes there never loads.
			if (!exchange.getRequestURI().getPath().equals("/"))
				return;
			// Clicking the button and typing into the field both send the browser to /wait, which
			// the handler leaves unanswered.
			byte[] body = ("<button onclick=\"location.href='/wait'\">Slow</button>"
					+ "<input id='query' oninput=\"location.href='/wait'\">").getBytes(StandardCharsets.UTF_8);
			// A positive length must equal the exact byte count written, so it is taken from the
			// encoded body rather than from the string.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		slow.start();
		// The anonymous subclass loads ChecksSuite after the example's own suites, so ChecksTest
		// comes third in each device's tests.
		ExampleMain cilantrum = new ExampleMain(CONFIG) {
			@Override
			public void loadSuites() {
				super.loadSuites();
				loadSuite(new ChecksSuite());
			}
		};
		// Suites and reusables are loaded before execute runs them.
		cilantrum.loadSuites();
		cilantrum.loadReusables();
		cilantrum.execute();
		// Delay 0 stops at once without waiting for open exchanges, which include the /wait
		// requests that are never answered.
		page.stop(0);
		slow.stop(0);
	}

	@Test
	public void eachDeviceRunsTheSuitesAndLogsToItsOwnFile() throws IOException {
		JsonArray tests = Runs.jsonArray(TESTS + "1/sumary.json");
		// Three tests (LoginTest, ClearTest and ChecksTest) on two devices make six; MissingTest
		// is absent from the sheet, so it adds none.
		assertEquals(6, tests.size());
		for (String device : new String[] { "chrome", "chrome2" }) {
			String log = Runs.log("target/web/logs", device);
			assertTrue(log.contains("On device: " + device));
			assertTrue(log.contains("[passed]"));
			assertFalse(log.contains("Looking for"));
		}
	}

	@Test
	public void theSheetGivesTheTestsAndTheirData() throws IOException {
		JsonArray tests = Runs.jsonArray(TESTS + "1/sumary.json");
		// The first three entries belong to one device, in sheet order and then suite order; names
		// carry a device suffix after an underscore, which replaceAll strips.
		for (int i = 0; i < 3; i++)
			assertEquals(tests.get(i).getAsJsonObject().get("name").getAsString().replaceAll("_.*", ""),
					new String[] { "LoginTest", "ClearTest", "ChecksTest" }[i]);
		assertEquals("Sign in and see the welcome", test("LoginTest_chrome").get("descr").getAsString());
		assertTrue(Runs.log("target/web/logs", "chrome")
				.contains("You've loaded a test called 'MissingTest' that doesn't exist in excel data sheet."));
	}

	@Test
	public void theReusableAndTheWebOperationsPass() throws IOException {
		for (String name : new String[] { "LoginTest_chrome", "ClearTest_chrome2" }) {
			assertEquals("passed", test(name).get("status").getAsString());
			for (JsonElement step : test(name).getAsJsonArray("steps"))
				assertEquals("passed", step.getAsJsonObject().get("status").getAsString());
		}
		assertTrue(test("LoginTest_chrome2").toString().contains("Welcome reads 'Welcome ana from Portugal'"));
		// Static flags set by ChecksTest during the run in BeforeClass, which shares this JVM.
		assertTrue(ChecksTest.cookieSet);
		assertTrue(ChecksTest.cookiesCleared);
	}

	@Test
	public void mistakesShowAsTheCodeSays() throws IOException {
		String log = Runs.log("target/web/logs", "chrome");
		assertTrue(log.contains("Text is empty or null."));
		assertTrue(log.contains("Cannot locate object in repository or standard library"));

		JsonArray steps = test("ChecksTest_chrome").getAsJsonArray("steps");
		assertEquals("Couldn't find element after waiting 0.0 seconds.", step(steps, 0, "statusDescr"));
		assertEquals("failed", step(steps, 0, "status"));
		// The last step is the error reported on purpose with its blocked flag.
		assertEquals("blocked", step(steps, steps.size() - 1, "status"));
		// The click and the write that timed out.
		for (int i = steps.size() - 3; i < steps.size() - 1; i++) {
			// With ten steps, for example, i takes 7 and 8 (the click and the write), and step 9
			// is the blocked report.
			assertEquals("failed", step(steps, i, "status"));
			assertEquals("Step failed during its execution. Reason: 3 seconds timeout.", step(steps, i, "statusDescr"));
		}
		assertTrue(step(steps, steps.size() - 3, "descr").endsWith("Pushing on \"Slow button\"."));
		assertTrue(step(steps, steps.size() - 2, "descr").endsWith("Sending text \"cilantro\" to object \"query textbox\"."));
		// A single blocked step leaves the whole test blocked.
		assertEquals("blocked", test("ChecksTest_chrome").get("status").getAsString());
	}

	@Test
	public void theReportHoldsTheBuildAndResizedScreenshots() throws IOException {
		JsonObject build = Runs.jsonArray(TESTS + "builds.json").get(0).getAsJsonObject();
		// LoginTest and ClearTest pass on both devices, which gives 4; the two ChecksTest runs
		// give the 2 blocked.
		assertEquals(4, build.get("passed").getAsInt());
		assertEquals(2, build.get("blocked").getAsInt());

		String image = step(test("LoginTest_chrome").getAsJsonArray("steps"), 0, "image");
		BufferedImage screenshot = ImageIO.read(new File("target/web/report/" + image));
		// Screenshots are scaled to fit within 400 by 300 while keeping their shape, so one side
		// always reaches its bound: 800 by 600 becomes 400 by 300, and 1200 by 600 becomes 400 by
		// 200.
		assertTrue(screenshot.getWidth() <= 400 && screenshot.getHeight() <= 300);
		assertTrue(screenshot.getWidth() == 400 || screenshot.getHeight() == 300);
	}

	@Test
	public void theLockIsHeldDuringTheRunOnly() {
		// ChecksTest saw the lock during the run, and it is gone once execute has returned.
		assertTrue(ChecksTest.lockHeld);
		assertFalse(new File("target/web/report/lock").exists());
	}

	@Test
	public void aSecondRunAddsABuild() throws Exception {
		File image = new File("target/web/report/" + step(test("LoginTest_chrome").getAsJsonArray("steps"), 0, "image"));
		long written = image.lastModified();
		// The fresh JVM runs only the example's own suite, which is why build 2 later has four
		// tests (two per device); exit code 0 means it finished normally.
		assertEquals(0, Runs.inOwnJvm(ExampleMain.class, CONFIG));
		// Each build keeps its own screenshots.
		assertEquals(written, image.lastModified());
		// Build 2 writes its images to a folder of its own, which is why build 1's screenshot
		// keeps its timestamp.
		assertTrue(new File("target/web/report/img/2").isDirectory());

		JsonArray builds = Runs.jsonArray(TESTS + "builds.json");
		assertEquals(2, builds.size());
		assertEquals(4, builds.get(1).getAsJsonObject().get("passed").getAsInt());
		assertEquals(4, Runs.jsonArray(TESTS + "2/sumary.json").size());
	}

	private static JsonObject test(String name) throws IOException {
		return Runs.test("target/web/report", name);
	}

	/**
	 * JsonObject.get gives null for a missing key, so a missing field ends in a
	 * NullPointerException here rather than in a failed assertion.
	 */
	private static String step(JsonArray steps, int index, String key) {
		return steps.get(index).getAsJsonObject().get(key).getAsString();
	}
}
