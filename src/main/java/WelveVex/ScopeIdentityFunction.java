/*
 * SQL function that returns the identity-column value from the first row of the connection's
 * execution result, or null when anything is missing or fails.
 */
package WelveVex;

import java.sql.Types;
import java.util.List;

class ScopeIdentityFunction extends BaseFunction {

	public static final String NAME = "SCOPE_IDENTITY";

	public ScopeIdentityFunction() {
		super(NAME, Types.VARCHAR, 0, 0);
	}

	@Override
	public Object invoke(FunctionCallContext context, Object[] args)
			throws Exception {
		ConnectionProperties property = context.getConnectionConfig();

		if (property instanceof CDataConnection) {
			ExecutionResult ed = ((CDataConnection) property)
					.getAuthenticator();

			// Requires a result tied to a table; errors from the column lookup are swallowed and
			// give null.
			if (ed != null && !StringUtils2.isEmpty(ed.getTable())) {
				try {
					ColumnInfo2[] columns = property.getColumns(ed.getCatalog(),
							ed.getSchema(), ed.getTable());

					for (int i = 0; columns != null && i < columns.length; i++) {
						if (columns[i].isIdentity()) {
							String keyAlias = columns[i].getName();

							List values = ed.getRows();

							if (values != null && values.size() > 0
									&& keyAlias != null) {
								// The first named identity column with rows present decides; its
								// value is read under the lower-cased column name.
								return ((MetadataTable) values.get(0))
										.getRaw(keyAlias.toLowerCase());
							}
						}
					}
				} catch (Exception e) {
					// do nothing
				}
			}
		}

		return null;
	}
}
