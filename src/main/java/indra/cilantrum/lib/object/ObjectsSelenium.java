/*
 * Finds elements through a Selenium WebDriver. The base class resolves each name to an XPath, and
 * WebDriverWait then waits for the elements to become visible or to stop being visible. The two
 * presence checks lower the driver's implicit wait to one second while they run and restore
 * LONG_TIME in finally, so the implicit wait does not stretch each poll. setUp must run first,
 * because it fetches the driver.
 */
package indra.cilantrum.lib.object;

import indra.cilantrum.cilantrum.Cilantrum;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class ObjectsSelenium extends ObjectsBase{

	private WebDriver driver = null;

	@Override
	public void setUp() {
		super.setUp();
		driver = Cilantrum.Global.getDriverManager().getWebDriver();
	}

	@Override
	public void teardown() {
		driver = null;
		super.teardown();
	}

	@Override
	public WebElement getObject(String objObject) {
		return getObject(objObject, Cilantrum.GlobalsGeneral.SHORT_TIME);
	}

	@Override
	public WebElement getObject(String objObject, int timeOut) {
		String objXPath = locateObject(objObject);
		if (objXPath == null)
			return null;

		List<WebElement> obj = null;


		try {
			// A positive timeOut waits that many seconds for all matching elements to be visible.
			// Zero or less makes a single findElements call, which relies on the driver's implicit
			// wait.
			if (timeOut > 0) { //timeout for element
				obj = new WebDriverWait(driver, timeOut).until(
						ExpectedConditions.visibilityOfAllElementsLocatedBy(By.xpath(objXPath)));
			} else { //timeout configured in driver
				obj = driver.findElements(By.xpath(objXPath));
			}

		} catch (TimeoutException e) {
			// A timeout gives null after a warning rather than an exception.
			logger.warning("Object '" + objObject + "' not found. Reason: " + 
					timeOut + " seconds timeout.");
			return null;
		}

		// Gives the first match, warning when there are several, or null when there are none.
		if (obj.size() > 1) {
			logger.warning("Multiple matches of " + objObject + ". Found elements are: ");
			for (WebElement e : obj) {
				logger.warning("\tTagName=" + e.getTagName() +
						", text=" + e.getText());
			}

		} else if (obj.size() <= 0) {
			logger.warning("No match of " + objObject);
			return null;
		}

		return obj.get(0);
	}

	@Override
	public boolean isObjectPresent(String objObject, int timeOut) {
		String objXPath = locateObject(objObject);
		if (objXPath == null)
			return false;

		List<WebElement> elements = null;
		try {

			// shorten the implicit wait while the explicit wait runs
			driver.manage().timeouts().implicitlyWait(1, TimeUnit.SECONDS);

			// A located but hidden element keeps this wait going, so on timeout it counts as not
			// present.
			elements = new WebDriverWait(driver, timeOut).until(
					ExpectedConditions.visibilityOfAllElementsLocatedBy(By.xpath(objXPath)));

		} catch (TimeoutException e) {
			logger.warning("Object " + objObject + " not found: timeout reason");
			return false;
		} finally {
			// restore the default implicit wait
			driver.manage().timeouts().implicitlyWait(Cilantrum.GlobalsGeneral.LONG_TIME, TimeUnit.SECONDS);
		}

		return ! elements.isEmpty();
	}

	@Override
	public boolean isObjectNotPresent(String objObject, int timeOut) {
		String objXPath = locateObject(objObject);
		// An unresolved name gives false, the same as an element that stays present.
		if (objXPath == null)
			return false;

		boolean notPresent = false;
		try {
			// shorten the implicit wait while the explicit wait runs
			driver.manage().timeouts().implicitlyWait(1, TimeUnit.SECONDS);

			// not(...) succeeds once the elements are gone or not all of them are visible, so a
			// hidden element counts as not present.
			notPresent = new WebDriverWait(driver, timeOut).until(ExpectedConditions.not(
					ExpectedConditions.visibilityOfAllElementsLocatedBy(By.xpath(objXPath))));

			return notPresent;

		} catch (TimeoutException e) {
			// If the elements stay visible for the whole timeOut, the result is false rather than
			// an exception.
			logger.warning("Object " + objObject + " still present: timeout reason");
			return false;
		} finally {
			// restore the default implicit wait
			driver.manage().timeouts().implicitlyWait(Cilantrum.GlobalsGeneral.LONG_TIME, TimeUnit.SECONDS);
		}
	}
}
