package WelveVex;

/**
 * The value form of a command line argument: trimmed, without the double quotes around it.
 */
public class ArgumentText {

	public static String normalize(String argument) {
		if (argument == null) {
			return null;
		}
		String value = argument.trim();
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return value;
	}
}
