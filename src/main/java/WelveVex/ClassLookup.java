/*
 * Resolves procedure names to the classes that implement them, through one shared ClassResolver2
 * instance handed out by getInstance. On the first loadClass call a built-in table of
 * RSSBUS.COREOPS procedure names is filled. Each lookup then checks the procedure classes
 * registered on ConnectionFactory, then that table, then ClassFinder. resolveObject always returns
 * null, so only class resolution is served.
 */
package WelveVex;

import java.util.Hashtable;

class ClassLookup implements ClassResolver2 {
    private static ClassResolver2 s_clsldr;
    private static Hashtable<String, Class> classMap;

    private ClassLookup() {
    }

    /**
     * Lazily creates the single instance; loadClass locks on the instance created here while it
     * fills the table.
     */
    public static ClassResolver2 getInstance() {
        if (s_clsldr == null) {
            s_clsldr = new ClassLookup();
        }
        return s_clsldr;
    }

    @Override
    public Class loadClass(String procname) throws DatabaseException {
        // lazily initialize the class map
        if (classMap == null) {
            synchronized (s_clsldr) {
                // The second check inside the lock keeps two threads from both filling the table.
                if (classMap == null) {
                    classMap = new Hashtable<>();
                    classMap.put("RSSBUS.COREOPS.PSEUDOTABLESELECT", RuleVisitorAdapter.class);
                    classMap.put("RSSBUS.COREOPS.PSEUDOTABLEINSERT", DelegatingVisitor2.class);
                    classMap.put("RSSBUS.COREOPS.PSEUDOTABLEUPDATE", NodeDelegate.class);
                    classMap.put("RSSBUS.COREOPS.PSEUDOTABLEDELETE", RowCallbackAdapter.class);
                    classMap.put("RSSBUS.COREOPS.EXECOPERATION", QueryHandler.class);
                    classMap.put("RSSBUS.COREOPS.INSTALLLICENSE", LicenseRequestHandler.class);
                    classMap.put("RSSBUS.COREOPS.CLEARMETADATACACHE", CacheTableCleaner.class);
                    classMap.put("RSSBUS.COREOPS.LISTINDEXES", IndexStatisticsReader.class);
                }
            }
        }
        String proc = procname;
        Class r = null;
        // A name without the RSSBUS. prefix is first tried with it, e.g. "COREOPS.LISTINDEXES" is
        // looked up as "RSSBUS.COREOPS.LISTINDEXES" and yields IndexStatisticsReader.
        if (!StringUtil2.startsWith(proc, "RSSBUS.", true)) {
            r = ClassLookup.lookupClass("RSSBUS." + proc);
        }
        // The name as given is tried when the prefixed form found nothing, or straight away when
        // it already carries the prefix.
        if (r == null) {
            r = ClassLookup.lookupClass(proc);
        }
        return r;
    }

    /**
      *  Looks the given name up in the registered procedure classes, then in the built-in class map.
      */
    private static Class lookupClass(String className) {
        // Registered procedure classes take precedence, so an entry there with the same name
        // overrides the built-in map.
        if (ConnectionFactory.procedureClasses.containsKey(className)) {
            return ConnectionFactory.procedureClasses.get(className);
        } else if (classMap.containsKey(className)) {
            return classMap.get(className);
        } else {
            return ClassFinder.findClass(className);
        }
    }

    @Override
    public Object resolveObject(String proc) throws DatabaseException {
        return null;
    }

}
