/*
 * Caches one class loader per normalized class path string and adds that path's URL to it.
 * getLoader derives the cache key, and on first use builds a loader through createLoader with the
 * thread's context loader as parent. Later calls with an equal key reuse the cached loader. Map
 * access stays synchronized.
 */
package WelveVex;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class KeyClassLoader extends URLClassLoader {
  /**
   * Maps normalized path keys to loaders; getLoader synchronizes on this map for lookup and
   * insert.
   */
  private static Hashtable loaders = new Hashtable();

  public KeyClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  public static KeyClassLoader getLoader(String classPath) throws Exception {
    String key = StringUtil2.toKey(StringUtil2.normalize(classPath));

    KeyClassLoader loader;
    synchronized (loaders) {
      URL url = (new File(classPath)).toURL();

      if (loaders.containsKey(key)) {
        loader = (KeyClassLoader)loaders.get(key);
      } else {
        loader = KeyClassLoader.createLoader(new URL[]{url}, Thread.currentThread().getContextClassLoader());
        loaders.put(key, loader);
      }

      // Runs for cached loaders too; the addURL override skips a URL the loader already lists.
      loader.addURL(url);
    }
    return loader;
  }

  @Override
  public void addURL(URL url) {
    List urls = Arrays.asList(getURLs());
    if (!urls.contains(url)) {
      super.addURL(url);
    }
  }

  /**
   * Builds the loader inside AccessController.doPrivileged, so construction runs with this code's
   * own permissions.
   */
  public static KeyClassLoader createLoader(final URL[] urls, final ClassLoader loader) {
    return (KeyClassLoader)
        AccessController.doPrivileged(new PrivilegedAction() {
          public KeyClassLoader newLoader() {
            return new ChildFirstClassLoader(urls, loader);
          }
          @Override
          public Object run() {
            return newLoader();
          }
        });
  }

}
