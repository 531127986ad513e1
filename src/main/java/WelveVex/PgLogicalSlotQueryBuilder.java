/*
 * Builds the PostgreSQL query that reads one table's pending changes from a logical replication
 * slot, with pg_logical_slot_peek_changes, which returns the changes without consuming them. The
 * filter depends on the decoding plugin. For test_decoding, output rows are matched by their text
 * prefix. For wal2json, the table is passed to the plugin's add-tables option. Any other plugin is
 * rejected with an exception.
 */
package WelveVex;

class PgLogicalSlotQueryBuilder extends AbstractPgCdcSource
{
    public PgLogicalSlotQueryBuilder(ConnectionContext4 context, String slotName,
        ConfigSource conn)
    {
        super(context, slotName, conn);
    }
    
    @Override
    protected String buildChangeQuery(String slotName, TableReference table, String plugin, String lastLsn)
        throws Exception
    {
        // test_decoding writes each change as text beginning "table <schema>.<table>: ", so a LIKE
        // prefix match keeps only this table's rows.
        if(StringUtils2.equalsIgnoreCase(plugin, "test_decoding"))
        {
            String tablePattern = "table " + quoteIdentifier(table.getSchema()) + "." +
                quoteIdentifier(table.getTable()) + ": ";

            // With a last LSN this branch uses >=, so the change at that LSN is returned again;
            // the wal2json branch uses > and skips it.
            if(!StringUtils2.isNullOrEmpty(lastLsn))
            {
                return StringUtils2.format("select xid, data from pg_logical_slot_peek_changes('{0}', " +
                    "NULL, NULL) where lsn >= '{1}' and data like '{2}%'",
                    new String[]{
                        escapeLiteral(slotName),
                        escapeLiteral(lastLsn),
                        escapeLiteral(tablePattern)});
            }
            else
            {
                return StringUtils2.format("select xid, data from pg_logical_slot_peek_changes('{0}', " +
                    "NULL, NULL) where data like '{1}%'",
                    new String[]{
                        escapeLiteral(slotName),
                        escapeLiteral(tablePattern)});
            }            
        }
        else if(StringUtils2.equalsIgnoreCase(plugin, "wal2json"))
        {            
            // The schema and table are joined unquoted with a dot, as the add-tables option
            // expects, and wal2json filters the rows itself.
            if(!StringUtils2.isNullOrEmpty(lastLsn))
            {
                return StringUtils2.format("select xid, data from pg_logical_slot_peek_changes('{0}', " +
                    "NULL, NULL, 'add-tables', '{1}') where lsn > '{2}'",
                    new String[]{
                        escapeLiteral(slotName),
                        escapeLiteral(table.getSchema() + "." + table.getTable()),
                        escapeLiteral(lastLsn)});
            }
            else
            {
                return StringUtils2.format("select xid, data from pg_logical_slot_peek_changes('{0}', " +
                    "NULL, NULL, 'add-tables', '{1}')",
                    new String[]{
                        escapeLiteral(slotName),
                        escapeLiteral(table.getSchema() + "." + table.getTable())});
            }            
        }
        else
            throw new DatabaseException("[PGSQL CDC]", "Unsupported " +
                "decoding plugin: " + plugin);
    }

    /**
     * Doubles the single quotes of a value placed inside a SQL string literal.
     */
    private static String escapeLiteral(String value)
    {
        // For example, O'Brien becomes O''Brien, so it can sit inside '...'. A null value stays
        // null.
        return value == null ? null : value.replace("'", "''");
    }
}
