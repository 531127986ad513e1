package WelveVex;

/**
 * Puts the paths the JSON functions take into a form JsonReader resolves from the root.
 */
class JsonPathUtil {

	/**
	 * An XPath ("/json/...") or a JSONPath from the root ("$...") is kept as it is; any other path
	 * is taken from the root, so "items[0].id" becomes "$.items[0].id" and an empty path "$".
	 */
	public static String normalize(String path) {
		if (path == null) {
			return "$";
		}
		path = path.trim();
		if (path.length() == 0) {
			return "$";
		}
		if (path.startsWith("/") || path.startsWith("$")) {
			return path;
		}
		return path.startsWith("[") ? "$" + path : "$." + path;
	}
}
