/*
 * Maps string keys to ClassLoader instances in one process-wide registry. The first lookup of an
 * unknown key creates a JarClassLoader, whose parent is this class's loader, and caches it, so
 * later lookups return that same loader. The static register and lookup calls go to the single
 * instance.
 */
package WelveVex;

import java.io.IOException;
import java.util.Hashtable;

class ClassLoaderRegistry {
    private static final ClassLoaderRegistry instance = new ClassLoaderRegistry();

    public static ClassLoaderRegistry getInstance() {
        return instance;
    }

    public static void register(String c, ClassLoader cl) {
        getInstance().put(c, cl);
    }

    public static ClassLoader lookup(String c) throws IOException {
        return getInstance().loadClassLoader(c);
    }

    private Hashtable loaders = new Hashtable();
    private Object lock = new Object();

    private ClassLoaderRegistry() {
    }

    public void put(String c, ClassLoader cl) {
        synchronized (lock) {
            loaders.put(c, cl);
        }
    }

    public ClassLoader loadClassLoader(String c) throws IOException {
        synchronized (lock) {
            ClassLoader r = (ClassLoader) loaders.get(c);
            // Get, create and put all run inside one synchronized block, so two threads looking up
            // the same new key share one loader.
            if (r == null) {
                r = new JarClassLoader(c, this.getClass().getClassLoader());
                put(c, r);
            }

            return r;
        }
    }
}
