/*
 * Prints tagged messages to the console and, when one is available from Cilantrum.Global, to the
 * log file. Switches and the level threshold are static, so they apply to every Logger at once;
 * each instance only adds its own context prefix.
 */
package indra.cilantrum.util;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.util.io.LogFile;

public class Logger
{
	public static boolean flagVerbose=true;

	public static boolean flagDebug=true;

	public static boolean flagWarning=true;

	public static boolean flagError=true;

	// Highest info level that is printed; debug needs at least 3, warnings and errors at least 1.
	public static int logLevel=4;

	private static final String prefixInfo="[i] ";
	private static final String prefixDebug="[D] ";
	private static final String prefixWarning="[W] ";
	private static final String prefixError="[E] ";

	private String sContext=null;

	public Logger(String sFromWhere)
	{
		// Gives lines such as "[E] At context TestReport: Step failed so Test case too".
		sContext="At context "+sFromWhere+": ";
	}

	public synchronized void info(int iLevel,String line)
	{
		// Level 0 is never printed; any other level up to logLevel is, so with logLevel 4 a level
		// 5 call is dropped and a level 2 call printed.
		if(Logger.flagVerbose && iLevel!=0 && iLevel<=Logger.logLevel)
		{
			LogFile logFile=Cilantrum.Global.getLogFile();

			if(logFile!=null)
			{
				logFile.println(Logger.prefixInfo+sContext+line);
			}

			System.out.println(Logger.prefixInfo+sContext+line);
		}
	}

	public synchronized void debug(String line)
	{
		if(Logger.flagDebug && Logger.logLevel>=3)
		{
			LogFile logFile=Cilantrum.Global.getLogFile();

			if(logFile!=null)
			{
				logFile.println(Logger.prefixDebug+sContext+line);
			}

			System.out.println(Logger.prefixDebug+sContext+line);
		}
	}

	public synchronized void warning(String line)
	{
		if(Logger.flagWarning && Logger.logLevel>0)
		{
			LogFile logFile=Cilantrum.Global.getLogFile();

			if(logFile!=null)
			{
				logFile.println(Logger.prefixWarning+sContext+line);
			}

			// Warnings and errors go to standard error, info and debug to standard output.
			System.err.println(Logger.prefixWarning+sContext+line);
		}
	}

	public synchronized void error(String line)
	{
		if(Logger.flagError && Logger.logLevel>0)
		{
			LogFile logFile=Cilantrum.Global.getLogFile();

			if(logFile!=null) logFile.println(Logger.prefixError+sContext+line);

			System.err.println(Logger.prefixError+sContext+line);
		}
	}
}
