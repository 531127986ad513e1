package WelveVex;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Registers and loads all available of the RSSBus plugins.
 */
class PluginRegistry {

    /**
     * Keys for looking up directory paths.
     */
    public final static String BIN_DIR_KEY = "bin_dir";
    public final static String ROOT_DIR_KEY = "root_dir";

    /**
     * Session attribute names. Each one holds one of the five plugin tables, which are shared for
     * the whole session.
     */
    public static final String OPERATIONS_KEY = "RSSBUS_OPERATIONS";
    public static final String FORMATTERS_KEY = "RSSBUS_FORMATTERS";
    public static final String ITEM_FORMATTERS_KEY = "RSSBUS_ITEM_FORMATTERS";
    public static final String FEED_FORMATTERS_KEY = "RSSBUS_FEED_FORMATTERS";
    public static final String CONNECTORS_KEY = "RSSBUS_CONNECTORS";

    private Hashtable operations = new Hashtable();
    private Hashtable formatters = new Hashtable();
    private Hashtable itemFormatters = new Hashtable();
    private Hashtable feedFormatters = new Hashtable();
    private Hashtable connectors = new Hashtable();

    public PluginRegistry() {
    }

    /**
     * Loads plugins, if no plugins were already loaded, else, returns the already
     * loaded plugins.
     * The same as call to loadPlugins(context, false);
     *
     * @param context Current context to be used for loading plugins.
     */
    public void loadPlugins(ScriptExecutionContext context) {
        loadPlugins(context, false);
    }

