/*
 * Resolves record IDs against imported libraries before falling back to a parent writer. setEntry
 * finds each library through the loader and keeps it once in a distinct list. It also keeps an
 * alias/name entry for it when a name is given. getRecord tries three sources in order: entries
 * whose alias equals the text before the key's first dot, then every library with the whole key,
 * then the parent. The first non-null record wins.
 */
package WelveVex;

import java.util.Vector;

class ImportResolver
    implements RecordWriter2 {

    /**
     * Each library appears once, in order of first registration, and resolveFromLibraries searches
     * them in that order.
     */
    private Vector libraries;
    private TypeLocator loader;
    private RecordWriter2 parent;

    class ImportEntry {

        public TypeLocator library;
        public String name;
        public String alias;

        public ImportEntry(String alias, String name, TypeLocator library) {
            this.alias = alias;
            this.name = name;
            this.library = library;
        }
    }

    /**
     * Normalized import entries.
     */
    private Vector imports = new Vector();

    public ImportResolver(RecordWriter2 parent, TypeLocator loader) {
        this.libraries = new Vector();
        this.parent = parent;
        this.loader = loader;
    }

    /**
     * Registers an imported library.
     */
    @Override
    public void setEntry(String sourcePath, String name, String alias)
        throws DatabaseException {

        // A path the loader cannot resolve stops registration with a DatabaseException, so nothing
        // is added.
        TypeLocator library = loader.resolveChild(sourcePath);
        if (library == null)
            throw new DatabaseException("rsb:import", "Could not find the library '" + sourcePath + "'.");

        // Keep a distinct list of referenced libraries.
        if (!libraries.contains(library))
            libraries.add(library);

        // Store a normalized reference into the library
        if (alias == null)
            alias = "";
        // With a null or empty name only the library is kept, so it can be reached by whole-key
        // lookups but never through its alias.
        if (!StringUtils2.isNullOrEmpty(name))
            imports.add(new ImportEntry(alias, name, library));
    }

    /**
     * Passes the key unsplit to each library in registration order and returns the first non-null
     * match, or null when none matches.
     */
    private MethodLookup resolveFromLibraries(String recordId, int methodType)
        throws DatabaseException {
        for (int i = 0; i < libraries.size(); ++i) {
            MethodLookup record = ((TypeLocator)libraries.get(i)).findClass(recordId, methodType);
            if (record != null)
                return record;
        }
        return null;
    }

    /**
     * Gets a record given its record ID.
     */
    @Override
    public MethodLookup getRecord(String k, int i)
        throws DatabaseException {

        MethodLookup record = null;
        String ns = "";
        String method = k;

        // Only the first dot splits: "a.b.C" gives ns "a" and method "b.C". A key with no dot or
        // starting with a dot (p = 0) keeps ns "" and the whole key as method, so it matches
        // entries stored with a null or empty alias.
        int p = k.indexOf('.');
        if (p > 0) {
            ns = k.substring(0, p);
            method = k.substring(p + 1);
        }

        if (ns != null)
            record = resolveQualified(ns, method, i);
        if (record == null)
            record = resolveFromLibraries(k, i);
        if (record == null)
            record = parent.getRecord(k, i);
        return record;
    }

    /**
     * Resolves the given name within the imports registered under the given alias.
     *
     * @return Returns the match, or null if unresolved.
     */
    private MethodLookup resolveQualified(String ns, String method, int methodType)
        throws DatabaseException {

        // Scans newest first, so a later import under the same alias wins; an entry named "pkg"
        // turns method "Foo" into the lookup "pkg.Foo".
        for (int idx = imports.size() - 1; idx >= 0; --idx) {
            ImportEntry entry = (ImportEntry)imports.get(idx);
            if (entry.alias.equals(ns)) {
                String typename = entry.name + "." + method;
                MethodLookup import_ = entry.library.findClass(typename, methodType);
                if (import_ != null)
                    return import_;
            }
        }
        return null;
    }
}
