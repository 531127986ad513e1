/*
 * Resolves per-user data and program-files folders and rewrites paths that begin with a %APPDATA%
 * or %PROGRAMFILES% token into real folder paths. The token-to-folder table is shared static
 * state, built once under LOCK on the first non-empty resolvePath call and reused for the life of
 * the process.
 */
package WelveVex;

import java.io.File;
import java.util.ArrayList;

public class AppDataPaths {
    /**
     * Guards the one-time creation of roots, so concurrent first calls build the table only once.
     */
    private static Object LOCK = new Object();
    /**
     * Token-to-folder pairs, checked in insertion order; null until the first resolvePath call
     * with a non-empty input.
     */
    private static ArrayList<StringPair2> roots = null;

    public static String getDataDir() {
        String result;
        // Windows reads the AppData environment variable, Unix uses ~/.config, and every other
        // case, including a null platform, uses ~/Library/Application Support.
        String platform = StringUtil2.getPlatform();
        if (platform != null) {
            if (platform.equals("Windows")) {
                result = getEnvOrDefault("AppData", null);
            }
            else if (platform.equals("Mac")) {
                result = StringUtil2.getProperty("user.home", "") + "/Library/Application Support";
            }
            else if (platform.equals("Unix")) {
                result = StringUtil2.getProperty("user.home", "") + "/.config";
            }
            else {
                result = StringUtil2.getProperty("user.home", "") + "/Library/Application Support";
            }
        }
        else {
            result = StringUtil2.getProperty("user.home", "") + "/Library/Application Support";
        }
        return result;
    }

    /**
     * Empty input is returned unchanged before the table is built.
     */
    public static String resolvePath(String input) {
        if (StringUtil2.isEmpty(input)) return input;

        synchronized (LOCK) {
            if (roots == null) {
                roots = new ArrayList<StringPair2>();
                roots.add(new StringPair2("%APPDATA%", getDataDir()));
                roots.add(new StringPair2("%PROGRAMFILES%", getProgramFilesDir()));
            }
        }

        input = StringUtil2.normalize(input);
        // Upper-casing is used only for matching, so the token matches in any case while the
        // remainder keeps its original case from input.
        String path = input.toUpperCase();
        for (StringPair2 mapping : roots) {
            // Example: "%appdata%/app/x.cfg" matches, the remainder "/app/x.cfg" loses its leading
            // slash, and with a prefix of "/home/u/.config/" the result is "/home/u/.config" +
            // File.separator + "app/x.cfg".
            if (path.startsWith(mapping.key)) {
                path = input.substring(mapping.key.length());
                if (path.length() > 0) {
                    char currentChar = path.charAt(0);
                    if (currentChar == '/' || currentChar == '\\') {
                        path = path.substring(1);
                    } else {
                        // A token followed by anything but a slash, such as "%APPDATA%X", is not
                        // treated as the token, and the input comes back unchanged.
                        return input;
                    }
                }
                String prefix = mapping.value;
                // When the folder lookup gave an empty prefix, only the remainder after the token
                // is returned.
                if (StringUtil2.isEmpty(prefix)) return path;
                return stripTrailingSlash(prefix) + File.separator + path;
            }
        }
        return input;
    }

    private static String getProgramFilesDir() {
        return getEnvOrDefault("PROGRAMFILES", null);
    }

    private static String stripTrailingSlash(String path) {
        if (path.endsWith("/") || path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static String getEnvOrDefault(String key, String defaultValue) {
        try {
            return System.getenv(key);
        }
        catch (Exception ex) {
            return defaultValue;
        }
    }
}
