package WelveVex;

/**
 * Writes the CACHE statement that copies a whole table into the cache: CACHE SELECT * FROM
 * [table]. The cache table takes the name of the source table.
 */
class CacheReplicatorTable extends QuerySqlWriter {

    private TableReference table;

    public CacheReplicatorTable(QueryBuilder owner) {
        super(owner);
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    /**
     * The CACHE statement for the table set; empty when no table is set.
     */
    @Override
    public String build() throws Exception {
        if (table == null) {
            return "";
        }
        return "CACHE SELECT * FROM " + renderTable(table);
    }
}
