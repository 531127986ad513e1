/*
 * MySQL-derived dialect that builds upsert SQL by copying every row from sourceTable into
 * tableName.
 */
package WelveVex;

import java.util.List;

class SingleStoreDialect2 extends MySqlDialect {
    public static final String DRIVER_CLASS_NAME = "cdata.jdbc.singlestore.SingleStoreDriver";

    @Override
    public String getDefaultDriverClassName() {
        return "cdata.jdbc.singlestore.SingleStoreDriver";
    }

    @Override
    protected DatabaseDialect getSharedDialect() {
        return new SingleStoreDialect2();
    }

    /**
     * Non-key columns get col=VALUES(col) under ON DUPLICATE KEY UPDATE. Example: columns [id,
     * name, age] with keyIndexes [0] update name and age only. SELECT * requires sourceTable's
     * columns to be in the same order as tableName's.
     */
    @Override
    public String buildUpsertSql(final String tableName, final String sourceTable, final List<String> list, final int[] keyIndexes) throws Exception {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); ++i) {
            final String column = list.get(i);
            boolean isKey = false;
            for (int j = 0; j < keyIndexes.length; ++j) {
                if (i == keyIndexes[j]) {
                    isKey = true;
                    break;
                }
            }
            if (!isKey) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(this.quoteName(column)).append("=").append("VALUES(").append(this.quoteName(column)).append(")");
            }
        }
        // When every column is a key there is nothing to update, so conflicting rows are skipped
        // with INSERT IGNORE.
        if (sb.length() == 0) {
            return "INSERT IGNORE INTO " + tableName + " SELECT * FROM " + sourceTable + " AS B";
        }
        return "INSERT INTO " + tableName + " SELECT * FROM " + sourceTable + " AS B ON DUPLICATE KEY UPDATE " + sb.toString();
    }
}
