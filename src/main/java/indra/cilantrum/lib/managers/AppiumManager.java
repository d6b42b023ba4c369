/*
 * Starts an Appium server for the current device, builds its session capabilities and opens an
 * Android or iOS driver session, all from the device globals in Cilantrum.Global.
 * startAppiumServer assembles a Windows console command and runs it on a background thread through
 * the shared CommandPrompt. shutdownAppiumServer reuses that CommandPrompt to run taskkill, then
 * joins the thread that startAppiumServer created, so the start call must come first.
 * loadCapabilities fills a DesiredCapabilities that startSession then sends to the server at
 * ADDRESS:PORT. In the local environment startSession retries until the freshly started server
 * answers.
 */
package indra.cilantrum.lib.managers;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.cilantrum.DeviceExecution;
import indra.cilantrum.util.CommandPrompt;
import indra.cilantrum.util.Logger;

import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.UnreachableBrowserException;

/**
 *  Class to manage the functions of appium server, as well as the configuration and creation of capacities and session
 */
public class AppiumManager
{
    private Logger logger =  new Logger(this.getClass().getSimpleName());
    /**
     * Shared by both start and shutdown: each sets its own command on this one object before
     * running it on a thread.
     */
    private CommandPrompt cmd = new CommandPrompt();
    /**
     * Holds the server thread from startAppiumServer so shutdownAppiumServer can wait for it.
     */
    private Thread executor=null;

    /**
     * Starts the appium server with all its parameters
     * @throws Exception Generic exception controlled
     */
    public void startAppiumServer() throws Exception
    {
        DeviceExecution.Global globalsDevice = Cilantrum.Global.getGlobalsDevice();

        // Optional ports are appended only when set, each with a leading space. For example,
        // BOOTSTRAP_PORT 4724 adds " --bootstrap-port 4724", and null adds nothing.
        String bootstrapPort = "";
        if(globalsDevice.BOOTSTRAP_PORT != null){
            bootstrapPort = " --bootstrap-port "+globalsDevice.BOOTSTRAP_PORT;
        }

        String chromedriverPort = "";
        if(globalsDevice.CHROMEDRIVER_PORT != null){
            chromedriverPort = " --chromedriver-port "+globalsDevice.CHROMEDRIVER_PORT;
        }

        // "start cmd /k" opens a separate Windows console that stays open. The node and main paths
        // and the device UDID are quoted, so spaces in them survive.
        String command = "start cmd /k \"\""
                + globalsDevice.NODE_PATH+"\" "
                + "\""+globalsDevice.MAIN_PATH+"\""
                + " --address "+globalsDevice.ADDRESS
                + " --port "+globalsDevice.PORT
                +bootstrapPort
                +chromedriverPort
                + " --platform-name "+globalsDevice.PLATFORM_NAME
                + " --platform-version "+globalsDevice.PLATFORM_VERSION
                + " --automation-name "+globalsDevice.AUTOMATION_NAME
                + " --device-name \""+globalsDevice.DEVICE_UDID+"\""
                + " --log-no-color --session-override" ;
        logger.debug(command);
        cmd.setCommand(command);

        // The command runs on its own thread, so this method returns without waiting for the
        // server to be ready.
        executor = new Thread(cmd);
        executor.start();
    }

    /**
     * Shutdown Appium server
     */
    public void shutdownAppiumServer()
    {
        try
        {
            // This command only works on Windows
            cmd.setCommand("taskkill /F /IM node.exe");
            // The kill runs on its own thread and is joined, so it finishes before the server
            // thread is joined.
            Thread temp = new Thread(cmd);
            temp.start();
            temp.join();

            executor.join();
        }
        catch(InterruptedException e){
            e.printStackTrace();
        }
        cmd.destroy();
    }

