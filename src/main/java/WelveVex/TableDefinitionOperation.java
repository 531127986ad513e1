package WelveVex;

import java.util.Vector;

/**
 * Data operation for getting a table definition.
 */
final class TableDefinitionOperation extends AbstractDataOperation {

	@Override
	public AbstractPlaceholder execute() throws Exception {
		// The false argument is passed through to the field layout lookup; the row set pairs these
		// fields with the described columns.
		FieldDescriptor[] columnFields = MetadataConstants.columnFields(false);

		// describe the table
		Vector columns = ColumnMetadataQuery.describeColumns(name, alias, config);

		return new RowSet(name, columnFields, columns);
	}
}
