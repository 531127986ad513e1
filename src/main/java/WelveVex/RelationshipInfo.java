package WelveVex;

import java.util.Vector;

/**
 * A relationship of a table column, as the odata:relationships attribute lists them: the name of
 * the navigation, the table it leads to and its multiplicity (0 for a collection, 1 for a single
 * entity, as StringUtils2.toMultiplicity gives it).
 */
class RelationshipInfo
{
	String name;
	String target;
	int multiplicity = 1;

	/**
	 * Reads a list of relationships separated by ',' or ';'. Each one is name:table or
	 * name:table:type, where the type is read with StringUtils2.toMultiplicity ("*" or
	 * "Collection(...)" for a collection); without a type, a table written as Collection(table)
	 * or table* marks a collection, and any other table a single entity. Entries without a name
	 * are skipped; an empty list gives null.
	 */
	static Vector parseRelationships(String text)
	{
		if (StringUtils2.isNullOrEmpty(text))
			return null;
		Vector result = new Vector();
		String[] entries = StringUtils2.splitAny(text, true, new char[] {',', ';'}, true, false);
		for (int i = 0; i < entries.length; i++) {
			String[] parts = StringUtils2.split(entries[i], true, ':');
			if (parts.length == 0 || StringUtils2.isNullOrEmpty(parts[0]))
				continue;
			RelationshipInfo info = new RelationshipInfo();
			info.name = parts[0];
			String table = parts.length > 1 && !StringUtils2.isNullOrEmpty(parts[1]) ? parts[1] : parts[0];
			String type = parts.length > 2 && !StringUtils2.isNullOrEmpty(parts[2]) ? parts[2] : table;
			info.multiplicity = StringUtils2.toMultiplicity(type);
			if (table.startsWith("Collection(") && table.endsWith(")"))
				table = table.substring("Collection(".length(), table.length() - 1).trim();
			else if (table.endsWith("*"))
				table = table.substring(0, table.length() - 1).trim();
			info.target = table;
			result.add(info);
		}
		return result;
	}
}
