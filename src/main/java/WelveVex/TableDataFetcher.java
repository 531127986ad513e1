/*
 * Builds a query result for the table named by the connection's authenticator: it derives a
 * bracketed table name, selects that table's case-sensitive columns, and turns each entry of the
 * authenticator's last result info into a row keyed by column name. The rows are wrapped in a
 * ResultRowSource; executeQuery is not used and returns null.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class TableDataFetcher extends BaseStatement2 {
	public TableDataFetcher(CDataConnection connection) {
		this.connection = connection;

	}

	@Override
	protected ResultSet2 executeQuery() throws Exception {
		return null;
	}

	@Override
	public ResultSet2 execute(ParamList bindValues) throws Exception {
		ExecutionResult authenticator = connection.getAuthenticator();

		if (authenticator == null) {
			return null;
		}

		List data = new ArrayList();
		String top = "";
		// Catalog and schema are prefixed only when the connection supports them and they are
		// non-empty; e.g. catalog c, schema s and table t give [c].[s].[t], and with neither it is
		// just [t].
		if (connection.getBooleanProperty(ConnectorProperty.SupportsMultipleCatalogs, false) && !StringUtil2.isNullOrEmpty(authenticator.getCatalog())) {
			top = "[" + authenticator.getCatalog() + "]";
		}
		if (connection.getBooleanProperty(ConnectorProperty.SupportsMultipleSchemas, false) && !StringUtil2.isNullOrEmpty(authenticator.getSchema())) {
			if (top.length() > 0) {
				top += ".";
			}
			top += "[" + authenticator.getSchema() + "]";
		}
		String sql = (top.length() > 0 ? top + "." : "") + "[" + authenticator.getTable() + "]";
		String comando_sql = "";
		Hashtable shardids = new Hashtable();
		if (!StringUtil2.isNullOrEmpty(authenticator.getTable())) {
			ParsedStatement command = ParsedStatement.parse("SELECT * FROM " + sql + "");
			ColumnInfoList meta = (ColumnInfoList) connection.getTableSchemas(command.getNode()).get(authenticator.getTable().toLowerCase());

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < meta.getCount(); i++) {
				// Only columns whose metadata reports case sensitivity are selected; if none do,
				// the select list is empty.
				if (meta.isCaseSensitive(i)) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append("[").append(meta.getColumnName(i)).append("]");
				}

			}
			comando_sql = sb.toString();
			comando_sql = "SELECT " + comando_sql + " FROM " + sql + " ";
			setQuery(ParsedStatement.parse(comando_sql));
			shardids.put(authenticator.getTable().toLowerCase(), meta);
			List job = authenticator.fetchLastResultInfo();
			if (job != null && query.asSelect().getItems().size() > 0) {
				HashMap<String, Integer> nodemap = new HashMap<String, Integer>();
				for (int i = 0; i < query.asSelect().getItems().size(); i++) {
					// Maps each lower-cased select column name to its position, and every row
					// shares this one map.
					nodemap.put(query.asSelect().getItems().get(i).getName().toLowerCase(), i);
				}
				for (MetadataTable item : (List<MetadataTable>) job) {
					MetadataTable row2 = RowFactory.createRow();
					row2.setFlag(true);
					Vector vector = new Vector<>();
					for (NamedNode node : query.asSelect().getItems()) {
						vector.add(item.getRaw(node.getName()));
					}
					row2.setVector(vector);
					row2.setMap(nodemap);
					data.add(row2);
				}
			}
		}
		try {

			ResultRowSource rs = new ResultRowSource(connection, query.asSelect(), data);
			rs.initialize(shardids);
			return rs;
		} catch (Exception e) {
			connection.logEvent(ErrorCodeException.messageOf(e), 0,
					"EXEC", "Parsed");
			return null;
		}
	}
}
