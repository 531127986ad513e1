/*
 * Merges two stores behind one KeyValueStore2: entries for InformationSchemaProvider2 groups, and
 * a nested LocalNameRegistry for all other groups and every item. listGroupNames puts the entries'
 * names before the local ones. getGroup asks the local store first, so a local group hides an
 * entry of the same name. Removing a group touches only the local store and the first entry's
 * DatabaseStoreRegistry sink, never entries itself. That sink hears only of groups added after the
 * first provider, so a provider must be added before the groups it should record.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Adds InformationSchemaProvider2 groups to its own list. Every other group goes to the local
 * registry, and the first provider's DatabaseStoreRegistry is told about it, except for placeholders.
 */
final class CompositeNameRegistry extends KeyValueStore2 {
    /**
     * Holds InformationSchemaProvider2 groups in insertion order; only index 0 matters for
     * notifying a sink.
     */
    private final ArrayList<HostedDatabase> entries = new ArrayList<>();
    /**
     * An inner-class instance bound to this registry; every item call and every non-provider group
     * call is forwarded to it.
     */
    private final KeyValueStore2 fallbackRegistry = new LocalNameRegistry();

    @Override
    public void addGroup(HostedDatabase database) {
        // Providers return early, so they are neither recorded in a sink nor stored in the local
        // registry.
        if (database instanceof InformationSchemaProvider2) {
            entries.add(database);
            return;
        }

        // Only the first entry is consulted; sinks of later entries are never told about added
        // groups.
        if (entries.size() > 0 && !(database instanceof UnlistedDatabase)) {
            HostedDatabase firstDatabase = entries.get(0);
            if (firstDatabase.getSink() instanceof DatabaseStoreRegistry) {
                ((DatabaseStoreRegistry) firstDatabase.getSink()).record(database.getName(), database.getSink());
            }
        }

        fallbackRegistry.addGroup(database);
    }

    @Override
    public String[] listGroupNames() {
        String[] localGroupNames = fallbackRegistry.listGroupNames();
        // Example: two entries and three local names give a five-slot array, with the entries at 0
        // and 1 and the local names at 2 to 4.
        String[] groupNames = new String[localGroupNames.length + entries.size()];

        for (int i = 0; i < entries.size(); i++) {
            groupNames[i] = entries.get(i).getName();
        }
        for (int i = entries.size(); i < groupNames.length; i++) {
            groupNames[i] = localGroupNames[i - entries.size()];
        }
        return groupNames;
    }

    @Override
    public void removeGroup(String name) {
        // The name is forwarded to the sink whether or not a local group has it, and even when it
        // names an entry.
        if (entries.size() > 0) {
            HostedDatabase entry = entries.get(0);
            if (entry.getSink() instanceof DatabaseStoreRegistry) {
                ((DatabaseStoreRegistry) entry.getSink()).forget(name);
            }
        }
        fallbackRegistry.removeGroup(name);
    }

    @Override
    public HostedDatabase getGroup(String name) {
        HostedDatabase group = fallbackRegistry.getGroup(name);
        if (group != null) {
            return group;
        }

        HostedDatabase entry;
        // Entries are matched case-insensitively, like the local store, and the first match wins.
        for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
            entry = (HostedDatabase) iter.next();
            if (StringUtil2.equalsIgnoreCase(entry.getName(), name)) {
                return entry;
            }
        }

        return null;
    }

    @Override
    public String[] listNames() throws Exception {
        return fallbackRegistry.listNames();
    }

    @Override
    public void addItem(NamedComponent descriptor) {
        fallbackRegistry.addItem(descriptor);
    }

    @Override
    public void removeItem(String name) {
        fallbackRegistry.removeItem(name);
    }

    @Override
    public NamedComponent getItem(String name) {
        return fallbackRegistry.getItem(name);
    }

    /**
     * All access goes through lock. Lookups and removals are case-insensitive and touch only the
     * first match.
     */
    class LocalNameRegistry extends KeyValueStore2 {

        private final Object lock = new Object();
        private final ArrayList<HostedDatabase> columns = new ArrayList<>();
        private final ArrayList<NamedComponent> descriptors = new ArrayList<>();

        @Override
        public void addGroup(HostedDatabase database) {
            synchronized (lock) {
                columns.add(database);
            }
        }

        @Override
        public String[] listGroupNames() {
            String[] colNames;

            synchronized (lock) {
                // The array is sized and filled inside the lock, so it reflects one consistent
                // state; it is returned after the lock is released.
                colNames = new String[columns.size()];
                for (int i = 0; i < colNames.length; i++) {
                    HostedDatabase col = columns.get(i);
                    colNames[i] = col.getName();
                }
            }

            return colNames;
        }

        @Override
        public void removeGroup(String name) {
            synchronized (lock) {
                for (int i = 0; i < columns.size(); i++) {
                    HostedDatabase col = columns.get(i);
                    if (StringUtil2.equalsIgnoreCase(name, col.getName())) {
                        columns.remove(col);
                        break;
                    }
                }
            }
        }

        @Override
        public HostedDatabase getGroup(String name) {
            synchronized (lock) {
                for (int i = 0; i < columns.size(); i++) {
                    HostedDatabase col = columns.get(i);
                    if (StringUtil2.equalsIgnoreCase(name, col.getName())) {
                        return col;
                    }
                }
            }

            // Null means no local group matched, which is what makes
            // CompositeNameRegistry.getGroup go on to search its entries.
            return null;
        }

        @Override
        public String[] listNames() throws Exception {
            String[] nameList;

            synchronized (lock) {
                nameList = new String[descriptors.size()];
                for (int i = 0; i < nameList.length; i++) {
                    NamedComponent desc = descriptors.get(i);
                    nameList[i] = desc.getName();
                }
            }

            return nameList;
        }

        @Override
        public void addItem(NamedComponent descriptor) {
            synchronized (lock) {
                descriptors.add(descriptor);
            }
        }

        @Override
        public void removeItem(String name) {
            NamedComponent desc = null;

            synchronized (lock) {
                for (int i = 0; i < descriptors.size(); i++) {
                    NamedComponent desc2 = descriptors.get(i);
                    if (StringUtil2.equalsIgnoreCase(name, desc2.getName())) {
                        descriptors.remove(desc2);
                        return;
                    }
                }
            }
        }

        @Override
        public NamedComponent getItem(String name) {
            synchronized (lock) {
                for (Iterator iter = descriptors.iterator(); iter.hasNext(); ) {
                    NamedComponent descriptor = (NamedComponent) iter.next();
                    if (StringUtil2.equalsIgnoreCase(descriptor.getName(), name)) {
                        return descriptor;
                    }
                }
            }

            return null;
        }
    }
}
