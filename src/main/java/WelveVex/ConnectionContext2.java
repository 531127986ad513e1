package WelveVex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The databases a connection's INFORMATION_SCHEMA lists, each a name with the column store that
 * answers for it. In MySQL a schema is a database, so items, schemas and databases are one list
 * under the names its readers use. Names are matched ignoring case.
 */
class ConnectionContext2 {

	public final List<NamedType> items = new ArrayList<NamedType>();
	public final List<NamedType> schemas = items;
	public final List<NamedType> databases = items;

	/**
	 * The entry of the name; null when there is none.
	 */
	public NamedType find(String name) {
		for (NamedType item : items) {
			if (StringUtil2.equalsIgnoreCase(item.name, name)) {
				return item;
			}
		}
		return null;
	}

	public NamedType findSchema(String name) {
		return find(name);
	}

	/**
	 * Adds an entry after those there are.
	 */
	public void add(String name, ColumnStore type) {
		NamedType item = new NamedType();
		item.name = name;
		item.type = type;
		items.add(item);
	}

	/**
	 * Adds the store of a database, in place of one registered before under the same name.
	 */
	public void registerStore(String typeName, ColumnStore mapping) {
		unregisterStore(typeName);
		add(typeName, mapping);
	}

	public void unregisterStore(String typeName) {
		for (Iterator<NamedType> it = items.iterator(); it.hasNext();) {
			if (StringUtil2.equalsIgnoreCase(it.next().name, typeName)) {
				it.remove();
			}
		}
	}
}
