/*
 * Holds a display name with a file's absolute path, captured once at construction, plus a helper
 * that derives a dotted package prefix.
 */
package WelveVex;

import java.io.File;

class NamedFile {
    private String name;
    private String absolutePath;

    public NamedFile(String name, File file) {
        this.name = name;
        absolutePath = file.getAbsolutePath();
    }

    public String getName() {
        return name;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    /**
     * Takes everything before the last dot: "a.b.Widget" gives "a.b", and a name with no dot gives
     * "anonymous".
     */
    public static String getPackageName(String name) {
        String result = "";

        int pos = name.lastIndexOf('.');
        if (pos != -1) {
            result = name.substring(0, pos);
        } else {
            result = "anonymous";
        }

        return result;
    }
}
