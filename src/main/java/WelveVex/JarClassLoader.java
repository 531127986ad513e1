/*
 * Loads classes from a single jar child-first: at construction it records the name of each file
 * entry in the jar, and loadClass defines any class whose .class entry is in that record itself,
 * while every other name goes through the usual parent-first lookup.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class JarClassLoader extends URLClassLoader
{
    /**
     * Names of the jar's non-directory entries, filled once by indexJar and only read afterwards.
     */
    private Set A2Z;

    public JarClassLoader(String filepath, ClassLoader parent) throws IOException
    {
        super(new URL[] { new File(filepath).toURL() }, parent);
        // Must run in the constructor, because loadClass reads A2Z with no null check.
        indexJar(filepath);
    }

    private void indexJar(String filepath) throws IOException
    {
        A2Z = Collections.synchronizedSet(new HashSet());
        JarFile jar = new JarFile(filepath);
        try
        {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements())
            {
                JarEntry entry = entries.nextElement();
                if (!entry.isDirectory())
                {
                    A2Z.add(entry.getName());
                }
            }
        }
        finally
        {
            jar.close();
        }
    }

    private String toEntryPath(String name)
    {
        // Maps a binary class name to its jar entry, e.g. a.b.C$D becomes a/b/C$D.class.
        return name.replace('.', '/') + ".class";
    }

    @Override
    public Class loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        // Names missing from the jar keep normal delegation; names found in it are defined here
        // without asking the parent first, so the jar's copy wins.
        if (!A2Z.contains(toEntryPath(name)))
        {
            return super.loadClass(name, resolve);
        }
        else
        {
            // A class this loader has already defined is reused, since defining the same name
            // twice throws LinkageError.
            Class clazz = findLoadedClass(name);
            if (clazz != null)
            {
                if (resolve)
                {
                    resolveClass(clazz);
                }
                return clazz;
            }
            else
            {
                clazz = findClass(name);
                if (clazz != null)
                {
                    if (resolve)
                    {
                        resolveClass(clazz);
                    }
                    return clazz;
                }
                else
                {
                    return null;
                }
            }
        }
    }
}
