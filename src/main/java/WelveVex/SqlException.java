/*
 * Runtime exception carrying an integer error code. Constructors that wrap another throwable take
 * its code when it is a SqlException and 700 otherwise. The one-argument wrapper also takes the
 * wrapped message, prefixed with System error: for other throwables. The static helpers build
 * message text for any throwable.
 */
package WelveVex;

import java.net.UnknownHostException;

public class SqlException extends RuntimeException
{
	private int errorCode = 0;

	public static String getMessageText(Throwable t)
	{
		String msg = null;
		// UnknownHostException messages are prefixed with the class name.
		if (t instanceof UnknownHostException)
		{
			msg = "UnknownHostException - " + t.getMessage();
		}
		else
		{
			msg = t.getMessage();
		}

		return msg;
	}

	public static String getTrimmedMessage(Throwable t, boolean trim)
	{
		String msg = SqlException.getMessageText(t);
		if (msg == null)
		{
			return msg;
		}
		if (trim)
		{
			// Strips space, tab, CR and LF from both ends by moving two indexes inward; if the
			// indexes cross, the message is all blanks and becomes empty. Example: two spaces, x,
			// newline gives x.
			int spaceIndex = 0;
			int spaceLastIndex = msg.length() - 1;
			while (spaceIndex <= spaceLastIndex)
			{
				char ch = msg.charAt(spaceIndex);
				if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')
				{
					spaceIndex++;
					continue;
				}
				break;
			}

			while (spaceIndex <= spaceLastIndex)
			{
				char ch = msg.charAt(spaceLastIndex);
				if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')
				{
					spaceLastIndex--;
					continue;
				}
				break;
			}

			if (spaceIndex > spaceLastIndex)
				msg = "";
			else
				msg = msg.substring(spaceIndex, spaceLastIndex + 1);
		}
		return msg;
	}

	public static int getErrorCodeOf(Throwable t)
	{
		return errorCodeOf(t);
	}

	private static int errorCodeOf(Throwable t)
	{
		if (t instanceof SqlException)
		{
			SqlException cnnEx = (SqlException) t;
			return cnnEx.getErrorCode();
		}
		else
		{
			return 700;
		}
	}

	private static String messageOf(Throwable t)
	{
		if (t instanceof SqlException)
		{
			SqlException cnnEx = (SqlException) t;
			return cnnEx.getMessage();
		}
		else
		{
			return "System error: " + SqlException.getMessageText(t);
		}
	}

	public SqlException(Throwable ex, int errorCode, String message)
	{
		super(message, ex);
		this.errorCode = errorCode;
	}

	public SqlException(int errorCode, String message)
	{
		this(null, errorCode, message);
	}

	/**
	 * A plain message gets code 0.
	 */
	public SqlException(String message)
	{
		this(0, message);
	}

	public SqlException(Throwable ex, String message)
	{
		this(ex, errorCodeOf(ex), message);
	}

	public SqlException(Throwable ex)
	{
		this(ex, messageOf(ex));
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
