package indra.cilantrum.lib.generic;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.util.Logger;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriverException;

/**
 * Runs device operations and swipes through the iOS driver held by the global driver manager. Each
 * call fetches the driver again rather than keeping one.
 */
public class GenericIOS extends GenericAppium {

	private Logger logger = new Logger(this.getClass().getSimpleName());

	@Override
	public void deviceOperation(String operation, String parameter) throws ExecutionException {
		// The operation is matched case-insensitively. An operation not listed here does nothing
		// and raises no error.
		switch (operation.toLowerCase()) {
		case "launch":
			logger.info(2, "Launching the app...");
			Cilantrum.Global.getDriverManager().getIOSDriver().launchApp();
			break;
		case "close":
			Cilantrum.Global.getDriverManager().getIOSDriver().closeApp();
			break;
		case "uninstall":
			Cilantrum.Global.getDriverManager().getIOSDriver().removeApp(parameter);
			break;
		case "install":
			Cilantrum.Global.getDriverManager().getIOSDriver().installApp(parameter);
			break;
		case "closekeyboard":
			// Each strategy is tried in turn until one of them succeeds
			boolean retry = true;

			logger.info(2, "Trying to close keyboard");

			// retry starts true, so the first strategy always runs. Each block clears retry before
			// it tries and sets it again only on WebDriverException. A later strategy therefore
			// runs only if every earlier one threw.
			if (retry) {
				retry = false;
				try {
					Cilantrum.Global.getDriverManager().getIOSDriver().getKeyboard().pressKey("\n");
					logger.warning("\n");
				} catch (WebDriverException e) {
					logger.warning("Unable to close keyboard using press button strategy." + e.getMessage());
					retry = true;
				}

			}

			if (retry) {
				retry = false;
				try {
					Cilantrum.Global.getDriverManager().getIOSDriver().hideKeyboard();
					logger.warning("hide");
				} catch (WebDriverException e) {
					logger.warning("Unable to close keyboard using 'TAP_OUTSIDE' strategy. Trying push on RETURN.");
					retry = true;
				}
			}

			if (retry) {
				retry = false;
				try {
					Cilantrum.Global.getDriverManager().getIOSDriver().hideKeyboard("Done");
					logger.warning("DONEEE");
				} catch (WebDriverException e) {
					logger.warning("Unable to close keyboard using 'press key DONE' strategy." + e.getMessage());
					retry = true;
				}
			}

			if (retry) {
				retry = false;
				try {
					Cilantrum.Global.getDriverManager().getIOSDriver().hideKeyboard("RETURN");
				} catch (WebDriverException e) {
					logger.warning("Unable to close keyboard using 'press key RETURN' strategy. Trying push on DONE. "
							+ e.getMessage());
					retry = true;
				}
			}

		    if (retry) {
		    	retry = false;
		    	try {
		    		Cilantrum.Global.getDriverManager().getIOSDriver().hideKeyboard("Enter");
		    	} catch (WebDriverException e) {
		    		logger.warning("Unable to close keyboard using 'press key DONE' strategy." + e.getMessage());
		    		retry = true;
		    	}
		    } 
			
			// This point is reached with retry still set only when all five strategies threw.
			// Execution then continues without an exception.
			if (retry) {
				logger.warning(
						"It was impossible to close keyboard: contact with developers. Continue execution...");
			}
			break;
		case "cleardata":
			logger.info(2, "Instaling the app...");
			// Removing before installing makes the install start from a fresh copy. The app is
			// removed by the device's bundle id and installed from the file the parameter names.
			Cilantrum.Global.getDriverManager().getIOSDriver().removeApp(Cilantrum.Global.getGlobalsDevice().APP_ACTIVITY);
			Cilantrum.Global.getDriverManager().getIOSDriver().installApp(parameter);
			break;
		}
	}

	@Override
	public void dragToFind(String objObject, int percentaje, boolean click, int maxRounds, boolean report)
			throws ExecutionException {
		// Percentaje is a vertical percentaje

		// Getting screen size...
		Dimension size = Cilantrum.Global.getDriverManager().getIOSDriver().manage().window().getSize();

		// Calculating de drag points
		int starty = (size.height / 2) - ((size.height / 100) * Math.abs(percentaje) / 2),
				endy = (size.height / 2) + ((size.height / 100) * Math.abs(percentaje) / 2), startx = size.width / 2;

		// The drag points are centred on the screen, with a span of percentaje percent of the
		// height, and the sign picks the direction. The division is integer, so the height is
		// truncated to whole hundredths first.
		// Example: height 1334 and percentaje 50 give 1334/100 = 13, then 13 * 50 / 2 = 325. That
		// makes starty 342 and endy 992.
		logger.info(2, "start Y : " + starty + " end Y: " + endy + " startx: " + startx);

		boolean found = false;
		// found is assigned inside the loop condition, so it holds the result of the most recent
		// check, and a last check follows the last swipe. A maxRounds of zero or less performs no
		// check and no swipe, and found stays false.
		for (int i = 0; i < maxRounds && !(found = exists(objObject, Cilantrum.GlobalsGeneral.SHORT_TIME)); i++)
			if (percentaje < 0)
				Cilantrum.Global.getDriverManager().getIOSDriver().swipe(startx, starty, startx, endy, 1000);
			else
				Cilantrum.Global.getDriverManager().getIOSDriver().swipe(startx, endy, startx, starty, 1000);
		if (!found && maxRounds > 0)
			found = exists(objObject, Cilantrum.GlobalsGeneral.SHORT_TIME);

		// The object is pressed only when it was seen, never after a failed search.
		if (found && click)
			pushOn(objObject);

		if (report)
			reportValidation("Drag to find " + objObject, found, report);
	}

	
	/* 
	* Selects the value by writing it directly into the picker wheel component
	*/
	
	@Override
	public void selectPicker(String object, String defaultValue, String target) throws ExecutionException {
		// defaultValue is not used. A null target is written as the text "null".
		writeInto(object,  String.valueOf(target));
	}
}
