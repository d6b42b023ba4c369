/*
 * Implements GenericBase's swipe and text-entry steps for Appium, using the Appium driver and the
 * window size from Cilantrum.Global's driver manager, and reports each step through its report
 * manager. The directional swipe turns a signed percentage into a centred swipe across the window.
 * The object-relative swipe reads an element's size and position through getProperty, turns the
 * origin into screen coordinates and hands them to the coordinate swipe. writeInto calls
 * deviceOperation, which GenericBase only implements by throwing, so it needs a subclass such as
 * GenericAndroid that overrides it.
 */
package indra.cilantrum.lib.generic;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.util.Logger;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.WebElement;

public class GenericAppium extends GenericBase {

    /**
     * Logger para uso general.
     */
    private Logger logger = new Logger(getClass().getSimpleName());

    @Override
    public void swipe(String direction, int percentaje) throws ExecutionException {

        Dimension size = Cilantrum.Global.getDriverManager().getAppiumDriver().manage().window().getSize();

        int originX;
        int originY;
        int targetX;
        int targetY;
        int duration;
        String description;
        // resultCode is 0 after a swipe and 3 for an unknown direction, and it goes to the report
        // manager together with the description.
        int resultCode;

        // Direction matching ignores case; a null direction throws NullPointerException before any
        // report is made.
        switch (direction.toLowerCase()) {

            case "vertical":

                // Example: height 1000 and percentaje 80 give (1000/100)*80/2 = 400, so originY is
                // 100 and targetY is 900. A negative value makes originY the larger one, so the
                // swipe from origin to target goes the way the sign says.
                originY = (size.height / 2) - ((size.height / 100) * percentaje) / 2;
                targetY = (size.height / 2) + ((size.height / 100) * percentaje) / 2;
                originX = size.width / 2;
                duration = 500;

                Cilantrum.Global.getDriverManager().getAppiumDriver().swipe(originX, originY, originX, targetY, duration);
                // The description follows only the sign, so percentaje 0 gives a zero-length swipe
                // that is reported as top to bottom.
                if (percentaje < 0) {
                    description = "Swiping bottom to top";
                } else {
                    description = "Swiping top to bottom";
                }
                resultCode = 0;
                break;

            case "horizontal":

                // Example: width 720 and percentaje -50 give (720/100)*-50/2 = -175, so originX is
                // 535 and targetX is 185, a swipe from right to left.
                originX = (size.width / 2) - ((size.width / 100) * percentaje) / 2;
                targetX = (size.width / 2) + ((size.width / 100) * percentaje) / 2;
                originY = size.height / 2;
                duration = 500;

                Cilantrum.Global.getDriverManager().getAppiumDriver().swipe(originX, originY, targetX, originY, duration);
                if (percentaje < 0) {
                    description = "Swiping right to left";
                } else {
                    description = "Swiping left to right";
                }
                resultCode = 0;
                break;

            default:
                description = "Direction incorrect";
                resultCode = 3;
                break;
        }
        // The default case also reaches this report, with code 3 and no swipe made.
        Cilantrum.Global.getReportManager().report(description, resultCode);
    }

    @Override
    public void writeInto(String objObject, String text) throws ExecutionException {
        logger.info(1, "Sending text " + "\"" + text + "\" to object " + "\"" + objObject + "\"" + ".");
        String description = "Sending text " + "\"" + text + "\" to object " + "\"" + objObject + "\"" + ".";

        WebElement eObject = Cilantrum.Global.getObjectManager().getObject(objObject);
        int resultCode;
        // When the object is not found, nothing is typed and resultCode is 3, but the keyboard
        // close below still runs.
        if (eObject != null) {

            eObject.sendKeys(text);
            eObject.click();
            resultCode = 0;
        } else {
            resultCode = 3;
        }

        // The keyboard is closed before reporting, whether or not the text was sent; the parameter
        // is null because closekeyboard reads none.
        this.deviceOperation("closekeyboard", null);

        Cilantrum.Global.getReportManager().report(description, resultCode);
    }

    @Override
    public void swipe(int originX, int originY, int targetX, int targetY, int duration) throws ExecutionException {
        Cilantrum.Global.getDriverManager().getAppiumDriver().swipe(originX, originY, targetX, targetY, duration);
    }

    @Override
    public void swipe(String objObject, int originX, int originY, int targetX, int targetY, int duration)
            throws ExecutionException {

        // getProperty returns "" rather than null for a missing object, so both count as missing.
        String strObjWidth = getProperty(objObject, "width");
        String strObjHeight = getProperty(objObject, "height");
        String strObjX = getProperty(objObject, "dev_x");
        String strObjY = getProperty(objObject, "dev_y");

        // All four values must be non-null and non-empty; a non-numeric value still makes
        // Integer.valueOf throw NumberFormatException.
        if (StringUtils.isNoneEmpty(strObjWidth, strObjHeight, strObjX, strObjY)) {

            int objWidth = Integer.valueOf(strObjWidth);
            int objHeight = Integer.valueOf(strObjHeight);
            int objX = Integer.valueOf(strObjX);
            int objY = Integer.valueOf(strObjY);

            // These checks reduce to originX outside 0..objWidth and originY outside 0..objHeight.
            // They only warn, and the swipe still runs; for example, width 200 with originX 250
            // warns.
            if (objX + originX > objX + objWidth || objX + originX < objX) {
                logger.warning("Coordinate X is out of object '" + objObject + "'.");
            }
            if (objY + originY > objY + objHeight || objY + originY < objY) {
                logger.warning("Coordinate Y is out of object '" + objObject + "'.");
            }

            // Only the origin is shifted by the element's position, and the target stays in screen
            // coordinates. Example: dev_x 100 and originX 20 give screen x 120.
            originX = originX + objX;
            originY = originY + objY;

            logger.warning("This swipe method has not been tested yet. Its behaviour may not be as expected.");

            // Delegates to the overload that takes five ints, which passes the coordinates
            // straight to the Appium driver.
            this.swipe(originX, originY, targetX, targetY, duration);

        } else {
            // A missing property ends the step with this exception, and no swipe is made.
            throw new ExecutionException("Some of the object properties were unable to gather.");
        }

    }
}
