package indra.cilantrum.lib.managers;

import com.torlelin.selenium.MobileWebDriver;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.DriverException;
import indra.cilantrum.util.Logger;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.util.concurrent.TimeUnit;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.remote.DesiredCapabilities;

/**
 * Class allows you to manage the various parameters that are used in the configuration of the driver
 */
public class DriverManager
{
    /**
     * The driver is null until setUp succeeds and again after teardown. firstSetup is only read
     * and cleared by resetDriver.
     */
    private WebDriver driver = null;
    private AppiumManager appiumManager = null;
    private boolean firstSetup = true;
    private Logger logger = new Logger(DriverManager.class.getSimpleName());

    /**
     * Set up the driver we defined between different types of driver
     * @throws Exception Generic execution
     */
    public void setUp() throws Exception
    {
        logger.info(1, "Setting up driver...");
        // An existing driver is torn down first, so each manager holds at most one session.
        if(driver != null)
            teardown();

        // DRIVER is lowercased, so matching ignores case. An unknown value throws DriverException
        // and leaves driver null.
        switch (Cilantrum.Global.getGlobalsDevice().DRIVER.toLowerCase())
        {
            case "android":
                // An AppiumManager is only created for android and ios, the two paths that use it.
                appiumManager = new AppiumManager();
                // In the local environment the server runs on this machine and starts here.
                if (Cilantrum.GlobalsGeneral.ENVIRONMENT.equalsIgnoreCase("local"))
                    appiumManager.startAppiumServer();
                loadAndroidDriver();
                logger.info(1,"Driver loaded.");
                break;

            case "ios":
                appiumManager = new AppiumManager();
                if (Cilantrum.GlobalsGeneral.ENVIRONMENT.equalsIgnoreCase("local"))
                    appiumManager.startAppiumServer();
                loadIOSDriver();
                logger.info(1, "Driver loaded.");
                break;

            case "ie":
                loadIExplorerDriver();
                logger.info(1, "Driver loaded.");
                break;

            case "chrome":
                loadChromeDriver();
                logger.info(1, "Driver loaded.");
                break;

            case "firefox":
                loadFirefoxDriver();
                logger.info(1, "Driver loaded.");
                break;

            case "seetest":
                loadSeetestDriver();
                logger.info(1, "Driver loaded.");
                break;

            default:
                throw new DriverException("invalid option at DriverManager: " +Cilantrum.Global.getGlobalsDevice().DRIVER);
        }
    }

    /**
     * Allows you to get the reference to the automation driver in a generic way
     * @return driver
     */
    public WebDriver getWebDriver()
    {

        // Returns null with a warning instead of throwing, so callers must check the result.
        if(driver == null)
            logger.warning("Driver is a null reference.");

        return driver;
    }

    /**
     * Allows you to get the reference driver automation
     * @return driver
     */
    public AppiumDriver getAppiumDriver()
    {
        // Each typed getter returns null when the driver is a different type, instead of throwing
        // a ClassCastException.
        return (driver instanceof AppiumDriver) ? (AppiumDriver) driver : null ;
    }

    /**
     * Allows you to get the reference driver android automation
     * @return driver
     */
    public AndroidDriver getAndroidDriver()
    {
        return (driver instanceof AndroidDriver) ? (AndroidDriver) driver : null ;
    }

    /**
     * Allows you to get the reference driver iOS automation
     * @return driver
     */
    public IOSDriver getIOSDriver()
    {
        return (driver instanceof IOSDriver) ? (IOSDriver) driver : null ;
    }

    /**
     * Allows you to get the seetest driver
     * @return driver
     */
    public MobileWebDriver getSeetestDriver()
    {
        return (driver instanceof MobileWebDriver) ? (MobileWebDriver) driver : null ;
    }

