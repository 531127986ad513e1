package WelveVex;

/**
 * The name form of a command line option: the token without its leading dashes ("-" or "--").
 */
public class NameNormalizer {

	public static String normalize(String option) {
		if (option == null) {
			return null;
		}
		String name = option.trim();
		int i = 0;
		while (i < name.length() && name.charAt(i) == '-') {
			i++;
		}
		return name.substring(i);
	}
}
