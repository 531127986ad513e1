/*
 * Builds the procedure-parameter metadata result, one row per parameter, across every schema in
 * the connection context. For each schema it gathers procedure table names, either the single
 * tableFilter or each listed procedure's table, then fetches each table's parameters and turns
 * each one into a row through buildProcedureColumnRow. A failed lookup is reported as a warning
 * through the listener, when one is set, and the loop goes on. The collected rows and the
 * inherited column mapping form the returned row set.
 */
package WelveVex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

final class ProcedureColumnsProvider extends RoutineColumnsBase
{

  public ProcedureColumnsProvider(ConnectionContext2 connectionContext, UpperCaseColumnInfo[] columnMapping)
  {
    super(connectionContext, columnMapping);
  }

  @Override
  public ResultSet2 createResult() throws Exception
  {
    List procedureColumns = new ArrayList();
    List<NamedType> schemas = getContext().schemas;
    for (int sc = 0; sc < schemas.size(); sc++)
    {
      NamedType schema = schemas.get(sc);
      ArrayList procedureTables = new ArrayList();

      // A fixed tableFilter is looked up in every schema instead of listing each schema's
      // procedures.
      if (tableFilter != null)
      {
        procedureTables.add(tableFilter);
      }
      else
      {
        // Starting from an empty array means a failed procedure lookup yields no tables for this
        // schema instead of aborting the whole result.
        ProcedureInfo[] procedures = new ProcedureInfo[0];
        try
        {
          procedures = schema.type.getProcedures(null, null);
        }
        catch(Exception x)
        {
          if (listener != null)
          {
            listener.addWarning(0, warningSource, StringUtils2.getErrorMessage(x));
          }
        }
        for (int pr = 0; pr < procedures.length; pr++)
          procedureTables.add(procedures[pr].getTable());
      }

      for (int pt = 0; pt < procedureTables.size(); pt++)
      {
        // With the same empty-array fallback, a failed parameter lookup adds no rows for this
        // table and the loop moves on to the next table.
        ProcedureParamInfo[] procParams = new ProcedureParamInfo[0];

        try
        {
          procParams = schema.type.getProcedureParameters(null, null, (String)procedureTables.get(pt));
        }
      	catch(Exception x)
        {
          if (listener != null)
          {
            listener.addWarning(0, warningSource, StringUtils2.getErrorMessage(x));
          }
        }

        for (int p = 0; p < procParams.length; p++)
          procedureColumns.add(buildProcedureColumnRow(schema, procParams[p]));
      } // for tables
    } // for schemas
    // Rows keep schema order, then table order, then the order in which the parameters were
    // returned.
    return new RowSet2(columns, procedureColumns, defaultMode);
  } // createResult

  private MetadataTable buildProcedureColumnRow(NamedType schema, ProcedureParamInfo procedureParam) throws DatabaseException
  {
    MetadataTable procedureColumn = RowFactory.createRow();
    procedureColumn.setRaw("SPECIFIC_CATALOG", "def");
    procedureColumn.setRaw("SPECIFIC_SCHEMA", schema.name);
    procedureColumn.setRaw("SPECIFIC_NAME", procedureParam.getProcedureName());
    // Every value is stored as a string, so numbers are concatenated with an empty string before
    // setRaw.
    procedureColumn.setRaw("ORDINAL_POSITION", procedureParam.getOrdinal() + "");

    // parameter mode codes: 1 = IN, 4 = OUT, 2 = INOUT
    if(1 == procedureParam.getMode())
      procedureColumn.setRaw("PARAMETER_MODE", "IN");
    else if(4 == procedureParam.getMode())
      procedureColumn.setRaw("PARAMETER_MODE", "OUT");
    else if(2 == procedureParam.getMode())
      procedureColumn.setRaw("PARAMETER_MODE", "INOUT");

    // A mode code other than 1, 4 or 2 leaves PARAMETER_MODE unset on this row.
    procedureColumn.setRaw("PARAMETER_NAME", procedureParam.getName());
    procedureColumn.setRaw("DATA_TYPE", procedureParam.getTypeName());

    if(procedureParam.getSqlType() == Types.VARCHAR)
    {
      procedureColumn.setRaw("CHARACTER_MAXIMUM_LENGTH", procedureParam.getLength() + "");
      // Three bytes are counted per character, so a length of 10 gives an octet length of 30.
      procedureColumn.setRaw("CHARACTER_OCTET_LENGTH", procedureParam.getLength() * 3 + "");
      procedureColumn.setRaw("CHARACTER_SET_NAME", "utf8");
      procedureColumn.setRaw("COLLATION_NAME", "utf8");
    }
    else
    {
      // Any type other than VARCHAR, including other character types, gets precision and scale
      // instead of the character fields.
      procedureColumn.setRaw("NUMERIC_PRECISION", procedureParam.getPrecision() + "");
      procedureColumn.setRaw("NUMERIC_SCALE", procedureParam.getScale() + "");
    }

    String columnType = MysqlTypes.toColumnDefinition(procedureParam.getSqlType(), procedureParam.getLength(), true);
    procedureColumn.setRaw("DTD_IDENTIFIER", columnType);
    procedureColumn.setRaw("ROUTINE_TYPE", "PROCEDURE");
        
    return procedureColumn;
  }
}
