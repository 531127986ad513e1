/*
 * Loads classes by name from a jar through a class loader obtained from ClassLoaderRegistry for
 * the jar's canonical path. It also reads descriptive attributes from a jar's main manifest. The
 * constructor checks that the file exists before the loader is looked up. findClass is the only
 * lookup that uses the loader, while resolveChild and getResult return null.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

class JarModuleLoader implements ResultProvider
{
    private TraceLogger config;
    private ClassLoader loader;
    
    public JarModuleLoader(final String fileName, final TraceLogger config) throws IOException {
        this.config = config;
        final File file = new File(fileName);
        if (!file.exists()) {
            throw new IOException("File does not exist.");
        }
        // The key is the canonical path, so relative and absolute spellings of one file give the
        // same key.
        this.loader = ClassLoaderRegistry.lookup(file.getCanonicalPath());
    }
    
    @Override
    public TypeLocator resolveChild(final String name) throws DatabaseException {
        return null;
    }
    
    @Override
    public MethodLookup findClass(final String qualifiedName, final int parameterCount) throws DatabaseException {
        final MethodLookup method = new MethodLookup();
        try {
            method.targetClass = this.loader.loadClass(qualifiedName);
            if (method.targetClass != null) {
                return method;
            }
            return null;
        }
        catch (ClassNotFoundException ex) {
            return null;
        }
    }
    
    @Override
    public JarModuleInfo getResult() throws DatabaseException {
        return null;
    }
    
    /**
     * Any IOException from opening the jar becomes "jar_not_found". A jar with no manifest gives
     * null.
     */
    public JarModuleInfo readJarManifest(final String path) throws DatabaseException {
        JarModuleInfo set = new JarModuleInfo();
        Manifest man = null;
        try (final JarFile jar = new JarFile(path)) {
            // jarName is filled in before the manifest check, but the object is discarded when no
            // manifest exists.
            set.jarName = jar.getName();
            man = jar.getManifest();
        }
        catch (IOException ex) {
            throw new DatabaseException("jar_not_found", "Unable to locate the module specified.");
        }
        // The Manifest was read into memory before the jar closed, so its attributes are still
        // readable here. Absent attributes come back as null, and modulePath is set only on this
        // path.
        if (man != null) {
            final Attributes attr = man.getMainAttributes();
            set.company = attr.getValue("Company");
            set.configuration = attr.getValue("Configuration");
            set.copyright = attr.getValue("Copyright");
            set.description = attr.getValue("Description");
            set.modulePath = path;
            set.keywords = attr.getValue("Keywords");
            set.product = attr.getValue("Product");
            set.title = attr.getValue("Specification-Title");
            set.url = attr.getValue("URL");
            set.version = attr.getValue("Implementation-Version");
            set.platforms = attr.getValue("Platforms");
            return set;
        }
        return null;
    }
}
