/*
 * Static logging front end. A single level sets five enable flags that each method checks before
 * passing a numeric level, an optional tag, the message and any throwable to one shared LogWriter.
 * The class also formats elapsed times, either from a given start or from the shared writer's
 * creation.
 */
package math.base;

import java.util.Date;

public class Logger
{
	// Levels: 1 trace, 2 debug, 3 info, 4 warn, 5 error; 6 turns logging off.
	private static int level                       = 3;
	/**
	 * Computed once from the default level 3, so error, warn and info start enabled and debug and
	 * trace disabled; setLevel recomputes all five.
	 */
	public static  boolean errorEnabled            = level <= 5;
	public static  boolean warnEnabled             = level <= 4;
	public static  boolean infoEnabled             = level <= 3;
	public static  boolean debugEnabled            = level <= 2;
	public static  boolean traceEnabled            = level <= 1;
	/**
	 * Only writer used here; its startTime is the reference for elapsedSinceStart.
	 */
	private static LogWriter staticLogWriter= new LogWriter();

	public static void disableLogging()
	{
		// Level 6 is above every threshold, so all five flags become false.
		setLevel(6);
	}

	/**
	 * No range check: any value of 1 or less enables all levels, and any value of 6 or more
	 * disables all.
	 */
	public static void setLevel(int logLevel)
	{
		level = logLevel;
		errorEnabled = level <= 5;
		warnEnabled  = level <= 4;
		infoEnabled  = level <= 3;
		debugEnabled = level <= 2;
		traceEnabled = level <= 1;
	}

	/**
	 * Only durations of one second or more are logged: under 1000 ms, formatElapsed returns "00",
	 * which is skipped.
	 */
	public static void logDuration(long startTime, String operation, String descriptor)
	{
		String elapsed= formatElapsed(startTime);
		if (warnEnabled && !elapsed.equals("00"))
		{
			staticLogWriter.log(4, "Duration", elapsed+" "+operation+" "+descriptor, null );
		}
	}

	/**
	 * Minutes appear only when nonzero: 5000 ms gives "05", 75000 ms gives "01:15".
	 */
	public static String formatElapsed(long startDate)
	{
		StringBuilder sb = new StringBuilder(256);
		Date date= new Date();
		long elapsed= (date.getTime() - startDate);
		long minutes= elapsed / 60000;
		long seconds= (elapsed/1000) % 60;
		if (minutes!=0)
		{
			if (minutes<=9) sb.append('0');
			sb.append(minutes);
			sb.append(':');
		}
		if (seconds<=9) sb.append('0');
		sb.append(seconds);
		return sb.toString();
	}

	public static void logWarn(String message)
	{
		if (warnEnabled)
		{
			staticLogWriter.log(4, null, message, null);
		}
	}

	public static void logTrace(String message)
	{
		if (traceEnabled)
		{
			staticLogWriter.log(1, null, message, null);
		}
	}

	public static void logError(String tag, String message)
	{
		if (errorEnabled)
		{
			staticLogWriter.log(5, tag, message, null);
		}
	}

	public static void logErrorWithThrowable(String message, Throwable throwable)
	{
		if (errorEnabled)
		{
			staticLogWriter.log(5, null, message, throwable);
		}
	}

	public static void logWarnWithTag(String tag, String message)
	{
		if (warnEnabled)
		{
			staticLogWriter.log(4, tag, message, null);
		}
	}

	public static void logDebugWithTag(String tag, String message)
	{
		if (debugEnabled)
		{
			staticLogWriter.log(2, tag, message, null);
		}
	}

	/**
	 * Unlike formatElapsed, always includes minutes, for example "00:07".
	 */
	public static String elapsedSinceStart()
	{
		StringBuilder sb = new StringBuilder(256);
		long        elapsed = (new Date()).getTime() - staticLogWriter.startTime;

		long minutes = elapsed / 60000;
		long seconds = (elapsed / 1000) % 60;

		if (minutes<=9) sb.append('0');
		sb.append(minutes);
		sb.append(':');

		if (seconds<=9) sb.append('0');
		sb.append(seconds);
		return sb.toString();
	}

	public static void logDebug(String message)
	{
		if (debugEnabled)
		{
			staticLogWriter.log(2, null, message, null);
		}
	}
}
