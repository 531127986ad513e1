package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the information about procedures
 *
 */
final class ProcedureStatusResult extends RoutineColumnsBase
{
	/**
	 * The procedure builder
	 */
	private final ProcedureBuilder paramBuilder = new ProcedureBuilder();

	
	public ProcedureStatusResult(ConnectionContext2 conn, ColumnInfo2[] columns) throws Exception {
		super(conn, columns);
	}
	@Override
	public ResultSet2 createResult() throws Exception
	{
	
		// The rows to return
		List<MetadataTable> rows = new ArrayList<>();
		
		for (NamedType schema : getCatalog().schemas)
		{
			// Get the procedures of the schema
			ProcedureInfo[] procedures = new ProcedureInfo[0];
			
			try
			{
				// A schema whose procedures cannot be read is logged and adds no rows.
				procedures = schema.type.getProcedures((String) null, (String) null);
			}
			catch (Exception ex)
			{
				// Only if the internal log is available
				if (logger != null)
					logger.log(0, sourceName, StringUtils2.getMessage(ex));
			}
			
			for (ProcedureInfo procedure : procedures)
			{
				// Fetch the parameters of the procedure
				ProcedureParamInfo[] params = new ProcedureParamInfo[0];
				
				try
				{
					// If the parameters cannot be read, the failure is logged and the procedure is
					// still listed, with an empty parameter list.
					params = schema.type.getProcedureParameters(null, null, procedure.getTable());
				}
				catch (Exception ex)
				{
					// Only if the internal log is available
					if (logger != null)
						logger.log(0, sourceName, StringUtils2.getMessage(ex));				
				}
				
				// The builder is shared, so name and parameters are reset for each procedure and
				// the row is built before the next overwrite.
				paramBuilder.setName(procedure.getTable());
				paramBuilder.setParams(params);
				
				rows.add(buildRow(schema, procedure, paramBuilder));
				
			}
			
		}
		
		return new RowSet2(resultColumns, rows, defaultMode);

	}
	/**
	 * Builds a row based on the procedure information
	 * @param schema The schema
	 * @param procedure The procedure
	 * @param builder The procedure builder
	 * @return The row
	 * @throws DatabaseException
	 */
	private MetadataTable buildRow(NamedType schema, ProcedureInfo procedure, ProcedureBuilder builder) throws DatabaseException
	{
		// Apart from the names, comment, parameter list and timestamps, every column holds a fixed
		// value.
		MetadataTable row = RowFactory.create();

		// Adds the data
		row.setRaw("db", schema.name);
		// name and specific_name both take the procedure's table name.
		row.setRaw("name", procedure.getTable());
		row.setRaw("type", "PROCEDURE");
		row.setRaw("specific_name", procedure.getTable());
		row.setRaw("language", "SQL");
		row.setRaw("sql_data_access", "READS_SQL_DATA");
		row.setRaw("is_deterministic", "NO");
		row.setRaw("security_type", "DEFINER");
		row.setRaw("param_list", builder.buildParamList());
		row.setRaw("body", "BEGIN \r\n END");
		row.setRaw("definer", "admin@localhost");
		row.setRaw("created", clock.format("yyyy-MM-dd HH:mm:ss"));
		row.setRaw("modified", clock.format("yyyy-MM-dd HH:mm:ss"));
		row.setRaw("returns", "");
		row.setRaw("body_utf8", "BEGIN \r\n END");
		row.setRaw("sql_mode", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
		row.setRaw("comment", procedure.getRemarks());
		row.setRaw("character_set_client", "utf8");
		row.setRaw("collation_connection", "utf8_general_ci");
		row.setRaw("database_collation", "utf8_general_ci");
		
		return row;
	}
}