    /**
     * Loading capabilities into variable "DesiredCapabilities" depending on scenario
     * @param capabilities Allows you to add and set the capabilities desired for platform android or IOS
     * @param isAndroid boolean flag for OSType android
     */
    public void loadCapabilities(DesiredCapabilities capabilities, boolean isAndroid)
    {
        if( Cilantrum.Global.getGlobalsDevice().APP_PATH != null)
            capabilities.setCapability("app", Cilantrum.Global.getGlobalsDevice().APP_PATH);

        if( Cilantrum.Global.getGlobalsDevice().APP_PACKAGE != null && isAndroid)
            capabilities.setCapability("appPackage", Cilantrum.Global.getGlobalsDevice().APP_PACKAGE);

        if( Cilantrum.Global.getGlobalsDevice().APP_ACTIVITY != null && isAndroid)
            capabilities.setCapability("appActivity", Cilantrum.Global.getGlobalsDevice().APP_ACTIVITY);

        // On iOS the APP_ACTIVITY value is sent as bundleId, and appPackage and appActivity are
        // skipped.
        if( Cilantrum.Global.getGlobalsDevice().APP_ACTIVITY != null && ! isAndroid)
            capabilities.setCapability("bundleId", Cilantrum.Global.getGlobalsDevice().APP_ACTIVITY);

        if( Cilantrum.Global.getGlobalsDevice().BROWSER != null)
            capabilities.setCapability("browserName", Cilantrum.Global.getGlobalsDevice().BROWSER);

        if( Cilantrum.Global.getGlobalsDevice().PLATFORM_NAME != null)
            capabilities.setCapability("platformName", Cilantrum.Global.getGlobalsDevice().PLATFORM_NAME);

        // automationName is set only for Android sessions.
        if( Cilantrum.Global.getGlobalsDevice().AUTOMATION_NAME != null && isAndroid)
            capabilities.setCapability("automationName", Cilantrum.Global.getGlobalsDevice().AUTOMATION_NAME);

        if( Cilantrum.Global.getGlobalsDevice().PLATFORM_VERSION != null)
            capabilities.setCapability("platformVersion", Cilantrum.Global.getGlobalsDevice().PLATFORM_VERSION);

        if( Cilantrum.Global.getGlobalsDevice().DEVICE_NAME != null)
            capabilities.setCapability("deviceName", Cilantrum.Global.getGlobalsDevice().DEVICE_NAME);

        if( Cilantrum.Global.getGlobalsDevice().DEVICE_UDID != null)
            capabilities.setCapability("udid", Cilantrum.Global.getGlobalsDevice().DEVICE_UDID);
    }

    /**
     * Creates the driver to interact with the android or iOS application
     * @param capabilities capabilities Desired for the device
     * @param isAndroid boolean flag for OSType android
     * @return WebDriver Object with the appropriate driver
     */
    public WebDriver startSession(DesiredCapabilities capabilities, boolean isAndroid) throws MalformedURLException
    {
        String url =  "http://" + Cilantrum.Global.getGlobalsDevice().ADDRESS + ":" + Cilantrum.Global.getGlobalsDevice().PORT + "/wd/hub";
        WebDriver driver = null;
        boolean exit = false;

        // Outside the local environment there is one attempt, and any exception goes to the
        // caller. exit is set so the retry loop is skipped.
        if ( ! Cilantrum.GlobalsGeneral.ENVIRONMENT.equalsIgnoreCase("local") )
        {
            if ( isAndroid ) {
                driver = new AndroidDriver<>(new URL(url), capabilities);
            }
            else {
                driver = new IOSDriver<>(new URL(url), capabilities);
            }
            exit = true;
        }

        // Locally the server was just started asynchronously, so connection attempts repeat with
        // no delay or limit while the server is unreachable. Other exceptions end the loop and go
        // to the caller.
        while ( ! exit)
        {
            try {
                if ( isAndroid ) {
                    driver = new AndroidDriver<>(new URL(url), capabilities);
                }
                else {
                    driver = new IOSDriver<>(new URL(url), capabilities);
                }
                exit = true;
            }
            catch (UnreachableBrowserException e){
                // Server not reachable yet, retry without logging
            }
        }

        // Element lookups on this driver wait up to LONG_TIME seconds before failing.
        driver.manage().timeouts().implicitlyWait(Cilantrum.GlobalsGeneral.LONG_TIME, TimeUnit.SECONDS);

        // These branches only write log lines; no uninstall or install command runs in this
        // method.
        if ( Cilantrum.Global.getGlobalsDevice().APP_PATH != null )
        {
            if(isAndroid){
                logger.info(3, "Uninstalling apk...");
                logger.info(3, "Apk installed");
            }
            else{
                logger.info(3, "Uninstalling ipa...");
                logger.info(3, "Installing ipa...");
                logger.info(3, "Ipa installed");
            }
        }

        return driver;
    }

}
