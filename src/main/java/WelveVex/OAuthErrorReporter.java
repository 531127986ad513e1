package WelveVex;

/**
 * Turns a failed OAuth request into the error the caller sees, with the error fields that the
 * response body held.
 */
public class OAuthErrorReporter
{
	/**
	 * Always throws. Without error fields the reason is thrown as it is; otherwise a
	 * DatabaseException with the reason's code, whose message is the reason's followed by the error
	 * code, description and URI that are not empty, and whose cause is the reason.
	 */
	public static void report(DatabaseException reason, String error, String description, String uri)
		throws DatabaseException
	{
		StringBuilder details = new StringBuilder();
		append(details, "error", error);
		append(details, "description", description);
		append(details, "uri", uri);
		if (details.length() == 0)
		{
			throw reason;
		}
		String message = StringUtil2.isEmpty(reason.getMessage()) ? details.toString() : reason.getMessage() + " (" + details + ")";
		throw new DatabaseException(reason.getSqlState(), message, reason);
	}

	private static void append(StringBuilder details, String label, String value)
	{
		if (StringUtil2.isEmpty(value))
		{
			return;
		}
		if (details.length() > 0)
		{
			details.append("; ");
		}
		details.append(label).append(": ").append(value);
	}
}
