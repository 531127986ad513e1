/*
 * Answers a select from rows the connection already holds, treating the rows of its execution
 * result as a metadata table. preprocess loads the column metadata and looks up the statistics for
 * the queried table. When any selected column is missing from the first held row, it rewrites the
 * statement into a filtered SELECT * and sets needsRewrite. executeQuery then takes the normal
 * cached path for a rewritten query, or serves the held rows directly through a ResultRowSource.
 * When the SupportLastResultQuery option is on, both steps instead hand the query to a passthrough
 * statement.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

class TableMetadataQuery2 extends CachingSelectStatement
{
    // Set when the select has been rewritten into a lookup on the metadata table.
    private boolean needsRewrite = false;

    @Override
    protected void preprocess()
        throws Exception
    {
        // With the option on, none of the preprocessing runs, so needsRewrite stays false.
        if( this.connection.getBooleanOption(
            ConnectorProperty.SupportLastResultQuery, false) )
            return;

        super.preprocess();
        this.getColumnMetadata();

        ColumnInfoList stats = null;

        String query = this.queryKey == null ? null : this.queryKey.getTableName();
        if( this.columnMetadata != null && query != null )
        {
            // Metadata keys are looked up in lower case, so a query on Users finds the statistics
            // stored under users.
            String key = query.toLowerCase();
            if( this.columnMetadata.containsKey(key) )
                stats = this.columnMetadata.get(key);
        }

        Query select = this.query.asSelect();
        // Only simple selects are considered; any other select runs as written.
        if( select == null || !select.isSimple() )
            return;

        List<MetadataTable> rows = this.getRows();
        // With no held rows there is nothing to compare against, so the query is left as written.
        if( rows == null || rows.size() < 1 )
            return;

        MetadataTable row = rows.get(0);
        // Missing statistics or an empty column list are both reported as the table not being in
        // the metadata database.
        if( stats == null || (!(this.query.asSelect().getColumns().size() > 0)) )
        {
            throw new DatabaseException(
                "", Messages3.format(
                "The table '{0}' was not found in the metadata database.",
                new Object[] { query }));
        }
        else
        {
            for( NamedNode column : this.query.asSelect().getColumns() )
            {
                // A single selected column absent from the first row is enough to trigger the
                // rewrite, and the loop stops there.
                if( row.getRaw(column.getName()) == null )
                {
                    this.needsRewrite = true;
                    break;
                }
            }

            if( this.needsRewrite )
            {
                ParsedStatement stmt = buildSelectQuery(query, stats, row);

                QueryBuilder builder = QueryBuilder.createDefault();
                // The original select is marked non-simple before generation, and the filter query
                // is installed in the builder before the SQL is regenerated and parsed again.
                select.setSimple(false);
                builder.generate((StatementNode) select);
                builder.setQuery(stmt.getNode());
                this.setQueryAndBind(ParsedStatement.parse(builder.buildSql()));
            }
        }
    }

    @Override
    protected ResultSet2 executeQuery()
        throws Exception
    {
        if( this.connection.getBooleanOption(
            ConnectorProperty.SupportLastResultQuery, false) )
        {
            PassthroughStatement command = new PassthroughStatement();
            command.setQuery(this.query);
            command.setConnection(this.connection);
            command.setMaxRows(this.getMaxRows());
            command.prepare();
            return command.execute(this.parameters);
        }

        if( this.needsRewrite )
            return super.executeQuery();

        // Without an execution result, an empty row list is served.
        List<MetadataTable> rows = null;
        if( this.connection.getExecutionResult() != null )
            rows = this.getRows();
        else
            rows = new ArrayList<MetadataTable>();

        ParsedStatement stmt = this.query;
        // Wildcard selects are expanded by QueryRewriter before the statement is handed to the row
        // source.
        if( this.query.asSelect() != null && this.query.asSelect().hasWildcard() )
            stmt = QueryRewriter.rewriteQuery(this.query, this);

        ResultRowSource result = new ResultRowSource(
            this.connection, stmt.getNode(), (List) rows);

        result.initialize(this.columnMetadata);

        return result;
    }

    private List<MetadataTable> getRows()
    {
        List<MetadataTable> rows = null;
        String key = this.queryKey == null ? null : this.queryKey.getTableName();
        ExecutionResult result = this.connection.getExecutionResult();
        if( result != null )
        {
            // With no table key every held row is returned; otherwise only what lastResultsFor
            // gives for that table name.
            if( this.queryKey == null || StringUtils2.isBlank(key) )
                rows = result.getRows();
            else
                rows = result.lastResultsFor(key);
        }

        return rows;
    }

    /**
     * Builds "SELECT * FROM [t] WHERE [c1] = v1 AND ...", using only the columns that stats marks
     * case sensitive, with values taken from zeroRow. If no column qualifies, the WHERE clause is
     * omitted.
     */
    private static ParsedStatement buildSelectQuery(
            String tableName, ColumnInfoList stats, MetadataTable zeroRow)
        throws DatabaseException
    {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM ").append(quoteIdentifier(tableName));

        boolean firstColumn = true;
        for(int i = 0; i < stats.getCount(); i++)
        {
            if( stats.isCaseSensitive(i) )
            {
                query.append(firstColumn ? " WHERE " : " AND ");

                String columnName = stats.getColumnName(i);
                query.append(quoteIdentifier(columnName)).append(" = ");

                boolean quotes = true;
                // The value from getPrecision is compared with the java.sql.Types numeric and
                // boolean codes; those columns get unquoted values and every other column gets a
                // quoted literal.
                switch( stats.getPrecision(i) )
                {
                    case java.sql.Types.TINYINT:
                    case java.sql.Types.BIGINT:
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.SMALLINT:
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.DOUBLE:
                    case java.sql.Types.BOOLEAN:
                        quotes = false;
                        break;
                }

                String value = zeroRow.getRaw(columnName);
                // An unquoted value must still parse as a number or read true or false, otherwise
                // it is quoted, so 42 stays 42 but 4x2 becomes '4x2'; a null value is appended as
                // the text null.
                if( quotes == false && (value == null || isPlainLiteral(value)) )
                    query.append(value);
                else
                {
                    query.append(quoteLiteral(value));
                }

                firstColumn = false;
            }
        }

        return ParsedStatement.parse(query.toString());
    }

    private static String quoteIdentifier(String name)
    {
        // Closing brackets are doubled, so a]b becomes [a]]b].
        return "[" + String.valueOf(name).replace("]", "]]") + "]";
    }

    private static String quoteLiteral(String value)
    {
        // Single quotes are doubled, so it's becomes 'it''s'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    private static boolean isPlainLiteral(String value)
    {
        // Booleans match in any case; anything else must parse as a BigDecimal, so 1e3 passes and
        // 1,000 does not.
        if( "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) )
            return true;
        try
        {
            new java.math.BigDecimal(value);
            return true;
        }
        catch( NumberFormatException ex )
        {
            return false;
        }
    }
}
