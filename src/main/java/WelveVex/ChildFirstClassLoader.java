/*
 * Loads classes from its own URLs before asking the parent, reversing the usual delegation. The
 * parent is consulted only when this loader cannot find the class itself.
 */
package WelveVex;

import java.net.URL;

final class ChildFirstClassLoader extends KeyClassLoader {
  ChildFirstClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  @Override
  public final Class<?> loadClass(String name, boolean resolve) 
    throws ClassNotFoundException {
    Class c = null;
    // When a security manager is installed, package access is checked before any lookup.
    SecurityManager sm = System.getSecurityManager();
    if (sm != null) {
      int i = name.lastIndexOf('.');
      if (i != -1) {
        sm.checkPackageAccess(name.substring(0, i));
      }
    }
    // The per-name lock keeps two threads from defining the same class twice.
    synchronized (getClassLoadingLock(name)) {
      // First, check if the class has already been loaded
      c = findLoadedClass(name);
      if (c == null) {
        try {
          c = findClass(name);
        } catch (ClassNotFoundException cnfe) {
          // ignore
        }
      }
      // Reached when findClass threw ClassNotFoundException. super.loadClass then does the
      // standard parent-first lookup, and its exception propagates if no loader has the class.
      if (c == null) {
        c = super.loadClass(name, resolve);
      }
    }
    return c;
  }
}