    /**
     * Finds and loads all installed RSSBus plugins.
     *
     * @param context                  Current context.
     * @param forceLookForPlugins=true Force looking for plugins not only in already loaded plugins map but
     *                                 near the class by calling #scanPackage.
     */
    public void loadPlugins(ScriptExecutionContext context, boolean forceLookForPlugins) {
        // Once a session holds plugin tables, they are reused and nothing is scanned again.
        SessionContext2 session = SessionContextHolder.get();
        if (null != session) {

            // if session is already have loaded plugins...
            if (null != session.getAttribute(OPERATIONS_KEY)) {
                // ...reuse the plugins stored in the session
                operations = (Hashtable) session.getAttribute(OPERATIONS_KEY);
                formatters = (Hashtable) session.getAttribute(FORMATTERS_KEY);
                itemFormatters = (Hashtable) session.getAttribute(ITEM_FORMATTERS_KEY);
                feedFormatters = (Hashtable) session.getAttribute(FEED_FORMATTERS_KEY);
                connectors = (Hashtable) session.getAttribute(CONNECTORS_KEY);
            } else {
                // Get the WEB-INF dir
                String dir = StringUtils2.resolvePath(context.getOptions().socketFactory, "WEB-INF");

                // Try to scan all jars in the lib
                if (forceLookForPlugins) {
                    // Jars and classes are scanned only when forced, and only scanned tables are
                    // saved to the session, so a later forced load still scans.
                    scanPackage(StringUtils2.resolvePath(dir, "lib"), "");

                    // Do same for classes
                    scanPackage(StringUtils2.resolvePath(dir, "classes"), "");

                    // Save plugins
                    session.setAttribute(OPERATIONS_KEY, operations);
                    session.setAttribute(FORMATTERS_KEY, formatters);
                    session.setAttribute(ITEM_FORMATTERS_KEY, itemFormatters);
                    session.setAttribute(FEED_FORMATTERS_KEY, feedFormatters);
                    session.setAttribute(CONNECTORS_KEY, connectors);
                }
            }
        } else {
            // Without a session, look next to this class and in the context's directory.
            if (forceLookForPlugins) {
                // Without a session, the folder next to this class's code source and the context
                // stack directory are scanned. The results are not cached anywhere.
                File f = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getFile());
                scanPackage(f.getParent(), "");
                scanPackage(context.getOptions().contextStack, "");
            }
        }
    }

    public static String getLibPath(ScriptExecutionContext context, String fileName) {
        File file = new File(StringUtils2.resolvePath(StringUtils2.resolvePath(context.getOptions().socketFactory, "WEB-INF"), "lib"), fileName);
        return file.getAbsolutePath();
    }

    /**
     * Keys are stored in lower case, so callers must pass the key in lower case to find an entry.
     */
    public synchronized ObjectKind getOperation(String key) {
        return (ObjectKind) operations.get(key);
    }

    public synchronized ObjectKind getFormatter(String key) {
        return (ObjectKind) formatters.get(key);
    }

    public synchronized ObjectKind getItemFormatter(String key) {
        return (ObjectKind) itemFormatters.get(key);
    }

    public synchronized ObjectKind getFeedFormatter(String key) {
        return (ObjectKind) feedFormatters.get(key);
    }

    public synchronized NamedFile getConnector(String key) {
        return (NamedFile) connectors.get(key);
    }

    /**
     * Each plugin is stored under both its class name and its key. The arrays can therefore list
     * the same object twice.
     */
    public ObjectKind[] getOperations() {
        return toArray(operations);
    }

    public ObjectKind[] getFormatters() {
        return toArray(formatters);
    }

    public ObjectKind[] getItemFormatters() {
        return toArray(itemFormatters);
    }

    public ObjectKind[] getFeedFormatters() {
        return toArray(feedFormatters);
    }

    public synchronized NamedFile[] getConnectors() {
        NamedFile[] result = new NamedFile[connectors.size()];
        Enumeration e = connectors.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            result[i] = (NamedFile) e.nextElement();
            i++;
        }
        return result;
    }

    /**
     * Scans the specified entry for .jar files and examines each for
     * classes that are plugins.
     *
     * @param path    Parent path to be examined.
     * @param rootDir Package prefix for classes found in the directory.
     */
    public void scanPackage(String path, String rootDir) {
        scanDirectory(new File(path), rootDir);
    }

    /**
     * Scans a directory.
     *
     * @param p                Directory to be scanned.
     * @param parentDirectory  fully qualified path to be added to class inside the scanned folder when loaded.
     */
    public void scanDirectory(File p, String parentDirectory) {
        // listFiles returns null for a missing path or a file that is not a directory. Scanning
        // then stops quietly.
        File[] list = p.listFiles();

        if (null == list) return;
        for (int i = 0; i < list.length; i++) {
            // Subfolders add to the dotted package name. A directory is also tested as a file
            // below, but its name rarely ends in .jar or .class.
            if (list[i].isDirectory()) {
                String subPkg;
                if (parentDirectory.length() > 0)
                    subPkg = parentDirectory + "." + list[i].getName();
                else
                    subPkg = list[i].getName();
                scanDirectory(list[i], subPkg);
            }
            {
                String fName = list[i].getName().toLowerCase();
                // Only jars whose name starts with rssbus are opened, which keeps unrelated
                // libraries from being loaded.
                if (fName.endsWith(".jar") && fName.startsWith("rssbus")) {
                    scanJar(list[i]);
                } else if (fName.endsWith(".class")) {
                    // The package prefix always gets a leading dot, so an empty prefix gives
                    // ".Name". That name fails to load and is skipped.
                    String fullName = parentDirectory + "." + list[i].getName().substring(0, list[i].getName().length() - 6); //skip .class extension
                    loadClass(fullName, "");
                }
            }
        }
    }

    /**
     * Scans a jar for plugin classes and registers a connector for the package of each operation found.
     *
     * @param p file.
     */
    public void scanJar(File p) {
        JarFile jf;
        Enumeration e;
        ZipEntry entry;
        String name;
        Class pluginClass;
        String className;

        try {

            // The jar file is never closed here.
            jf = new JarFile(p.getAbsolutePath());
            int count = 0;

            // Iterate through the files in the jar....
            for (e = jf.entries(); e.hasMoreElements();) {
                entry = (ZipEntry) e.nextElement();

                // Change the file name to a class name
                name = entry.getName().replace('/', '.');
                if (name.endsWith(".class")) {
                    className = name.substring(0, name.length() - ".class".length());

                    // See if the class implements any of our interface
                    pluginClass = loadClass(className, p.getName());
                    // A connector is registered per package, and only for packages holding an
                    // operation. The first jar found keeps the package.
                    if (pluginClass == Visitable2.class) {
                        String pkg = NamedFile.getPackageName(className);

                        if (!connectors.containsKey(pkg)) {
                            registerConnector(pkg, p);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            /* nop */
        }
    }

    /**
     * Loads a class, attempt hierarchical plugin detection to see if a class is a valid plugin.
     *
     * @param className  Fully qualified class name.
     * @param rootDir Selected root path
     * @return The plugin type the class was registered as, or null.
     */
    public Class loadClass(String className, String rootDir) {
        Class result;
        Class c;
        try {
            // Class.forName runs static initializers, so scanning can run plugin code. Every
            // error, linkage errors included, gives null.
            c = Class.forName(className);

            if (c.isInterface()) {
                return null;
            }

            result = registerClass(c, rootDir);
        } catch (Throwable ex) {
            result = null;
        }
        return result;
    }

    /**
     * Attempt hierarchical plugin detection to see if a class
     * is a valid plugin.
     *
     * @param c       Class to be examined.
     * @param rootDir Parent folder.
     * @return Detected plugin class.
     */
    public Class registerClass(Class c, String rootDir) {
        Class result = null;
        Class virtualOperation = Visitable2.class;
        Class textFormatter = ConfigResolver.class;
        Class recordFormatter = TableFormatterPlugin.class;
        Class valueFormatter = StringSource.class;

        // Check to see if the class implements any of our interfaces
        // If it does, then register it

        if (virtualOperation.isAssignableFrom(c)) {
            registerOperation(c, rootDir);
            result = virtualOperation;
        } else if (textFormatter.isAssignableFrom(c)) {
            registerFormatter(c, rootDir);
            result = textFormatter;
        } else if (recordFormatter.isAssignableFrom(c)) {
            registerItemFormatter(c, rootDir);
            result = recordFormatter;
        } else if (valueFormatter.isAssignableFrom(c)) {
            registerFeedFormatter(c, rootDir);
            result = valueFormatter;
        }
        return result;
    }

    /**
     * Registers an operation.
     *
     * @param c Operation to be registered.
     * @param rootDir parent directory with plugin.
     */
    private synchronized void registerOperation(Class c, String rootDir) {
        // The last number sets the plugin kind, from 1 to 4, one for each table.
        ObjectKind op = new ObjectKind(c, rootDir, 1);
        operations.put(op.getClassName().toLowerCase(), op);
        operations.put(op.getKey().toLowerCase(), op);
    }

    private synchronized void registerFormatter(Class c, String options2) {
        ObjectKind formatter = new ObjectKind(c, options2, 2);
        formatters.put(formatter.getClassName().toLowerCase(), formatter);
        formatters.put(formatter.getKey().toLowerCase(), formatter);
    }

    private synchronized void registerItemFormatter(Class c, String rootDir) {
        ObjectKind formatter = new ObjectKind(c, rootDir, 3);
        itemFormatters.put(formatter.getClassName().toLowerCase(), formatter);
        itemFormatters.put(formatter.getKey().toLowerCase(), formatter);
    }

    private synchronized void registerFeedFormatter(Class c, String rootDir) {
        ObjectKind formatter = new ObjectKind(c, rootDir, 4);
        feedFormatters.put(formatter.getClassName().toLowerCase(), formatter);
        feedFormatters.put(formatter.getKey().toLowerCase(), formatter);
    }

    private synchronized void registerConnector(String name, File jarFile) {
        NamedFile connector = new NamedFile(name, jarFile);
        // A connector with the same name replaces the one before it. scanJar avoids this by
        // checking containsKey first.
        connectors.put(connector.getName(), connector);
    }

    private synchronized ObjectKind[] toArray(Hashtable h) {
        ObjectKind[] result = new ObjectKind[h.size()];
        Enumeration e = h.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            result[i] = (ObjectKind) e.nextElement();
            i++;
        }
        return result;
    }
}
