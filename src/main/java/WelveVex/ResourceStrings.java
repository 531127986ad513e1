package WelveVex;

/**
 * Messages of the command line parser.
 */
public class ResourceStrings {

	public static final String unknownOption = "Unrecognized option: {0}";

	public static final String missingValue = "Missing argument for option: {0}";
}
