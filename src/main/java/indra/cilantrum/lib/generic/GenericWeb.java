/*
 * Drives a browser through the web driver from Cilantrum.Global's driver manager, adding URL
 * navigation, element clearing and a cookie or storage reset to the inherited behaviour.
 * navigateTo, pushOn and writeInto turn a TimeoutException into a logged, non-blocking reported
 * error, so the run continues.
 */
package indra.cilantrum.lib.generic;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.ExecutionException;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebElement;

public class GenericWeb extends GenericBase {
	
	@Override
	public void setUp() {
		super.setUp();
	}
	
	@Override
	public void teardown() {
		super.teardown();
	}

	@Override
	public void navigateTo(String url) throws ExecutionException {
		try {
			Cilantrum.Global.getDriverManager().getWebDriver().get(url);
		} catch (TimeoutException e) {
			logger.warning("Timeout while trying to navigate to '" + url + "'");
			// Passing false for both blocked and killExecution records the failure without
			// stopping execution. The reason quotes the LONG_TIME setting in seconds.
			reportError("Navigation to '" + url + "'.", false,
					Cilantrum.GlobalsGeneral.LONG_TIME + " seconds timeout.", false);
		}
	}

	@Override
	public void pushOn(String objObject) throws ExecutionException {
		// A TimeoutException is reported as a failed step, as in navigateTo, and the run goes on.
		try {
		super.pushOn(objObject);
		} catch (TimeoutException e) {
			logger.debug("Excepción de timeout controlada en pushOn.");
			reportError("Pushing on \"" + objObject + "\".", false,
					Cilantrum.GlobalsGeneral.LONG_TIME + " seconds timeout.", false);
		}
	}

	@Override
	public void writeInto(String objObject, String text) throws ExecutionException {
		try {
		super.writeInto(objObject, text);
		} catch (TimeoutException e) {
			logger.debug("Excepción de timeout controlada en writeInto.");
			reportError("Sending text \"" + text + "\" to object \"" + objObject + "\".", false,
					Cilantrum.GlobalsGeneral.LONG_TIME + " seconds timeout.", false);
		}
	}

	@Override
	public void deviceOperation(String operation, String parameter) throws ExecutionException {
		switch (operation.toLowerCase()) {
		case "cleardata":
			logger.info(1, "clearing web cookies...");

			// The driver name is lower-cased and matched on any substring "ie". For such drivers,
			// localStorage is cleared by script and cookies are left alone. Every other driver has
			// all its cookies deleted and keeps its storage. Other operation names are ignored.
			if (Cilantrum.Global.getGlobalsDevice().DRIVER.toLowerCase().contains("ie")) {
				JavascriptExecutor jsExecutor = (JavascriptExecutor) Cilantrum.Global.getDriverManager().getWebDriver();
				jsExecutor.executeScript("window.localStorage.clear();");
			} else
				Cilantrum.Global.getDriverManager().getWebDriver().manage().deleteAllCookies();
			break;
		}

	}

	@Override
	public void clear(String object) throws ExecutionException {
		// Unlike pushOn and writeInto, no TimeoutException is caught here, so an exception from
		// the lookup or from clear reaches the caller.
		WebElement eObject = Cilantrum.Global.getObjectManager().getObject(object);
		eObject.clear();
	}
}
