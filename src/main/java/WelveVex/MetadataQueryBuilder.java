/*
 * Rewrites fixed metadata requests of the form SELECT * FROM ASYS_... into queries over the
 * sys_tables, sys_tablecolumns, sys_procedures, sys_procedureparameters and sys_keycolumns tables,
 * shaping each result into the column set that request expects. replacementQuery picks a branch by
 * text match and builds the SQL in one StringBuilder. Two helpers write the CONCAT/REPLACE
 * expressions that form the composite Id, ParentId and constraint-name columns, so the same table
 * or column gets the same Id text in every query. Table-type filters come from the inherited
 * settings, and any text that matches no branch passes through unchanged.
 */
package WelveVex;

class MetadataQueryBuilder extends BaseMetadataQuery
{

    public MetadataQueryBuilder(CDataConnection connection)
    {
        super(connection);
    }

    /**
     * Each branch appends to sb only when its request matches, so an empty builder at the end
     * means no match. Paired requests, such as the table and view column lists, share one branch
     * and get identical query text.
     */
    @Override
    protected String replacementQuery(String str)
    {
        StringBuilder sb = new StringBuilder();
        String str2;
        if (StringUtil.sameText("SELECT * FROM ASYS_TABLES", str))
        {
            sb.append("SELECT ");
            sb.append(bracketConcat(new String[]
            {
                "CatalogName", "SchemaName", "TableName"
            }, "Id"));
            sb.append(", TableName, CatalogName, SchemaName");
            sb.append("  FROM sys_tables");
            // Tables are limited to the key names of the configured table types and views to the
            // value names below. When quoteAndJoin gives null or empty text, the WHERE is left off
            // and every sys_tables row is returned.
            str2 = quoteAndJoin(settings.getTableTypes().getKeyNames());
            if (!StringUtil.isNullOrEmpty(str2))
            {
                sb.append(" WHERE TableType IN (").append(str2).append(")");
            }
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_VIEWS", str))
        {
            sb.append("SELECT ");
            sb.append(bracketConcat(new String[]
            {
                "CatalogName", "SchemaName", "TableName"
            }, "Id"));
            sb.append(", TableName, CatalogName, SchemaName");
            sb.append("  FROM sys_tables");
            str2 = quoteAndJoin(settings.getTableTypes().getValueNames());
            if (!StringUtil.isNullOrEmpty(str2))
            {
                sb.append(" WHERE TableType IN (").append(str2).append(")");
            }
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_TABLECOLUMNS", str) || StringUtil.sameText("SELECT * FROM ASYS_VIEWCOLUMNS", str))
        {
            sb.append("SELECT ");
            // Id and ParentId use the same bracketed form, so each column's ParentId equals the Id
            // that ASYS_TABLES builds for its table.
            sb.append(bracketConcat(new String[]
            {"CatalogName", "SchemaName", "TableName", "ColumnName"}, "Id")).append(",");
            sb.append(bracketConcat(new String[]
            {"CatalogName", "SchemaName", "TableName"}, "ParentId")).append(",");
            sb.append("ColumnName, Ordinal,\n");
            sb.append("  CASE \n");
            // Columns flagged both IsKey and IsReadOnly as 'True' are reported as not nullable
            // and, a few lines on, as identity. All other columns map the IsNullable boolean to 1
            // or 0.
            sb.append("    WHEN (IsKey = 'True' AND IsReadOnly = 'True') THEN 0\n");
            sb.append("    ELSE (CASE WHEN IsNullable THEN 1 ELSE 0 END)\n");
            sb.append("  END AS IsNullable,\n");
            // _EF_DATA_TYPE_ and _EF_GET_SCALE_ are emitted as text for the executing engine to
            // evaluate; nothing in this class computes them.
            sb.append("  _EF_DATA_TYPE_(DataType) as DataType,");
            sb.append("(CASE WHEN IsGeneratedColumn THEN 1 ELSE 0 END) AS IsDbGenerated, ");
            sb.append("(CASE WHEN (IsKey = 'True' AND IsReadOnly = 'True') THEN 1 ELSE 0 END) as IsIdentity,\n");
            sb.append("  NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n");
            sb.append("  NULL as Precision, _EF_GET_SCALE_(DataType) AS Scale, '' as CollationCatalog, \n");
            sb.append("  '' as CollationSchema, '' as CollationName, \n");
            sb.append("  '' as CharacterSetCatalog, '' as CharacterSetSchema, \n");
            sb.append("  '' as CharacterSetName, 0 as IsMultiSet\n");
            sb.append("FROM sys_tablecolumns ");
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_PROCEDURES", str))
        {
            sb.append("SELECT ");
            sb.append(bracketConcat(new String[]
            {
                "CatalogName", "SchemaName", "ProcedureName"
            }, "Id")).append(",");
            sb.append("ProcedureName, CatalogName, SchemaName");
            sb.append(" FROM sys_procedures");
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_FUNCTIONS", str))
        {
            sb.append("SELECT ");
            sb.append(bracketConcat(new String[]
            {
                "CatalogName", "SchemaName", "ProcedureName"
            }, "Id")).append(",");
            // The Id still concatenates the real catalog and schema, while the CatalogName and
            // SchemaName columns come back as empty strings.
            sb.append("ProcedureName, '' as CatalogName, '' as SchemaName,\n");
            sb.append("  'string' as ReturnTypeName, 0 as ReturnMaxLength, 0 as ReturnPrecision,\n");
            sb.append("  0 as ReturnDateTimePrecision, 0 as ReturnScale, '' as ReturnCollationCatalog,\n");
            sb.append("  '' as ReturnCollationSchema, '' as ReturnCollationName,\n");
            sb.append("  '' as ReturnCharacterSetCatalog, '' as ReturnCharacterSetSchema,\n");
            sb.append("  '' as ReturnCharacterSetName, 0 as ReturnIsMultiSet, 0 as IsAggregate, \n");
            sb.append("  0 as IsBuiltIn, 0 as IsNiladic\n");
            // Only procedures whose ProcedureType is 'FUNCTION' are listed; every return-type
            // column is a constant, not read from the catalog.
            sb.append("FROM sys_procedures WHERE ProcedureType = 'FUNCTION'");
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_PROCEDUREPARAMETERS", str) || StringUtil.sameText("SELECT * FROM ASYS_FUNCTIONPARAMETERS", str))
        {
            sb.append("SELECT ");
            sb.append(bracketConcat(new String[]
            {"CatalogName", "SchemaName", "ProcedureName", "ColumnName"}, "Id")).append(",");
            sb.append(bracketConcat(new String[]
            {
                "CatalogName", "SchemaName", "ProcedureName"
            }, "ParentId")).append(",");
            sb.append(" ColumnName as ParameterName, Ordinal, \n");
            // Direction 1 maps to 'IN' and any other value, NULL included, falls to the ELSE and
            // becomes 'INOUT'; the Mode column repeats this mapping.
            sb.append("  CASE Direction WHEN 1 THEN 'IN' ELSE 'INOUT' END AS Direction, _EF_DATA_TYPE_(DataType) as DataType,\n");
            sb.append("  NULL as MaxLength, NULL as DateTimePrecision,\n");
            sb.append("  NULL as Precision, _EF_GET_SCALE_(DataType) AS Scale, ''as CollationCatalog, \n");
            sb.append("  '' as CollationSchema, '' as CollationName, \n");
            sb.append("  '' as CharacterSetCatalog, '' as CharacterSetSchema, \n");
            sb.append("  '' as CharacterSetName, 0 as IsMultiSet,\n");
            sb.append("  CASE Direction WHEN 1 THEN 'IN' ELSE 'INOUT' END AS Mode, NULL as [Default]\n");
            sb.append("FROM sys_procedureparameters ");
            // Rows are sorted on the composite Id text rather than on Ordinal.
            sb.append(" ORDER BY Id");
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_CONSTRAINTS", str))
        {
            sb.append("SELECT ");
            // Each sys_keycolumns row yields one constraint row. Key columns get a 'pk' name built
            // from table and column, foreign-key columns get their ForeignKeyName, and any other
            // row gets an empty Id. Because the pk name includes the column, a two-column primary
            // key produces two different Ids.
            sb.append("CASE WHEN IsKey THEN ").append(underscoreConcat(new String[]
            {"'pk'", "TableName", "ColumnName"}, null)).append(" WHEN IsForeignkey THEN ForeignKeyName ELSE '' END AS Id,");
            // Despite its alias, this TableName column holds the bracketed composite table Id, the
            // same expression ASYS_TABLES uses for Id.
            sb.append(bracketConcat(new String[]
            {
                "CatalogName", "SchemaName", "TableName"
            }, "TableName")).append(",");
            sb.append("CASE WHEN IsKey THEN ").append(underscoreConcat(new String[]
            {"'pk'", "TableName", "ColumnName"}, null)).append(" WHEN IsForeignkey=True THEN ForeignKeyName ELSE '' END AS ConstraintName,");
            sb.append("0 as IsDeferrable,");
            sb.append("0 as IsInitiallyDeferred,");
            // This CASE has no ELSE, so a row that is neither key nor foreign key gets a NULL
            // ConstraintType.
            sb.append("CASE WHEN IsKey THEN 'PRIMARY KEY' WHEN IsForeignkey THEN 'FOREIGN KEY' END AS ConstraintType");
            sb.append(" FROM sys_keycolumns");

        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_CHECKCONSTRAINTS", str))
        {
            // WHERE 0 = 1 returns the id and Expression columns with no rows, giving callers an
            // empty result of the right shape.
            sb.append("SELECT '' as id, '' as Expression FROM sys_keycolumns WHERE 0 = 1");
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_CONSTRAINTCOLUMNS", str) || StringUtil.sameText("SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", str))
        {
            sb.append("SELECT ");
            // ConstraintId repeats the constraint-name CASE of ASYS_CONSTRAINTS so the two results
            // line up, and ColumnId is built the same way as the column Id of ASYS_TABLECOLUMNS.
            sb.append("CASE WHEN IsKey THEN ").append(underscoreConcat(new String[]
            {"'pk'", "TableName", "ColumnName"}, null)).append(" WHEN IsForeignkey THEN ForeignKeyName ELSE '' END AS ConstraintId,");
            sb.append(bracketConcat(new String[]
            {
                "CatalogName", "SchemaName", "TableName", "ColumnName"
            }, "ColumnId"));
            sb.append(" FROM sys_keycolumns");
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", str))
        {
            sb.append("SELECT ");
            sb.append("CASE WHEN IsKey THEN ").append(underscoreConcat(new String[]
            {"'pk'", "TableName", "ColumnName"}, null)).append(" WHEN IsForeignkey THEN ForeignKeyName ELSE '' END AS Id,");
            sb.append("'' as UpdateRule, '' as DeleteRule");
            // Only rows with IsForeignkey true are kept; UpdateRule and DeleteRule are returned as
            // empty strings.
            sb.append(" FROM sys_keycolumns WHERE IsForeignkey = TRUE ");
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_FOREIGNKEYS", str))
        {
            sb.append("SELECT ");
            sb.append("ForeignKeyName AS Id,");
            // _ROW_NUMBER_() is left for the engine to evaluate and fills the Ordinal column.
            sb.append("_ROW_NUMBER_() as Ordinal,");
            sb.append("ForeignKeyName AS ConstraintId,");
            sb.append(bracketConcat(new String[]
            {
                "CatalogName", "SchemaName", "TableName", "ColumnName"
            }, "FromColumnId")).append(",");
            // FromColumnId and ToColumnId use the bracketed column-Id form, built from the local
            // name parts and the referenced name parts.
            sb.append(bracketConcat(new String[]
            {
                "ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName"
            }, "ToColumnId"));
            sb.append(" FROM sys_keycolumns WHERE IsForeignKey=true");
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_VIEWCONSTRAINTS", str))
        {
            sb.append("SELECT ");
            sb.append("CASE WHEN c.IsKey THEN ").append(underscoreConcat(new String[]
            {"'pk'", "c.TableName", "c.ColumnName"}, null)).append(" WHEN c.IsForeignkey THEN c.ForeignKeyName ELSE '' END AS Id,");
            sb.append(bracketConcat(new String[]
            {
                "c.CatalogName", "c.SchemaName", "c.TableName"
            }, "TableName")).append(",");
            sb.append("CASE WHEN c.IsKey THEN ").append(underscoreConcat(new String[]
            {"'pk'", "c.TableName", "c.ColumnName"}, null)).append(" WHEN c.IsForeignkey=True THEN c.ForeignKeyName ELSE '' END AS ConstraintName,");
            sb.append("0 as IsDeferrable,");
            sb.append("0 as IsInitiallyDeferred,");
            sb.append("CASE WHEN c.IsKey THEN 'PRIMARY KEY' WHEN c.IsForeignkey THEN 'FOREIGN KEY' END AS ConstraintType");
            // Joining sys_tables lets the view-type filter apply. The filter is added to the ON
            // clause with AND, so no WHERE is needed, and when there are no value names every
            // joined key column stays.
            sb.append(" FROM sys_keycolumns c INNER JOIN sys_tables t\n");
            sb.append("   ON c.CatalogName = t.CatalogName AND c.SchemaName = t.SchemaName AND c.TableName = t.TableName");
            str2 = quoteAndJoin(settings.getTableTypes().getValueNames());
            if (!StringUtil.isNullOrEmpty(str2))
            {
                sb.append(" AND t.TableType IN (").append(str2).append(")");
            }
        }
        else if (StringUtil.sameText("SELECT * FROM ASYS_VIEWFOREIGNKEYS", str))
        {
            // Same query text as the ASYS_FOREIGNKEYS branch.
            sb.append("SELECT ");
            sb.append("ForeignKeyName AS Id,");
            sb.append("_ROW_NUMBER_() AS Ordinal,");
            sb.append("ForeignKeyName AS ConstraintId,");
            sb.append(bracketConcat(new String[]
            {
                "CatalogName", "SchemaName", "TableName", "ColumnName"
            }, "FromColumnId")).append(",");
            sb.append(bracketConcat(new String[]
            {
                "ReferencedCatalogName", "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName"
            }, "ToColumnId"));
            sb.append(" FROM sys_keycolumns WHERE IsForeignKey=true");
        }
        // Unmatched input, e.g. SELECT * FROM Orders, is returned exactly as given.
        if (sb.length() == 0)
        {
            return str;
        }
        else
        {
            return sb.toString();
        }
    }

    /**
     * Joins the expressions with '_' and then deletes every '__'. With 'pk', TableName T and
     * ColumnName C the result is pk_T_C; with an empty TableName, pk__C becomes pkC. Callers here
     * pass a null alias and write AS themselves after the enclosing CASE.
     */
    private static String underscoreConcat(String[] columns, String alias)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("REPLACE(CONCAT(");
        for (int j = 0; j < columns.length; j++)
        {
            if (j != 0)
            {
                sb.append(", '_' ,");
            }
            sb.append(columns[j]);
        }
        sb.append("), '__', '')");
        if (!StringUtil.isNullOrEmpty(alias))
        {
            sb.append(" AS ").append(alias);
        }
        return sb.toString();
    }

    /**
     * Wraps each expression in brackets and deletes every empty [] pair, so empty parts drop out
     * of the Id. With CatalogName '', SchemaName dbo and TableName T, CONCAT gives [][dbo][T] and
     * REPLACE leaves [dbo][T]; if every part is empty the result is an empty string.
     */
    private static String bracketConcat(String[] columns, String alias)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("REPLACE(CONCAT('[',");
        for (int j = 0; j < columns.length; j++)
        {
            if (j != 0)
            {
                sb.append(", '][' ,");
            }
            sb.append(columns[j]);
        }
        sb.append(",']'), '[]', '')");
        // A null or empty alias leaves the bare expression, so it can be nested inside a larger
        // one.
        if (!StringUtil.isNullOrEmpty(alias))
        {
            sb.append(" AS ").append(alias);
        }
        return sb.toString();
    }
}
