package WelveVex;

import java.io.File;
import java.io.IOException;

/**
 * Finds the classes of extensions, operations and compiled scripts: first among the classes the
 * driver is loaded with, then in the jars of the library directory (the connection URL). A
 * library imported by a script is a jar named by its path, relative paths resolving against the
 * library directory.
 */
class LibraryTypeLocator implements TypeLocator
{
    private String libraryPath;
    private TraceLogger config;

    /**
     * A null library path leaves only the driver's own classes.
     */
    public LibraryTypeLocator(String libraryPath, TraceLogger config) {
        this.libraryPath = libraryPath;
        this.config = config;
    }

    /**
     * Returns null when the jar does not exist, so the import reports the library as not found.
     */
    @Override
    public TypeLocator resolveChild(String name) throws DatabaseException {
        if (StringUtils2.isNullOrEmpty(name)) {
            return null;
        }
        File file = new File(name);
        if (!file.isAbsolute() && libraryPath != null) {
            file = new File(libraryPath, name);
        }
        try {
            return new JarModuleLoader(file.getPath(), config);
        }
        catch (IOException ex) {
            return null;
        }
    }

    @Override
    public MethodLookup findClass(String classname, int flags) throws DatabaseException {
        try {
            MethodLookup method = new MethodLookup();
            method.targetClass = Class.forName(classname, true, LibraryTypeLocator.class.getClassLoader());
            return method;
        }
        catch (ClassNotFoundException | NoClassDefFoundError ex) {
        }
        if (libraryPath == null) {
            return null;
        }
        File[] jars = new File(libraryPath).listFiles();
        if (jars == null) {
            return null;
        }
        for (int i = 0; i < jars.length; i++) {
            if (jars[i].isFile() && jars[i].getName().toLowerCase().endsWith(".jar")) {
                TypeLocator library = resolveChild(jars[i].getPath());
                MethodLookup method = (library == null) ? null : library.findClass(classname, flags);
                if (method != null) {
                    return method;
                }
            }
        }
        return null;
    }
}
