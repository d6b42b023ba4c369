package indra.cilantrum.web;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.cilantrum.CilantrumTest;
import indra.cilantrum.exception.ExecutionException;

import java.io.File;

import org.openqa.selenium.WebDriver;

/**
 * Harmless mistakes, the cookies that cleardata deletes, a click and a write that time out, and an
 * error reported on purpose. What it sees during the run is kept for WebRunTest.
 */
public class ChecksTest extends CilantrumTest {

	static boolean lockHeld;
	static boolean cookieSet;
	static boolean cookiesCleared;

	@Override
	public void preExecute() throws ExecutionException {
		navigateTo(Cilantrum.Global.getExcelData().get("URL"));
	}

	@Override
	public void execute() throws ExecutionException {
		WebDriver driver = Cilantrum.Global.getDriverManager().getWebDriver();
		lockHeld = new File("target/web/report/lock").exists();

		writeInto("user textbox", "");
		pushOn("ghost widget");

		writeInto("user textbox", Cilantrum.Global.getExcelData().get("USER"));
		pushOn("login button");
		cookieSet = driver.manage().getCookieNamed("user") != null;
		deviceOperation("cleardata", null);
		cookiesCleared = driver.manage().getCookies().isEmpty();

		// The button and the typing lead to a page that never loads.
		navigateTo(WebRunTest.SLOW_PAGE);
		pushOn("Slow button");
		navigateTo(WebRunTest.SLOW_PAGE);
		writeInto("query textbox", "cilantro");

		reportError("Error reported on purpose", true, "a blocked step", false);
	}

	@Override
	public void postExecute() {
	}
}
