package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.ROUTINES: one row per stored procedure of each database in scope (the one
 * named by the schema filter, else all), with the same fixed routine attributes mysql.proc
 * reports (see ProcedureStatusResult).
 */
final class RoutineMetadataCollector extends RoutineColumnsBase
{
	public RoutineMetadataCollector(ConnectionContext2 context, ColumnInfo2[] columns)
	{
		super(context, columns);
	}

	@Override
	public ResultSet2 createResult() throws Exception
	{
		List<MetadataTable> rows = new ArrayList<>();

		for (NamedType schema : buildFilteredSet().schemas)
		{
			ProcedureInfo[] procedures = new ProcedureInfo[0];
			try
			{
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
				rows.add(buildRow(schema, procedure));
			}
		}

		return new RowSet2(resultColumns, rows, defaultMode);
	}

	private MetadataTable buildRow(NamedType schema, ProcedureInfo procedure) throws DatabaseException
	{
		MetadataTable row = RowFactory.create();
		row.setRaw("SPECIFIC_NAME", procedure.getTable());
		row.setRaw("ROUTINE_CATALOG", "def");
		row.setRaw("ROUTINE_SCHEMA", schema.name);
		row.setRaw("ROUTINE_NAME", procedure.getTable());
		row.setRaw("ROUTINE_TYPE", "PROCEDURE");
		row.setRaw("DATA_TYPE", "");
		row.setRaw("ROUTINE_BODY", "SQL");
		row.setRaw("ROUTINE_DEFINITION", "BEGIN \r\n END");
		row.setRaw("PARAMETER_STYLE", "SQL");
		row.setRaw("IS_DETERMINISTIC", "NO");
		row.setRaw("SQL_DATA_ACCESS", "READS SQL DATA");
		row.setRaw("SECURITY_TYPE", "DEFINER");
		row.setRaw("CREATED", clock.format("yyyy-MM-dd HH:mm:ss"));
		row.setRaw("LAST_ALTERED", clock.format("yyyy-MM-dd HH:mm:ss"));
		row.setRaw("SQL_MODE", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
		row.setRaw("ROUTINE_COMMENT", procedure.getRemarks() == null ? "" : procedure.getRemarks());
		row.setRaw("DEFINER", "admin@localhost");
		row.setRaw("CHARACTER_SET_CLIENT", "utf8");
		row.setRaw("COLLATION_CONNECTION", "utf8_general_ci");
		row.setRaw("DATABASE_COLLATION", "utf8_general_ci");
		return row;
	}
}
