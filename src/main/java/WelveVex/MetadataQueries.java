/*
 * Holds fixed SQL texts that reshape rows of the asys_ catalog tables into the column sets
 * expected for tables, views, procedures, functions, parameters and constraints. replacementQuery
 * is the single entry point. It compares the incoming statement, through equalsIgnoreCase, with a
 * fixed set of SELECT * FROM ASYS_ texts and returns the matching replacement, or null when none
 * matches. Most replacements are constants. The ASYS_VIEWS and ASYS_TABLES replacements are built
 * on each call from settings.getTableTypes(). Columns the catalog lacks are filled with NULL,
 * empty strings or zero, so each result keeps a fixed column list.
 */
package WelveVex;

/**
 * Maps system table queries to the statements run against the asys_ tables.
 */
class MetadataQueries extends BaseMetadataQuery
{
    /**
     * Columns of base tables. IsNullable is forced to 0 for columns flagged IsOwnedByDB, and the
     * same flag supplies IsIdentity. The WHERE on t.TableType discards columns with no matching
     * asys_tables row, because a NULL TableType fails the IN test, so the LEFT JOIN behaves as an
     * inner join.
     */
    private static final String TABLE_COLUMNS_QUERY = ""
        + "     SELECT tc.Id, tc.ParentId, tc.ColumnName, tc.Ordinal,\n"
        + "          CASE \n"
        + "            WHEN tc.IsOwnedByDB THEN 0\n"
        + "            ELSE tc.IsNullable\n"
        + "          END AS IsNullable,\n"
        + "          tc.DataType, tc.IsDbGenerated, tc.IsOwnedByDB as IsIdentity,\n"
        + "          NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n"
        + "          NULL as Precision, Scale, '' as CollationCatalog, \n"
        + "          '' as CollationSchema, '' as CollationName, \n"
        + "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n"
        + "          '' as CharacterSetName, 0 as IsMultiSet, \n"
        + "          t.TableType AS TableType"
        + "        FROM asys_tablecolumns AS tc LEFT JOIN asys_tables AS t ON tc.ParentId = t.Id WHERE t.TableType IN ('TABLE')";

    /**
     * Same column list as the table-column query, restricted to parents whose TableType is VIEW;
     * only the filter value and the alias syntax differ.
     */
    private static final String VIEW_COLUMNS_QUERY = ""
        + "        SELECT tc.Id, tc.ParentId, tc.ColumnName, tc.Ordinal,\n"
        + "          CASE \n"
        + "            WHEN tc.IsOwnedByDB THEN 0\n"
        + "            ELSE tc.IsNullable\n"
        + "          END AS IsNullable,\n"
        + "          tc.DataType, tc.IsDbGenerated, tc.IsOwnedByDB as IsIdentity,\n"
        + "          NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n"
        + "          NULL as Precision, Scale, '' as CollationCatalog, \n"
        + "          '' as CollationSchema, '' as CollationName, \n"
        + "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n"
        + "          '' as CharacterSetName, 0 as IsMultiSet, \n"
        + "          t.TableType AS TableType"
        + "        FROM asys_tablecolumns tc LEFT JOIN asys_tables t ON tc.ParentId = t.Id WHERE t.TableType IN ('VIEW')";

    /**
     * Only rows with ProcedureType PROCEDURE; functions come from the same table through
     * FUNCTIONS_QUERY.
     */
    private static final String PROCEDURES_QUERY = ""
        + "        SELECT Id, ProcedureName, CatalogName, SchemaName\n"
        + "        FROM asys_procedures WHERE ProcedureType = 'PROCEDURE'";

    /**
     * Functions get an empty catalog and schema and constant return metadata: a 'string' type
     * name, zero lengths and precisions, and IsAggregate, IsBuiltIn and IsNiladic all set to 0.
     */
    private static final String FUNCTIONS_QUERY = ""
        + "     SELECT Id, ProcedureName, '' as CatalogName, '' as SchemaName,\n"
        + "          'string' as ReturnTypeName, 0 as ReturnMaxLength, 0 as ReturnPrecision,\n"
        + "          0 as ReturnDateTimePrecision, 0 as ReturnScale, '' as ReturnCollationCatalog,\n"
        + "          '' as ReturnCollationSchema, '' as ReturnCollationName,\n"
        + "          '' as ReturnCharacterSetCatalog, '' as ReturnCharacterSetSchema,\n"
        + "          '' as ReturnCharacterSetName, 0 as ReturnIsMultiSet, 0 as IsAggregate, \n"
        + "          0 as IsBuiltIn, 0 as IsNiladic\n"
        + "        FROM asys_procedures WHERE ProcedureType = 'FUNCTION'";

