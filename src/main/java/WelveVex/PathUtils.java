/*
 * Path helpers: one reads the JVM temp directory, and the other joins two path strings using the
 * platform separator.
 */
package WelveVex;

import java.io.File;

class PathUtils {

	public static String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * A null or empty side returns the other unchanged, and a path2 starting with a slash or
	 * backslash is returned as is. Otherwise both sides are normalized to "/", joined with a
	 * single "/", and every "/" becomes File.separator.
	 */
	public static String joinPath(String path1, String path2) {
		if (path1 == null || path1.length() == 0)
			return path2;
		if (path2 == null || path2.length() == 0)
			return path1;
		if (path2.startsWith("\\") || path2.startsWith("/"))
			return path2;
		path1 = path1.replaceAll("\\\\", "/");
		path2 = path2.replaceAll("\\\\", "/");
		if (!path1.endsWith("/"))
			path1 = path1 + "/";
		String result = path1 + path2;
		String sep = File.separator;
		// The backslash separator has to be doubled because replaceAll treats a backslash in its
		// replacement as an escape. On Windows, joining "a\b" and "c" gives "a/b/c" and then
		// "a\b\c".
		sep = sep.replaceAll("\\\\", "\\\\\\\\");
		result = result.replaceAll("/", sep);
		return result;
	}

}
