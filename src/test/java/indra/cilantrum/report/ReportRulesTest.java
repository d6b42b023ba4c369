/*
 * Checks three reporting rules on their own: how ReportManager.report turns each step code into a
 * status and stops on request, how IOImage.storeImage scales screenshots into the configured
 * bounds, and which colour IOReport.generarHTML gives the summary. Each test first sets the
 * Cilantrum globals it relies on.
 */
package indra.cilantrum.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import indra.cilantrum.Runs;
import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.lib.managers.ReportManager;
import indra.cilantrum.util.io.IOImage;
import indra.cilantrum.util.io.IOReport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Step codes, screenshot scaling and the colour of the mailed summary.
 */
public class ReportRulesTest {

	@Test
	public void eachCodeGivesItsStatus() throws ExecutionException {
		// With screenshots off, report needs no device to capture from.
		Cilantrum.GlobalsReport.SCREENSHOTFLAG = false;
		ReportManager report = new ReportManager();
		report.setTestReport(new TestReport("suite", "test", ""));
		// Per the assertion below, 0 passes, 3 is blocked, and 1, 2, 4 and 9 all fail.
		for (int code : new int[] { 0, 1, 2, 3, 4, 9 })
			report.report("code " + code, code, "why", false);

		String statuses = "";
		for (StepReport step : report.getTestReport().getStepList())
			statuses += step.getStepStatus() + " ";
		assertEquals("passed failed failed blocked failed failed ", statuses);
		// Index 3 is code 3, the blocked step, whose description carries the reason.
		assertEquals("Step blocked during its execution. Reason: why", report.getTestReport().getStepList().get(3).getStatusDescription());

		try {
			report.report("stop", 2, "why", true);
			fail();
		} catch (ExecutionException e) {
			// The stopping step is still recorded, six plus one, before the exception is thrown.
			assertEquals(7, report.getTestReport().getStepList().size());
		}
	}

	@Test
	public void screenshotsShrinkToTheBoundsAndKeepTheirShape() throws Exception {
		Cilantrum.GlobalsReport.SCREENSHOT_MAX_WIDTH = 800;
		Cilantrum.GlobalsReport.SCREENSHOT_MAX_HEIGHT = 600;
		// Each row is input width and height, then expected output: 1000×1500 scales by
		// min(800/1000, 600/1500) = 0.4 to 400×600, while 300×200 already fits and keeps its size.
		for (int[] size : new int[][] { { 1000, 1500, 400, 600 }, { 300, 200, 300, 200 } }) {
			File original = File.createTempFile("screenshot", ".png");
			ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", original);
			IOImage.storeImage("target/images/", original, "shot");
			// The stored copy is read back as a .jpg, whatever the input format.
			BufferedImage stored = ImageIO.read(new File("target/images/shot.jpg"));
			assertEquals(size[2], stored.getWidth());
			assertEquals(size[3], stored.getHeight());
		}
	}

	@Test
	public void theSummaryIsColouredByItsCounts() throws Exception {
		String[] colours = { "#63A940", "#E63718", "#ec971f" };
		// Each row is the second build's three counts; the first build's last count of 9 leaves
		// the first case green, so the later row decides the colour.
		int[][] counts = { { 3, 0, 0 }, { 3, 1, 0 }, { 3, 1, 1 } };
		for (int i = 0; i < 3; i++) {
			File html = new File("target/summary" + i + ".html");
			// Deleted so the assertion reads only what this call writes.
			html.delete();
			IOReport.generarHTML(Arrays.asList(new TestBuildPojo(1, "old", "", "", 0, 0, 9),
					new TestBuildPojo(2, "suite", "", "", counts[i][0], counts[i][1], counts[i][2])), html.getPath());
			assertTrue(Runs.read(html.getPath()).contains("color:" + colours[i]));
		}
	}
}
