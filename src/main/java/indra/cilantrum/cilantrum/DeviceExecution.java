/*
 * Holds one target device's run. The constructor loads the device's properties file into the
 * Global fields. run() executes on this thread after start(): it sets up the driver and object
 * managers, picks a generic library from DRIVER, runs the executables in sequence, then tears
 * everything down and closes the log file opened for the run. The getters expose this per-device
 * state. The library and log file are assigned only inside run(), so their getters return null
 * before the thread starts.
 */
package indra.cilantrum.cilantrum;

import indra.cilantrum.lib.generic.GenericAndroid;
import indra.cilantrum.lib.generic.GenericIOS;
import indra.cilantrum.lib.generic.GenericSeetest;
import indra.cilantrum.lib.generic.GenericWeb;
import indra.cilantrum.lib.generic.IGeneric;
import indra.cilantrum.lib.managers.DriverManager;
import indra.cilantrum.lib.managers.ObjectManager;
import indra.cilantrum.lib.managers.ReportManager;
import indra.cilantrum.util.Logger;
import indra.cilantrum.util.io.LogFile;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * One target device: its settings, managers, generic library and log file. The thread runs every
 * executable in order on that device.
 */
public class DeviceExecution extends Thread {

	private Logger logger = new Logger(getClass().getSimpleName());

	private Global global = new Global();
	/**
	 * Stored as given, without a copy, and run in array order.
	 */
	private IExecutable[] executables;

	/**
	 * Stays null until run() picks a library; teardown checks for null, so a run that fails before
	 * the pick skips this teardown.
	 */
	private IGeneric genericLibrary = null;
	private DriverManager driverManager = new DriverManager();
	private ObjectManager objectManager = new ObjectManager();
	private ReportManager reportManager = new ReportManager();
	/**
	 * Assigned at the start of run() and closed in its innermost finally.
	 */
	private LogFile logFile = null;
	/**
	 * Starts empty, and getExcelData returns this same map rather than a copy.
	 */
	private Map<String, String> excelData = new HashMap<String, String>();

	/**
	 * Reads the device file '<targetDevicesPath>/<targetDevice>.properties'. It must be an existing
	 * regular file, otherwise IOException.
	 */
	public DeviceExecution ( final String targetDevicesPath, final String targetDevice, final IExecutable[] executables ) throws IOException {
		this.executables = executables;

		// For example, targetDevicesPath "devices" and targetDevice "pixel" read
		// "devices/pixel.properties".
		final String devicePath = targetDevicesPath + "/" + targetDevice + ".properties";
		Properties properties = new Properties();
		// FileInputStream throws FileNotFoundException, an IOException, for a missing file or a
		// folder.
		try (FileInputStream in = new FileInputStream(devicePath)) {
			properties.load(in);
		}

		// device_name is the only key with a default, here the device's file name such as "pixel";
		// every other absent key leaves its field null.
		global.DEVICE_NAME = properties.getProperty("device_name", targetDevice);
		global.DRIVER = properties.getProperty("driver");
		global.DEVICE_UDID = properties.getProperty("device_udid");
		global.APP_PATH = properties.getProperty("app_path");
		global.APP_PACKAGE = properties.getProperty("app_package");
		global.APP_ACTIVITY = properties.getProperty("app_activity");
		global.BROWSER = properties.getProperty("browser");
		global.PLATFORM_NAME = properties.getProperty("platform_name");
		global.PLATFORM_VERSION = properties.getProperty("platform_version");
		global.AUTOMATION_NAME = properties.getProperty("automation_name");
		global.ADDRESS = properties.getProperty("address");
		global.PORT = properties.getProperty("port");
		global.BOOTSTRAP_PORT = properties.getProperty("bootstrap_port");
		global.CHROMEDRIVER_PORT = properties.getProperty("chromedriver_port");
		global.NODE_PATH = properties.getProperty("node_path");
		global.MAIN_PATH = properties.getProperty("main_path");
		global.REPOSITORY_PATH = properties.getProperty("repository_path");
		global.STANDARD_PATH = properties.getProperty("standard_path");
		global.ALIASES_PATH = properties.getProperty("aliases_path");
		global.TRANSLATION = properties.getProperty("translation");

		// The browser drivers take their executable from the general file.
		if ("chrome".equalsIgnoreCase(global.DRIVER))
			global.DRIVERPATH = Cilantrum.GlobalsGeneral.CHROMEDRIVER_PATH;
		else if ("ie".equalsIgnoreCase(global.DRIVER))
			global.DRIVERPATH = Cilantrum.GlobalsGeneral.IEDRIVER_PATH;

		properties.clear();
	}

