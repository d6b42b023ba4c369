/*
 * Drives a test run from static state: loadConfiguration reads a main properties file, then the
 * report properties file it points to, into the GlobalsGeneral and GlobalsReport fields.
 * addExecutable collects suites, createExecution builds one DeviceExecution per configured target
 * device, and execute and waitToFinish start and join them. The shared threads map, keyed by each
 * device's id, is also what the Global getters search, so code running on a device thread can
 * reach that device's managers, log file and sheet data. The call order CilantrumMain follows is
 * needed: configuration comes before createExecution, since device names and paths come from it,
 * and setupReport comes before closeReport, which uses the ReportApp that setupReport creates.
 */
package indra.cilantrum.cilantrum;

import indra.cilantrum.lib.generic.IGeneric;
import indra.cilantrum.lib.managers.DriverManager;
import indra.cilantrum.lib.managers.ObjectManager;
import indra.cilantrum.lib.managers.ReportManager;
import indra.cilantrum.util.Logger;
import indra.cilantrum.util.io.LogFile;
import indra.cilantrum.util.reportapp.ReportApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Cilantrum {
	
	//////////////////
	// Class variables
	//////////////////
	
	private static Map<Long, DeviceExecution> threads = new HashMap<Long, DeviceExecution>();
	/**
	 * Executables added before createExecution; every device is handed the same array built from
	 * this list, so one suite instance is shared by all devices.
	 */
	private static ArrayList<IExecutable> executables = new ArrayList<IExecutable>();
	private static ReportApp reportApp = null;

	///////////////
	// Class methods
	///////////////

	private static DeviceExecution findDevice ( final long pid ) {
		// Linear scan comparing each device's getId() with the given thread id; returns null when
		// the calling thread is not one of the devices, for example the thread that called
		// execute.
		for(final Long threadId: threads.keySet())
		{
			if(threads.get(threadId).getId() == pid) return threads.get(threadId);
		}
		return null;
	}
	
	public static void setupReport () {
		// Downloads the report first, then takes the lock only if it is not already held;
		// closeReport releases it at the end of the run.
		reportApp = new ReportApp();
		
		reportApp.download();
		if (reportApp.isLocked() == false)
			reportApp.acquireLock();
	}
	
	/**
	 * The lock is released once the upload has ended, so no other run takes the report before it.
	 */
	public static void closeReport () {
		reportApp.upload();
		reportApp.releaseLock();
	}
	
	public static void addExecutable ( final IExecutable executable ){
		executables.add(executable);
	}
	
	public static synchronized void createExecution () {
		// Snapshot of the executables as an array, so suites added after this call reach no
		// device.
		final IExecutable[] arrayExecutables = new IExecutable[executables.size()];
		for (int i = 0; i < executables.size(); i++) {
			arrayExecutables[i] = executables.get(i);
		}
		
		// An IOException from a DeviceExecution constructor ends the loop: devices built before it
		// stay in the map and still run, later ones are never created, and the error is only
		// printed.
		try {
			for (final String targetDevice : GlobalsGeneral.TARGET_DEVICES) {
				final DeviceExecution device = new DeviceExecution(GlobalsGeneral.TARGET_DEVICES_PATH, targetDevice, arrayExecutables);
				threads.put(device.getId(), device);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void execute () {	
		for(final Long threadId: threads.keySet())
		{
			threads.get(threadId).start();
			
			// With PARALLEL_EXECUTION false, each device is joined before the next one starts, so
			// devices run one after another; with true, all are started here and waitToFinish does
			// the joining.
			if(!GlobalsGeneral.PARALLEL_EXECUTION){
				try {
					threads.get(threadId).join();
				} catch (InterruptedException e) {
					// An interrupt during the join is printed, and the loop goes on to start the
					// next device without waiting.
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void waitToFinish(){
		// Joins every device in turn; in sequential mode they have already finished and each join
		// returns at once. The try wraps the whole loop, so an interrupt stops the waiting for all
		// remaining devices.
		try {
			for(final Long threadId: threads.keySet())
				threads.get(threadId).join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void loadConfiguration ( final String configPath ) throws IOException {
		// Both files get the same checks before loading: a missing path, a directory, or anything
		// that is not a regular file each raises an IOException naming the path.
		File file = new File(configPath);
		//Check if file exists
		if(!file.exists())
		{
			throw new IOException("File '"+configPath+"' doesn't exists.");
		}
		//Check if it is a directory
		if(file.isDirectory())
		{
			throw new IOException(configPath+" is a directory.");
		}
		//Check if it is a file
		if(!file.isFile())
		{
			throw new IOException(configPath+" is not a file.");
		}
		
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(configPath)) {
			properties.load(in);
		}
		
		String sTargetDevices = properties.getProperty("target_devices");
		
		String parallelExecution = properties.getProperty("parallel_execution");
		
		String shortTimeout = properties.getProperty("short_timeout");
		String longTimeout = properties.getProperty("long_timeout");
		String logFolderPath = properties.getProperty("log_folder_path");
		String logLevel = properties.getProperty("log_level");
		
		GlobalsGeneral.ENVIRONMENT = properties.getProperty("environment", "local");
		GlobalsGeneral.REPORT_PATH = properties.getProperty("report_path");
		GlobalsGeneral.EXCEL_PATH = properties.getProperty("excel_path");
		GlobalsGeneral.TRANSLATE_FILE_PATH = properties.getProperty("translate_file_path");
		GlobalsGeneral.TARGET_DEVICES_PATH = properties.getProperty("target_devices_path");
		// target_devices is split on semicolons, so 'dev1;dev2' gives two devices; each name is
		// passed with target_devices_path to its DeviceExecution.
		GlobalsGeneral.TARGET_DEVICES = sTargetDevices.split(";");
		// Only a case-insensitive 'true' enables parallel runs; a missing key or any other text
		// leaves it false.
		GlobalsGeneral.PARALLEL_EXECUTION = (parallelExecution != null) ? parallelExecution.equalsIgnoreCase("true"):false;		
		
		GlobalsGeneral.OPERATIVE_SYSTEM = properties.getProperty("operative_system");
		GlobalsGeneral.OS_VERSION = properties.getProperty("os_version");
		
		GlobalsGeneral.IEDRIVER_PATH = properties.getProperty("iedriver_path");
		GlobalsGeneral.CHROMEDRIVER_PATH = properties.getProperty("chromedriver_path");
		
		GlobalsGeneral.LOG_FOLDER_PATH = (logFolderPath != null) ? logFolderPath:GlobalsDefault.LOG_FOLDER_PATH;
		// Missing keys fall back to GlobalsDefault: 2 and 10 for the timeouts, level 1 and folder
		// 'logs/'. Present values go through Integer.valueOf, so a non-numeric timeout or level
		// throws NumberFormatException.
		GlobalsGeneral.SHORT_TIME = (shortTimeout != null) ? Integer.valueOf(shortTimeout):GlobalsDefault.SHORT_TIME;
		GlobalsGeneral.LONG_TIME = (longTimeout != null) ? Integer.valueOf(longTimeout):GlobalsDefault.LONG_TIME;
		GlobalsGeneral.LOG_LEVEL = (logLevel != null) ? Integer.valueOf(logLevel):GlobalsDefault.LOG_LEVEL;
		
		// Set before the report file is read, so the level already applies if the report checks
		// below fail.
		Logger.logLevel = GlobalsGeneral.LOG_LEVEL;
		
		//Load report.properties
		
		file = new File(GlobalsGeneral.REPORT_PATH);
		//Check if file exists
		if(!file.exists())
		{
			throw new IOException("File '"+GlobalsGeneral.REPORT_PATH+"' doesn't exists.");
		}
		//Check if it is a directory
		if(file.isDirectory())
		{
			throw new IOException(GlobalsGeneral.REPORT_PATH+" is a directory.");
		}
		//Check if it is a file
		if(!file.isFile())
		{
			throw new IOException(GlobalsGeneral.REPORT_PATH+" is not a file.");
		}
		
		// The same Properties object is reused and cleared, so no key from the main file is read
		// back as a report setting; 'environment' appears in both.
		properties.clear();
		try (FileInputStream in = new FileInputStream(GlobalsGeneral.REPORT_PATH)) {
			properties.load(in);
		}
		
		String enabled = properties.getProperty("enable");
		String screenshotFlag = properties.getProperty("screenshotflag");
		String angularPath = properties.getProperty("angular_path");
		String email = properties.getProperty("email");
		
		String strResolution = properties.getProperty("screenshot_max_size");
		// screenshot_max_size takes WIDTHxHEIGHT with x or X, so '800x600' splits into two parts
		// and sets 800 and 600. A missing key gives a one-element array, and any text that does
		// not split into exactly two parts, such as '800', falls back to 600 by 600.
		String[] maxResolution = (strResolution != null) ? strResolution.split("[xX]"):new String[1];
		
		// enable and screenshotflag default to true when absent and email defaults to false; a
		// present value counts as true only for a case-insensitive 'true'.
		GlobalsReport.ENABLED = (enabled != null) ? enabled.equalsIgnoreCase("true"):true;
		GlobalsReport.SCREENSHOTFLAG = (screenshotFlag != null) ? screenshotFlag.equalsIgnoreCase("true"):true;
		GlobalsReport.ANGULAR_PATH = (angularPath != null) ? angularPath:GlobalsDefault.ANGULAR_PATH;
		GlobalsReport.ENVIRONMENT = properties.getProperty("environment");
		GlobalsReport.URL = properties.getProperty("url");
		GlobalsReport.USER_AUTH = properties.getProperty("user_auth");
		GlobalsReport.PASS_AUTH = properties.getProperty("pass_auth");
		GlobalsReport.SCREENSHOT_MAX_WIDTH = (maxResolution.length == 2) ? Integer.valueOf(maxResolution[0]):GlobalsDefault.SCREENSHOT_MAX_WIDTH;
		GlobalsReport.SCREENSHOT_MAX_HEIGHT = (maxResolution.length == 2) ? Integer.valueOf(maxResolution[1]):GlobalsDefault.SCREENSHOT_MAX_HEIGHT;
		GlobalsReport.EMAIL = (email != null) ? email.equalsIgnoreCase("true"):false;
		GlobalsReport.SMTP_HOST = properties.getProperty("smtp_host");
		GlobalsReport.SMTP_PORT = properties.getProperty("smtp_port");
		GlobalsReport.SMTP_USER = properties.getProperty("smtp_user");
		GlobalsReport.SMTP_PWD = properties.getProperty("smtp_pwd");
		GlobalsReport.TO = properties.getProperty("to");
		GlobalsReport.CC = properties.getProperty("cc");
		GlobalsReport.CCO = properties.getProperty("cco");
		
		properties.clear();
	}
	
	/////////////////////////
	// Inner Classes
	//

	public static class Global{
		
		/**
		 * Each getter finds the DeviceExecution whose id matches the calling thread's id and
		 * returns one of its parts, or null when called from a thread that is not a device, such
		 * as the main thread. All of them are synchronized on the Global class, so lookups from
		 * parallel devices run one at a time.
		 */
		public synchronized static IGeneric getGenericLibrary () {
			final long pid = Thread.currentThread().getId();
			final DeviceExecution device = findDevice(pid);
			return (device != null) ? device.getGenericLibrary():null;
		}
		
		public synchronized static DeviceExecution.Global getGlobalsDevice () {
			final long pid = Thread.currentThread().getId();
			final DeviceExecution device = findDevice(pid);
			return (device != null) ? device.getGlobal():null;
		}
		
		public synchronized static DriverManager getDriverManager () {
			final long pid = Thread.currentThread().getId();
			final DeviceExecution device = findDevice(pid);
			return (device != null) ? device.getDriverManager():null;
		}
		
		public synchronized static ObjectManager getObjectManager () {
			final long pid = Thread.currentThread().getId();
			final DeviceExecution device = findDevice(pid);
			return (device != null) ? device.getObjectManager():null;
		}
		
		public synchronized static ReportManager getReportManager () {
			final long pid = Thread.currentThread().getId();
			final DeviceExecution device = findDevice(pid);
			return (device != null) ? device.getReportManager():null;
		}
		
		public synchronized static LogFile getLogFile () {
			final long pid = Thread.currentThread().getId();
			final DeviceExecution device = findDevice(pid);
			return (device != null) ? device.getLogFile():null;
		}
		
		public synchronized static Map<String, String> getExcelData () {
			final long pid = Thread.currentThread().getId();
			final DeviceExecution device = findDevice(pid);
			return (device != null) ? device.getExcelData():null;
		}
	}
	
	/**
	 * Settings from the main properties file, written only by loadConfiguration and read
	 * statically elsewhere; the int fields stay 0 until it runs.
	 */
	public static class GlobalsGeneral {
		public static String ENVIRONMENT = null;
		public static String REPORT_PATH = null;
		public static String EXCEL_PATH = null;
		public static String TRANSLATE_FILE_PATH = null;
		public static String TARGET_DEVICES_PATH = null;
		public static String[] TARGET_DEVICES = null;
		public static boolean PARALLEL_EXECUTION = false;
		
		public static String OPERATIVE_SYSTEM = null;
		public static String OS_VERSION = null;
		
		public static String IEDRIVER_PATH = null;
		public static String CHROMEDRIVER_PATH = null;
		
		public static String LOG_FOLDER_PATH = null;
		public static int LOG_LEVEL;
		public static int SHORT_TIME;
		public static int LONG_TIME;
		
		public static int buildNumber = -1;
	}
	
	/**
	 * Settings from the report properties file; CilantrumSuite also rewrites ANGULAR_PATH each
	 * time a suite starts.
	 */
	public static class GlobalsReport {
		public static boolean ENABLED = true;
		public static boolean SCREENSHOTFLAG = true;
		
		public static String ANGULAR_PATH = null;
		
		public static String ENVIRONMENT = null;
		public static String URL = null;
		public static String USER_AUTH = null;
		public static String PASS_AUTH = null;
		public static int SCREENSHOT_MAX_WIDTH;
		public static int SCREENSHOT_MAX_HEIGHT;
		public static boolean EMAIL = false;
		public static String SMTP_HOST = null;
		public static String SMTP_PORT = null;
		public static String SMTP_USER = null;
		public static String SMTP_PWD = null;
		public static String TO = null;
		public static String CC = null;
		public static String CCO = null;
	}
	
	/**
	 * Fallbacks used by loadConfiguration when a key is missing or, for the screenshot size, when
	 * the value does not split into two parts.
	 */
	private static class GlobalsDefault {
		public static String ANGULAR_PATH = "testReport/";
		
		public static int SCREENSHOT_MAX_WIDTH = 600;
		public static int SCREENSHOT_MAX_HEIGHT = 600;
		
		public static int SHORT_TIME = 2;
		public static int LONG_TIME = 10;
		public static String LOG_FOLDER_PATH = "logs/";
		public static int LOG_LEVEL = 1;
	}
}
