package WelveVex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyTreeAndMetadataHelperTest {

    @Test
    public void keysPromotedAndCompletedAsTheyRepeat() throws Exception {
        TreeNode4 tree = new TreeNode4(true);
        assertEquals(-1, tree.countOf("a"));
        tree.pushEntry("a", "<a>");
        assertEquals(TreeNode4.STATE_NONE, tree.countOf("a"));
        // a child under the open entry promotes it to partial
        tree.pushEntry("a/b", "<b>");
        assertEquals(TreeNode4.STATE_PARTIAL, tree.countOf("a"));
        assertEquals(TreeNode4.STATE_NONE, tree.countOf("a/b"));
        tree.popEntry("a/b", "</b>");
        tree.popEntry("a", "</a>");
        // the same key again at top level is complete and gets an entry of its own
        tree.pushEntry("a", "<a>");
        assertEquals(TreeNode4.STATE_COMPLETE, tree.countOf("a"));
        assertEquals(2, tree.getEntryCount());
        assertEquals("a", tree.getEntry(1).getName());
        // reset keeps the shared counts, clearAll drops them
        tree.reset();
        assertEquals(0, tree.getEntryCount());
        assertEquals(TreeNode4.STATE_COMPLETE, tree.countOf("a"));
        tree.clearAll();
        assertEquals(-1, tree.countOf("a"));
    }

    @Test
    public void datesTakeTheDateOrDateTimeFormat() throws Exception {
        MetadataTable info = RowFactory.create();
        info.setRaw("DateStringFormat", "yyyy/MM/dd");
        info.setRaw("DateTimeStringFormat", "dd.MM.yyyy HH:mm");
        assertEquals("2024/03/05", MetadataHelper.formatDateString(info, "2024-03-05 00:00:00"));
        assertEquals("05.03.2024 10:20", MetadataHelper.formatDateString(info, "2024-03-05 10:20:30"));
        // no separator: not a date, kept as it is
        assertEquals("abc", MetadataHelper.formatDateString(info, "abc"));
    }

    @Test
    public void aForeignKeyUsageRowNamesTheColumnItReferences() throws Exception {
        ColumnStore store = new ColumnStore() {
            public void open() {}
            public void close() {}
            public NameList[] getCatalogs() { return null; }
            public TableInfo2[] getTables(String schema, String table, String type) { return null; }
            public TableInfo2[] getViews(String schema, String table, String type) { return null; }
            public ColumnInfo2[] getColumns(String catalog, String schema, String table) { return null; }
            public ResultSet2 executeQuery(ParsedStatement statement, ParamList params, int maxRows) { return null; }
            public int executeUpdate(ParsedStatement statement, ParamList params) { return 0; }
            public RowHandler3 getRowHandler() { return null; }
            public void registerInvocable(Invocable proc) {}
            public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) { return new PrimaryKeyInfo[0]; }
            public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int type) {
                return new ForeignKeyInfo[] { new ForeignKeyInfo((short) 1, null, null, "parent", "id", null, null, "child", "parent_id",
                    "PRIMARY", "fk_child", 7, null) };
            }
        };
        ConnectionContext2 context = new ConnectionContext2();
        context.add("test", store);
        KeyColumnUsageTable table = new KeyColumnUsageTable(context, new ColumnInfo2[] {
            new ColumnInfo2("COLUMN_NAME", java.sql.Types.VARCHAR, 64), new ColumnInfo2("REFERENCED_COLUMN_NAME", java.sql.Types.VARCHAR, 64) });
        table.setTypeName("parent");
        ResultSet2 rows = table.createResult();
        assertEquals(true, rows.next());
        assertEquals("parent_id", rows.getValue(0));
        assertEquals("id", rows.getValue(1));
    }
}
