/*
 * Shared field-name strings: type, message and timestamp.
 */
package WelveVex;

class ErrorFieldNames
{
	public static String TYPE = "type";

	public static String MESSAGE = "message";

	public static String TIMESTAMP = "timestamp";
}