    /**
     * Reads asys_procedureparameters with no filter on the owner's type. Direction is returned
     * twice, once under its own name and once as Mode, and Default is NULL.
     */
    private static final String PROCEDURE_PARAMETERS_QUERY = ""
        + "     SELECT Id, ParentId, ParameterName, Ordinal, \n"
        + "          Direction, DataType,\n"
        + "          NULL as MaxLength, NULL as DateTimePrecision,\n"
        + "          NULL as Precision, Scale, ''as CollationCatalog, \n"
        + "          '' as CollationSchema, '' as CollationName, \n"
        + "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n"
        + "          '' as CharacterSetName, 0 as IsMultiSet,\n"
        + "          Direction as Mode, NULL as [Default]\n"
        + "        FROM asys_procedureparameters";

    /**
     * Same text as PROCEDURE_PARAMETERS_QUERY, so function and procedure parameter requests return
     * the same row set.
     */
    private static final String FUNCTION_PARAMETERS_QUERY = ""
        + "      SELECT Id, ParentId, ParameterName, Ordinal, \n"
        + "          Direction, DataType,\n"
        + "          NULL as MaxLength, NULL as DateTimePrecision,\n"
        + "          NULL as Precision, Scale, ''as CollationCatalog, \n"
        + "          '' as CollationSchema, '' as CollationName, \n"
        + "          '' as CharacterSetCatalog, '' as CharacterSetSchema, \n"
        + "          '' as CharacterSetName, 0 as IsMultiSet,\n"
        + "          Direction as Mode, NULL as [Default]\n"
        + "        FROM asys_procedureparameters";

    /**
     * Joins constraints to tables by matching c.TableName against t.Id, so TableName holds the
     * table's id. The inner join keeps only constraints whose table has type TABLE, and the
     * deferral flags are fixed at 0.
     */
    private static final String TABLE_CONSTRAINTS_QUERY = ""
        + "      SELECT c.Id, c.TableName, c.ConstraintName, 0 as IsDeferrable,\n"
        + "          0 as IsInitiallyDeferred, ConstraintType\n"
        + "        FROM asys_constraints c INNER JOIN asys_tables t\n"
        + "          ON c.TableName = t.Id AND t.TableType = 'TABLE'";

    /**
     * Check constraints are listed with an empty Expression; only their Id comes from the catalog.
     */
    private static final String CHECK_CONSTRAINTS_QUERY = ""
        + "      SELECT Id, '' as Expression\n"
        + "        FROM asys_constraints where ConstraintType='CHECK'";

    /**
     * Columns of constraints whose owning table has type TABLE. As in the column queries, the
     * WHERE on t makes both LEFT JOINs behave as inner joins.
     */
    private static final String CONSTRAINT_COLUMNS_QUERY = ""
        + "      SELECT ConstraintId, ColumnId\n"
        + "        FROM asys_constraintcolumns as cc LEFT JOIN asys_constraints as c\n"
        + "        ON cc.ConstraintId = c.Id LEFT JOIN asys_tables as t ON c.TableName = t.Id WHERE t.TableType = 'TABLE'";

    /**
     * Foreign-key constraints, returned with empty UpdateRule and DeleteRule values.
     */
    private static final String FOREIGN_KEY_CONSTRAINTS_QUERY = ""
        + "      SELECT Id, '' as UpdateRule, '' as DeleteRule\n"
        + "        FROM asys_constraints where ConstraintType='FOREIGN KEY'";

    /**
     * Foreign-key column pairs, read from asys_foreignkeys with no filter.
     */
    private static final String FOREIGN_KEYS_QUERY = ""
        + "      SELECT Id, Ordinal, ConstraintId,\n"
        + "          FromColumnId, ToColumnId\n"
        + "        FROM asys_foreignkeys";

