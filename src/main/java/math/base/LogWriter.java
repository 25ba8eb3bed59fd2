/*
 * Formats log lines as "mm:ss LEVEL: [tag] message" plus an optional stack trace, timed from when
 * the writer was created, then writes them. writeLog sends every line to Android's log, and error
 * lines also go to MainActivity.logEvent with a subject taken from the line or from
 * ExpressionScreen.lastError.
 */
package math.base;

import android.util.Log;

import com.entertainment.nortario.apps.mm.R;
import com.nortario.apps.mm.MainActivity;
import mm.ui.ExpressionScreen;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class LogWriter
{
	/**
	 * Set once when the writer is made; every timestamp and Logger.elapsedSinceStart measure from
	 * it.
	 */
	final         long        startTime = (new Date()).getTime();

	public void log(int level, String tag, String message, Throwable throwable)
	{
		StringBuilder sb = new StringBuilder(256);

		long elapsed= (new Date()).getTime() - startTime;
		long minutes= elapsed / 60000;
		// Example: 125000 ms gives minutes 2 and seconds 5, printed as "02:05". Minutes are not
		// wrapped, so 100 minutes or more print three digits.
		long seconds= (elapsed/1000)%60;

		if (minutes<=9) sb.append('0');
		sb.append(minutes);
		sb.append(':');

		if (seconds<=9) sb.append('0');
		sb.append(seconds);

		// Levels 1 to 5 get a label; any other level adds no label, and the tag or message follows
		// the time directly.
		switch (level)
		{
			case 1:
				sb.append(" TRACE: ");
				break;

			case 2:
				sb.append(" DEBUG: ");
				break;

			case 3:
				sb.append(" INFO: ");
				break;

			case 4:
				sb.append(" WARN: ");
				break;

			case 5:
				sb.append(" ERROR: ");
				break;

			default:
				break;
		}

		if (tag != null)
		{
			sb.append('[');
			sb.append(tag);
			sb.append("] ");
		}

		sb.append(message);

		// The stack trace is captured into a string and trimmed so the line ends without trailing
		// whitespace.
		if (throwable != null)
		{
			StringWriter sw = new StringWriter(256);
			PrintWriter  pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			sb.append('\n');
			sb.append(sw.toString().trim());
		}

		writeLog(sb.toString(), level);
	}

	/**
	 * Every level is written with Log.e under the tag "myLog", whatever its level.
	 */
	protected void writeLog(String message, int level)
	{
		Log.e("myLog", message);

		// Only error-level messages are also sent through logEvent, with a subject taken from the
		// message or the last screen error.
		if (level == 5)
		{
			String subject = "";
			// Drops the timestamp by starting the message at "ERROR", which log() put there for
			// level 5.
			message = message.substring(message.indexOf("ERROR"));
			if (message.contains("[Read Input]"))
			{
				subject = message.substring(20);
				message = (String)message.subSequence(0, message.indexOf(']') + 1);
			}
			else if (message.contains(MainActivity.getAppContext().getString(R.string.graph_analysis_log)))
			{
				subject = message.substring(MainActivity.getAppContext().getString(R.string
						.graph_analysis_log).length()+7+3);
				message = (String)message.subSequence(0, message.indexOf(']') + 1);
			}
			else if (ExpressionScreen.lastError != null)
				subject = ExpressionScreen.lastError.toString();

			// For lines containing "WorkView", the subject is the full message plus the earlier
			// subject, and the message is cut just before its first ']' when there is one.
			if (message.contains("WorkView"))
			{
				subject = message + " | " + subject;
				int end = message.indexOf(']');
				if (end >= 0)
					message = (String)message.subSequence(0, end);
			}
			MainActivity.logEvent(MainActivity.getAppContext(), "Log", message, subject);
		}
	}
}
