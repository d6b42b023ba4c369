/*
 * Adds Android behaviour on top of GenericAppium, reaching the device only through the driver
 * manager in Cilantrum.Global. deviceOperation maps an operation name to one Android driver call.
 * selectPicker steps a numeric picker one label at a time through pushOn. dragToFind alternates
 * existence checks with vertical swipes, then may click through pushOn and reports through
 * reportValidation.
 */
package indra.cilantrum.lib.generic;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.util.Logger;

import io.appium.java_client.android.AndroidKeyCode;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebDriverException;

public class GenericAndroid extends GenericAppium {

    /**
     * Logger para uso general.
     */
    private Logger logger = new Logger(getClass().getSimpleName());

    @Override
    public void deviceOperation(String operation, String parameter) throws ExecutionException {

        // Matching ignores case, so "Launch" and "launch" are the same; a name that matches no
        // case does nothing and reports nothing, and a null operation throws NullPointerException.
        switch (operation.toLowerCase()) {

            // Only install and uninstall read parameter, so callers such as writeInto pass null
            // for the other operations.
            case "install":
                Cilantrum.Global.getDriverManager().getAndroidDriver().installApp(parameter);
                break;

            case "uninstall":
                Cilantrum.Global.getDriverManager().getAndroidDriver().removeApp(parameter);
                break;

            case "launch":
                logger.info(1, "Launching the app...");
                Cilantrum.Global.getDriverManager().getAndroidDriver().launchApp();
                break;

            case "close":
                logger.info(1, "Closing the app...");
                Cilantrum.Global.getDriverManager().getAndroidDriver().closeApp();
                break;

            case "closekeyboard":
                // hideKeyboard throws WebDriverException when no keyboard is shown; catching it
                // turns that into a warning, so callers like writeInto go on afterwards.
                try {
                    Cilantrum.Global.getDriverManager().getAndroidDriver().hideKeyboard();
                    logger.info(1, "Closing the keyboard");
                } catch (WebDriverException e) {
                    logger.warning("Cannot hide keyboard. It isn't present.");
                }
                break;

            case "cleardata":
                logger.info(1, "clearing app data...");
                Cilantrum.Global.getDriverManager().getAndroidDriver().resetApp();
                break;

            case "home":
                Cilantrum.Global.getDriverManager().getAndroidDriver().pressKeyCode(AndroidKeyCode.HOME);
                break;

            case "back":
                Cilantrum.Global.getDriverManager().getAndroidDriver().navigate().back();
                break;
        }
    }

    @Override
    public void selectPicker(String object, String defaultValue, String selection) throws ExecutionException {

        logger.warning("This picker selection has been builded for SamplePicker project. Must generalize!");

        // Both values must be decimal integers, or Integer.valueOf throws NumberFormatException.
        // Example: default 3 and selection 5 tap "4 label" then "5 label", and equal values tap
        // nothing.
        int value = Integer.valueOf(defaultValue);
        int target = Integer.valueOf(selection);

        while (value != target) {

            if (value < target) {
                value++;
                pushOn(value + " label");
            } else if (value > target) {
                value--;
                pushOn(value + " label");
            }
        }
    }

    @Override
    public void dragToFind(String objObject, int percentaje, boolean click, int maxRounds, boolean report)
            throws ExecutionException {

        boolean isObjectPresent = false;

        Dimension size = Cilantrum.Global.getDriverManager().getAppiumDriver().manage().window().getSize();
        // Example: height 1000 and percentaje 60 give (1000/100)*60/2 = 300, so starty is 200 and
        // endy is 800. Height is divided by 100 first, so a height of 1050 acts like 1000.
        int starty = (size.height / 2) - ((size.height / 100) * Math.abs(percentaje)) / 2;
        int endy = (size.height / 2) + ((size.height / 100) * Math.abs(percentaje)) / 2;
        int startx = size.width / 2;

        // Each round checks before it swipes, and a last check follows the last swipe. When
        // maxRounds is zero or less, nothing is checked and the object counts as absent.
        for (int i = 0; i < maxRounds; i++) {

            if (exists(objObject, Cilantrum.GlobalsGeneral.SHORT_TIME)) {
                isObjectPresent = true;
                break;
            }

            // starty is the smaller y, so a positive percentaje swipes up, to what lies below, and a
            // negative one swipes down.
            if (percentaje < 0) {
                Cilantrum.Global.getDriverManager().getAppiumDriver().swipe(startx, starty, startx, endy, 3000);
            } else {
                Cilantrum.Global.getDriverManager().getAppiumDriver().swipe(startx, endy, startx, starty, 3000);
            }
        }
        // With maxRounds 3, the object is checked up to four times, with three swipes between the
        // checks.
        if (!isObjectPresent && maxRounds > 0)
            isObjectPresent = exists(objObject, Cilantrum.GlobalsGeneral.SHORT_TIME);

        // The click goes through pushOn, which looks the object up again and reports the push.
        if (isObjectPresent && click) {
            pushOn(objObject);
        }

        // report is also passed as takeScreenshot, so that argument is always true at this call.
        if (report) {
            reportValidation("Drag to find " + objObject, isObjectPresent, report);
        }
    }
}
