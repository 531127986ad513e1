package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The envelope elements defined while qualifiers are expanded, registered by category (0 a segment
 * field, 1 a component of a composite) and data element name, so that the elements that share a
 * data element can be found together.
 */
final class DataElementNames {
    private static final Hashtable<String, Vector<SchemaSimpleType>> elements = new Hashtable<String, Vector<SchemaSimpleType>>();

    private DataElementNames() {
    }

    static void register(int category, SchemaSimpleType type, String name) {
        if (type == null || name == null) {
            return;
        }
        String key = category + ":" + name;
        synchronized (elements) {
            Vector<SchemaSimpleType> list = elements.get(key);
            if (list == null) {
                list = new Vector<SchemaSimpleType>();
                elements.put(key, list);
            }
            if (!list.contains(type)) {
                list.add(type);
            }
        }
    }
}