    /**
     * Allows you to close connections between the driver and Selenium server
     */
    public void teardown()
    {
        logger.info(1, "Tearing down drivers...");
        if ( driver != null)
        {
            // The Internet Explorer driver is closed instead of quit
            if( ! Cilantrum.Global.getGlobalsDevice().DRIVER.equalsIgnoreCase("ie") )
                driver.quit();
            else
                driver.close();

            // Cleared so the next setUp does not tear down the same driver again.
            driver = null;
        }

        // A local server started by setUp ends with its session.
        if (appiumManager != null && Cilantrum.GlobalsGeneral.ENVIRONMENT.equalsIgnoreCase("local"))
        {
            appiumManager.shutdownAppiumServer();
            appiumManager = null;
        }

        try {
            // A fixed 2 second pause follows every teardown, even when no driver existed.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows you to reload the current driver, very useful when the driver status is not correct
     * @throws Exception Generic exception
     */
    public void resetDriver() throws Exception
    {
        // The first call only clears firstSetup. Later calls rebuild the driver, and only when it
        // is a MobileWebDriver; other drivers are left as they are.
        if (!firstSetup)
        {
            if (driver instanceof MobileWebDriver)
            {
                ((MobileWebDriver) driver).client.releaseDevice(Cilantrum.Global.getGlobalsDevice().DEVICE_UDID, true,
                        false, false);
                ((MobileWebDriver) driver).client.generateReport(false);
                ((MobileWebDriver) driver).client.releaseClient();

                // Waits one second after releasing the device and client, then builds a new driver
                // through setUp. The released driver is dropped first, so setUp does not tear it
                // down again, and the objects are set up anew on the new driver.
                driver = null;
                Thread.sleep(1000);
                setUp();
                Cilantrum.Global.getObjectManager().teardown();
                Cilantrum.Global.getObjectManager().setUp();
            }
        }
        else
            firstSetup = false;
    }

    /**
     * Obtain the driver configuration and initialize it to interact with the Internet Explorer/Edge browser
     */
    private void loadIExplorerDriver()  throws Exception
    {
        logger.info(2, "Loading InternetExplorer/Edge driver...");

        // The property must be set before the driver is constructed, because the driver executable
        // path is read from it.
        System.setProperty("webdriver.ie.driver",Cilantrum.Global.getGlobalsDevice().DRIVERPATH);
        DesiredCapabilities ieCapabilities = DesiredCapabilities.internetExplorer();

        driver = new InternetExplorerDriver(ieCapabilities);
        // Internet Explorer gets both a page load timeout and an implicit wait of LONG_TIME
        // seconds. Firefox and Chrome only get the page load timeout.
        driver.manage().timeouts().pageLoadTimeout(Cilantrum.GlobalsGeneral.LONG_TIME,TimeUnit.SECONDS);
        driver.manage().timeouts().implicitlyWait(Cilantrum.GlobalsGeneral.LONG_TIME,TimeUnit.SECONDS);
    }

    /**
     * Obtain the driver configuration and initialize it to interact with the firefox browser
     * @throws Exception Generic exception
     */
    private void loadFirefoxDriver() throws Exception
    {
        logger.info(2, "Loading Firefox driver...");
        driver = new FirefoxDriver();
        driver.manage().timeouts().pageLoadTimeout(Cilantrum.GlobalsGeneral.LONG_TIME,TimeUnit.SECONDS);
    }

    /**
     * Obtain the configuration of the driver and initialize it to interact with the chrome browser
     * @throws Exception Generic exception
     */
    private void loadChromeDriver() throws Exception
    {
        logger.info(2, "Loading Chrome driver...");
        System.setProperty("webdriver.chrome.driver",Cilantrum.Global.getGlobalsDevice().DRIVERPATH);
        driver = new ChromeDriver();
        driver.manage().timeouts().pageLoadTimeout(Cilantrum.GlobalsGeneral.LONG_TIME,TimeUnit.SECONDS);
    }

    /**
     * This method is invoked through appium to generate the capabilities of the mobile operating system android,
     * and may interact with the applications developed for android
     * @throws Exception Generic exception
     */
    private void loadAndroidDriver()  throws Exception
    {
        logger.info(2, "Loading Android driver...");

        DesiredCapabilities capabilities = new DesiredCapabilities();
        appiumManager.loadCapabilities(capabilities, true);
        driver = appiumManager.startSession(capabilities, true );
    }

    /**
     * This method is invoked through appium to generate the capabilities of the mobile operating system IOS,
     * @throws Exception Generic exception
     */
    private void loadIOSDriver() throws Exception
    {
        logger.info(2, "Loading iOS driver...");

        // Uninstalls the app whose id is APP_ACTIVITY from the device given by DEVICE_UDID. This
        // is the same value loadCapabilities sends as bundleId. The tool path is fixed.
        String line = "/usr/local/bin/ideviceinstaller -u "+ Cilantrum.Global.getGlobalsDevice().DEVICE_UDID+ " -U "+ Cilantrum.Global.getGlobalsDevice().APP_ACTIVITY;
        logger.info(2,line);
        try
        {
            CommandLine cmdLine = CommandLine.parse(line);
            DefaultExecutor executor = new DefaultExecutor();
            // A non-zero exit raises ExecuteException. That case is treated as the app not being
            // installed, and startup continues. Other IO errors propagate.
            executor.execute(cmdLine);
        }
        catch ( ExecuteException e)
        {
            logger.warning("It is not possible uninstall ipa because the app does not exist on the device");
        }

        DesiredCapabilities capabilities = new DesiredCapabilities();
        appiumManager.loadCapabilities(capabilities, false);
        logger.info(2, "uninstalling ipa...");
        driver = appiumManager.startSession(capabilities, false);
    }

    /**
     * Obtain the driver Seetest cloud configuration and initialize it to interact with the applications
     * deployed in the Seetest platform device
     */
    private void loadSeetestDriver() throws DriverException
    {
        logger.info(2, "Loading Seetest driver...");

        String address = Cilantrum.Global.getGlobalsDevice().ADDRESS;
        String port = Cilantrum.Global.getGlobalsDevice().PORT;

        try {
            // PORT must parse as an int. A failure is logged and rethrown, so the device fails
            // with its cause.
            driver = new MobileWebDriver(address, Integer.valueOf(port));
        }
        catch(Exception e)
        {
            logger.error(e.getMessage());
            throw new DriverException("Seetest driver could not be created: " + e);
        }

        ((MobileWebDriver) driver).client.setDevice(Cilantrum.Global.getGlobalsDevice().DEVICE_UDID);
        ((MobileWebDriver) driver).client.setDefaultTimeout(0);
    }
}
