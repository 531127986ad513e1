package WelveVex;

import java.util.Hashtable;

/**
 * Keys are the lowercased "source->target" pair, so the lookup ignores case, and adding an entry
 * whose pair is already present replaces the earlier one. Null entries are ignored by both
 * methods, and findEntry returns null for them.
 */
public class ObjectRegistry extends Hashtable<String, RegistryEntry> {
    private static String key(RegistryEntry obj) {
        return (obj.getSource() + "->" + obj.getTarget()).toLowerCase();
    }

    public RegistryEntry findEntry(RegistryEntry treeNode) {
        if (treeNode == null) {
            return null;
        }
        return get(key(treeNode));
    }

    public void addEntry(RegistryEntry registryEntry) {
        if (registryEntry == null) {
            return;
        }
        put(key(registryEntry), registryEntry);
    }
}
