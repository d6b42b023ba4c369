package indra.cilantrum.lib.managers;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.lib.object.IObjects;
import indra.cilantrum.lib.object.ObjectsSeetest;
import indra.cilantrum.lib.object.ObjectsSelenium;

import org.openqa.selenium.WebElement;

/**
 * Every call is forwarded to the handler picked in setUp, so setUp must run before any other
 * method.
 */
public class ObjectManager implements IObjects
{
    IObjects  objectHandler = null;

    /**
     * Initializes the object handler matching the configured driver
     */
    public void setUp()
    {
        String driver = Cilantrum.Global.getGlobalsDevice().DRIVER.toLowerCase();

        // This is a substring test on the pipe-separated text, not an exact match. Any value found
        // inside it selects ObjectsSelenium.
        if ( "ios|android|firefox|ie|chrome".contains(driver) ) {
            objectHandler = new ObjectsSelenium();
        }
        else if( "seetest".equalsIgnoreCase(driver) ) {
            objectHandler = new ObjectsSeetest();
        }

        objectHandler.setUp();
    }

    /**
     * It closes the connection with the Driver
     */
    public void teardown()
    {
        // Safe to call repeatedly: the handler is torn down once and then dropped.
        if ( objectHandler != null )
        {
            objectHandler.teardown();
            objectHandler = null;
        }
    }

    /**
     * Get the translation manager of the current object handler
     * @return translation manager
     */
    public TranslationManager getTranslationManager()
    {
        // Requires setUp to have run first, since the call goes straight to the handler.
        return objectHandler.getTranslationManager();
    }

    /**
     * Get the Driver at one Object
     * @param objObject refers to the Key-> Value in which is stored object
     * @return object web element from the webdriver
     */
    public WebElement getObject(String objObject)
    {
        return objectHandler.getObject(objObject);
    }

    /**
     * Wait for at most the time specified to interact with objects web
     * @param objObject Web element to find
     * @param seconds seconds to find
     * @return All the Web elements screened by the Driver according to the identifier
     */
    public WebElement getObject(String objObject, int seconds)
    {
        return objectHandler.getObject(objObject, seconds);
    }

    /**
     *  Check if an object is present
     * @param objObject  Web element to find
     * @param seconds seconds to find
     * @return true in case its present
     */
    public boolean isObjectPresent(String objObject, int seconds)
    {
        return objectHandler.isObjectPresent(objObject, seconds);
    }

    /**
     * Check if an object is not present
     * @param objObject  Web element to find
     * @param seconds seconds to find
     * @return true in case its not present
     */
    public boolean isObjectNotPresent(String objObject, int seconds)
    {
        return objectHandler.isObjectNotPresent(objObject, seconds);
    }
}
