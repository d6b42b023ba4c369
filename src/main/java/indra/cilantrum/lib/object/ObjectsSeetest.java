/*
 * Finds elements through the Seetest mobile driver. The base class resolves each name to an XPath,
 * and the driver is then polled about once a second until the element appears or disappears, or
 * the count runs out. setUp must run before any lookup, because it fetches the driver only after
 * the base setup has loaded the object maps.
 */
package indra.cilantrum.lib.object;

import com.torlelin.selenium.MobileWebDriver;

import indra.cilantrum.cilantrum.Cilantrum;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public class ObjectsSeetest extends ObjectsBase{

	private MobileWebDriver driver = null;

	@Override
	public void setUp() {
		super.setUp();
		driver = Cilantrum.Global.getDriverManager().getSeetestDriver();
	}

	@Override
	public void teardown() {
		driver = null;
		super.teardown();
	}

	@Override
	public WebElement getObject(String objObject) {
		// Without a given wait, the lookup uses SHORT_TIME.
		return getObject(objObject, Cilantrum.GlobalsGeneral.SHORT_TIME);
	}

	@Override
	public WebElement getObject(String objObject, int timeOut) {


		String objXPath = locateObject(objObject);
		if (objXPath == null)
			return null;

		List<WebElement> objs = new ArrayList<WebElement>();
		// With timeOut 3 there are up to three attempts, each after a one-second sleep. With
		// timeOut 0 or less, findElements runs once with no sleep.
		int counting = 0;
		do{
			if (timeOut > 0)
				try {Thread.sleep(1000);} catch (InterruptedException e) {}


			// Any exception sets counting to timeOut, so after the increment the loop ends and
			// objs keeps its last value.
			try {
				objs = driver.findElements(By.xpath(objXPath));
			} catch (Exception ex) {
				//catch the org.openqa.selenium.NoSuchElementException when the element is not present
				counting = timeOut;
			}

			counting ++;
		} while (objs.isEmpty() && counting < timeOut);


		// Gives the first match, warning when there are several, or null when there are none.
		return evaluateFoundElements(objs, objObject);
	}

	@Override
	public boolean isObjectPresent(String objObject, int timeOut) {
		String objXPath = locateObject(objObject);
		if (objXPath == null)
			return false;

		int counting = 0;
		List<WebElement> objs = new ArrayList<WebElement>();
		do{
			if (timeOut > 0)
				try {Thread.sleep(1000);} catch (InterruptedException e) {}

			try {
				objs = driver.findElements(By.xpath(objXPath));
			} catch (Exception ex) {
				//catch the org.openqa.selenium.NoSuchElementException when the element is not present
				counting = timeOut;
			}

			counting ++;
		} while (objs.isEmpty() && counting < timeOut);


		return !objs.isEmpty();
	}

	@Override
	public boolean isObjectNotPresent(String objObject, int timeOut) {
		String objXPath = locateObject(objObject);
		// An unresolved name also gives false, so false does not show that the element is present.
		if (objXPath == null)
			return false;

		int counting = 0;
		List<WebElement> objs = new ArrayList<WebElement>();
		// The loop repeats while elements are still found and stops as soon as a poll finds none.
		do{
			if (timeOut > 0)
				try {Thread.sleep(1000);} catch (InterruptedException e) {}


			try {
				objs = driver.findElements(By.xpath(objXPath));
			} catch (Exception ex) {
				//catch the org.openqa.selenium.NoSuchElementException when the element is not present
				counting = timeOut;
			}

			counting ++;
		} while (!objs.isEmpty() && counting < timeOut);


		return objs.isEmpty();
	}

	

}