	/**
	 * Sets up the driver, the objects and the generic library of DRIVER, runs the executables and
	 * always tears them down. A failure is logged, not thrown.
	 */
	@Override
	public void run () {
		// Created before the try, so if the constructor throws, run() ends without the catch or
		// the teardown.
		logFile = new LogFile(Cilantrum.GlobalsGeneral.LOG_FOLDER_PATH, global.DEVICE_NAME);
		try {
			driverManager.setUp();
			objectManager.setUp();

			// A missing driver key leaves DRIVER null, so toLowerCase throws NullPointerException;
			// the catch logs it and teardown still runs. Any value other than the three named,
			// such as "chrome", gets GenericWeb.
			switch (global.DRIVER.toLowerCase()) {
				case "android":
					genericLibrary = new GenericAndroid();
					break;
				case "ios":
					genericLibrary = new GenericIOS();
					break;
				case "seetest":
					genericLibrary = new GenericSeetest();
					break;
				default:
					genericLibrary = new GenericWeb();
					break;
			}
			genericLibrary.setUp();

			// The first executable that throws skips the remaining ones, because its exception
			// leaves the loop for the catch.
			for (final IExecutable executable : executables)
				executable.run();
		} catch (Exception e) {
			// The failure is only logged, so the thread ends normally.
			logger.error("Execution on device '" + global.DEVICE_NAME + "' failed: " + e);
		} finally {
			// Tears down in reverse order of setup: the library, then the objects, then the
			// driver. If one teardown throws, the later ones are skipped, but the log file is
			// still closed.
			try {
				if (genericLibrary != null)
					genericLibrary.teardown();
				objectManager.teardown();
				driverManager.teardown();
			} catch (Exception e) {
				logger.error("Teardown on device '" + global.DEVICE_NAME + "' failed: " + e);
			} finally {
				logFile.close();
			}
		}
	}

	public IGeneric getGenericLibrary () {
		return genericLibrary;
	}

	public Global getGlobal () {
		return global;
	}

	public DriverManager getDriverManager () {
		return driverManager;
	}

	public ObjectManager getObjectManager () {
		return objectManager;
	}

	public ReportManager getReportManager () {
		return reportManager;
	}

	public LogFile getLogFile () {
		return logFile;
	}

	public Map<String, String> getExcelData () {
		return excelData;
	}

	/**
	 * The device settings, filled from the device file. Each key is the field name in lower case.
	 */
	public static class Global {
		/**
		 * Every field is null until the constructor fills it. DRIVERPATH is set only when the
		 * driver is chrome or ie.
		 */
		public String DEVICE_NAME = null;
		public String DRIVER = null;
		public String DRIVERPATH = null;
		public String DEVICE_UDID = null;
		public String APP_PATH = null;
		public String APP_PACKAGE = null;
		public String APP_ACTIVITY = null;
		public String BROWSER = null;
		public String PLATFORM_NAME = null;
		public String PLATFORM_VERSION = null;
		public String AUTOMATION_NAME = null;
		public String ADDRESS = null;
		public String PORT = null;
		public String BOOTSTRAP_PORT = null;
		public String CHROMEDRIVER_PORT = null;
		public String NODE_PATH = null;
		public String MAIN_PATH = null;
		public String REPOSITORY_PATH = null;
		public String STANDARD_PATH = null;
		public String ALIASES_PATH = null;
		public String TRANSLATION = null;
	}
}
