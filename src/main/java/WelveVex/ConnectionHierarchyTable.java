/*
 * Virtual table named sys_connection_hierarchy that returns one row per listed connection type,
 * pairing the type name with the text of a bundled JSON resource. initColumns lays out two varchar
 * columns at fixed indexes, and fetchColumns fills those slots, optionally narrowed by a Context
 * value taken from the query.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class ConnectionHierarchyTable extends ColumnSet2 {
	public static final int CONTEXT_INDEX = 0;
	public static final int DEFINITION_INDEX = 1;

	public static final String[] CONNECTION_TYPES = {"_jdbc","_synch","_enthubh"};

	public ConnectionHierarchyTable() throws Exception {
		super("sys_connection_hierarchy");
	}

	@Override
	public void initColumns() throws Exception {
		// Both columns are fixed slots, so the offset is 2 and no extra typed definitions follow.
		columnOffset = 2;
		columnDefs = new TypeInfo2[]{};
		columns = new ColumnInfo2[columnOffset + columnDefs.length];
		
		columns[CONTEXT_INDEX] = createVarchar(CONTEXT_INDEX, "Context", 255);
		columns[DEFINITION_INDEX] = createVarchar(DEFINITION_INDEX, "Definition", 20000);
		
		super.initColumns();
	}

	@Override
	public List<MetadataTable> fetchColumns(ConnectionFacade connection, Query query, ParamList params) throws Exception {
		String context = resolveValue(query, "Context", params);
		
		List result = new ArrayList();
		for (int i = 0; i < CONNECTION_TYPES.length; i++) {
			String connectionType = CONNECTION_TYPES[i];
			// A null Context yields all three types; otherwise only a case-insensitive match is
			// kept, so an unknown value gives an empty list.
			if (context != null) {
				if (!StringUtils2.equalsIgnoreCase(context, connectionType))
					continue;
			}
			// The leading underscore is dropped, so "_jdbc" reads /resources/jdbc.json.
			String resource = "/resources/" + connectionType.substring(1) + ".json";
			String text;
			try {
				text = StringUtils2.readResource(resource);
			} catch (Exception ex) {
				throw Messages3.createException("Core", "Error reading the resource file : '{0}'", ex, new Object[]{resource});
			}
			Vector values = new Vector(columns.length);
			// setSize pads the vector with nulls, which lets the set calls below address both
			// indexes; Vector.set throws for an index past the current size.
			values.setSize(columns.length);
			values.set(CONTEXT_INDEX, connectionType);
			values.set(DEFINITION_INDEX, text);
			result.add(new RssItemWrapper(new Appender("", new AttributeRow(false, columnIndex, values, null)), true));
		}
		return result;
	}

}
