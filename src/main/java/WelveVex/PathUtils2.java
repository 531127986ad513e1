/*
 * Static path helpers: the JVM temporary directory, read from the java.io.tmpdir system property,
 * and parent/child joining.
 */
package WelveVex;

class PathUtils2 {

    public static String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * Delegates to PlatformUtils.joinPath.
     */
    public static String resolvePath(String parent, String path) {
        return PlatformUtils.joinPath(parent, path);
    }

}