    /**
     * Counterpart of TABLE_CONSTRAINTS_QUERY for constraints whose table has type VIEW.
     */
    private static final String VIEW_CONSTRAINTS_QUERY = ""
        + "      SELECT c.Id, c.TableName, c.ConstraintName, 0 as IsDeferrable,\n"
        + "          0 as IsInitiallyDeferred, ConstraintType\n"
        + "        FROM asys_constraints c INNER JOIN asys_tables t\n"
        + "          ON c.TableName = t.Id AND t.TableType = 'VIEW'";

    /**
     * Counterpart of CONSTRAINT_COLUMNS_QUERY for VIEW rows; it qualifies both output columns with
     * the cc alias.
     */
    private static final String VIEW_CONSTRAINT_COLUMNS_QUERY = ""
        + "      SELECT cc.ConstraintId, cc.ColumnId\n"
        + "        FROM asys_constraintcolumns as cc LEFT JOIN asys_constraints as C\n"
        + "        ON cc.ConstraintId = c.Id LEFT JOIN asys_tables as t ON c.TableName = t.Id WHERE t.TableType = 'VIEW'";

    /**
     * Selects constraints whose type is 'FOREIGN KEY_2' and returns only their Id, with Ordinal 0
     * and empty strings for ConstraintId and the column ids.
     */
    private static final String VIEW_FOREIGN_KEYS_QUERY = ""
        + "     SELECT Id, 0 as Ordinal, '' as ConstraintId,\n"
        + "          '' as FromColumnId, '' as ToColumnId\n"
        + "        FROM asys_constraints where ConstraintType='FOREIGN KEY_2'";

    public MetadataQueries(CDataConnection options)
    {
        super(options);
    }

    @Override
    protected String replacementQuery(String name)
    {
        // A statement must equal one of these texts apart from case; extra whitespace, an alias or
        // an added clause means no match, and the method returns null.
        if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_TABLECOLUMNS", name) )
            return TABLE_COLUMNS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCOLUMNS", name) )
            return VIEW_COLUMNS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDURES", name) )
            return PROCEDURES_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONS", name) )
            return FUNCTIONS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDUREPARAMETERS", name) )
            return PROCEDURE_PARAMETERS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONPARAMETERS", name) )
            return FUNCTION_PARAMETERS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTS", name) )
            return TABLE_CONSTRAINTS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_CHECKCONSTRAINTS", name) )
            return CHECK_CONSTRAINTS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTCOLUMNS", name) )
            return CONSTRAINT_COLUMNS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", name) )
            return FOREIGN_KEY_CONSTRAINTS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYS", name) )
            return FOREIGN_KEYS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTS", name) )
            return VIEW_CONSTRAINTS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", name) )
            return VIEW_CONSTRAINT_COLUMNS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_VIEWFOREIGNKEYS", name) )
            return VIEW_FOREIGN_KEYS_QUERY;
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_VIEWS", name) )
        {
            // Views are listed from asys_tables, filtered on the value names of the table-types
            // setting. When quoteAndJoin yields null or empty text, the WHERE is omitted and every
            // asys_tables row is returned.
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append("Id, TableName, CatalogName, SchemaName ");
            sb.append("FROM asys_tables ");
            String types = quoteAndJoin(settings.getTableTypes().getValueNames());
            if (!StringUtils2.isNullOrEmpty(types))
                sb.append("WHERE TableType IN (").append(types).append(")");
            return sb.toString();
        }
        else if ( StringUtils2.equalsIgnoreCase("SELECT * FROM ASYS_TABLES", name) )
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append("Id, TableName, CatalogName, SchemaName ");
            sb.append("FROM asys_tables ");
            // Same query as the ASYS_VIEWS branch, but filtered on the key names of the setting
            // rather than its value names.
            String types = quoteAndJoin(settings.getTableTypes().getKeyNames());
            if (!StringUtils2.isNullOrEmpty(types))
                sb.append("WHERE TableType IN (").append(types).append(")");
            return sb.toString();
        }
        else
            return null;
    }
}
