/*
 * Reads PostgreSQL logical-decoding changes for one table from a replication slot. openStream
 * wraps the base class's change-log result set in a CdcSyncRowReader. buildChangeQuery writes the
 * peek query for the slot's output plugin, either test_decoding or wal2json. When a last LSN is
 * known, the query keeps only later changes.
 */
package WelveVex;

class PgLogicalChangeSource extends AbstractPgCdcSource {
  public PgLogicalChangeSource(ConnectionContext4 context, String name, ConfigSource properties) {
    super(context, name, properties);
  }

  @Override
  public ResultSet2 openStream(CdcReader reader, ParamList params) throws Exception {
    // The base stream must be a ChangeLogResultSet, or this cast fails.
    ChangeLogResultSet changes = (ChangeLogResultSet)super.openStream(reader, params);
    return new CdcSyncRowReader(changes);
  }

  @Override
  protected String buildChangeQuery(String slotName, TableReference table, String plugin, String lastLsn) throws Exception {
    String prefix;
    if (StringUtil2.equalsIgnoreCase(plugin, "test_decoding")) {
      // test_decoding rows for a table start with the text table, then schema.table and a colon,
      // so LIKE on this prefix keeps that table's rows. Rows starting with COMMIT are kept as well
      // to mark the end of each transaction.
      prefix = "table " + this.quoteIdentifier(table.getSchema()) + "." + this.quoteIdentifier(table.getTable()) + ": ";
      if (!StringUtil2.isBlank(lastLsn)) {
        return StringUtil2.format("select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'include-timestamp', 'on') where lsn > '{1}' and (data like '{2}%' or data like '{3}%')", new String[]{escapeLiteral(slotName), escapeLiteral(lastLsn), escapeLiteral(prefix), "COMMIT "});
      } else {
        return StringUtil2.format("select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'include-timestamp', 'on') where data like '{1}%' or data like '{2}%'", new String[]{escapeLiteral(slotName), escapeLiteral(prefix), "COMMIT "});
      }
    } else if (StringUtil2.equalsIgnoreCase(plugin, "wal2json")) {
      if (!StringUtil2.isBlank(lastLsn)) {
        // wal2json restricts output to the table through its add-tables option, so no LIKE filter
        // is needed. Here the names are joined as schema.table without quoting.
        return StringUtil2.format("select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'add-tables', '{1}', 'include-timestamp', 'on') where lsn > '{2}'", new String[]{escapeLiteral(slotName), escapeLiteral(table.getSchema() + "." + table.getTable()), escapeLiteral(lastLsn)});
      } else {
        return StringUtil2.format("select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'add-tables', '{1}', 'include-timestamp', 'on')", new String[]{escapeLiteral(slotName), escapeLiteral(table.getSchema() + "." + table.getTable())});
      }
    } else {
      // Plugin names are compared ignoring case, and any other plugin raises DatabaseException.
      throw new DatabaseException("[PGSQL CDC]", "Unsupported decoding plugin: " + plugin);
    }
  }

  private static String escapeLiteral(String value) {
    // Doubles each single quote so the value stays inside the SQL string literal. For example, o'x
    // becomes o''x. A null value gives null.
    return value == null ? null : value.replace("'", "''");
  }
}
