/*
 * Runs SELECT * on a table named by the schema and table parameters of a record store, through the
 * connection object stored under "connection", and writes the result back into the store.
 * writeResult first writes one schema row per column, describing its metadata, and then one row
 * per record holding every value as a string. describe returns an XML description of the two
 * required inputs and the wildcard output.
 */
package WelveVex;

import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

/**
 * 执行系统表查询，并输出其列定义与数据行。
 */
final class SystemTableOperation implements Visitable2
{

    // schema参数
    public static final String SCHEMA_PARAM = "schema";
    // table参数
    public static final String TABLE_PARAM = "table";

    /**
     * Declares schema and table as required inputs and a wildcard output.
     */
    @Override
    public String describe()
    {
        /**
         * 提供了一个XML格式的数据结构，用于描述特定操作的接口。
         * 其中，info节点表示操作的基本信息，包括操作的标识符（“title”）和描述（“desc”）。
         * 输入参数节点（input节点）列出了该操作接受的输入参数，包括每个参数的名称和描述。
         * 输出参数节点（output节点）列出了该操作产生的输出结果。
         */
        return "<rsb:info title=\"DaemonSysOperation\" desc=\"Execute a system table query.\">\r\n" +
                "  <input name=\"schema\"       desc=\"The schema name of system table.\" required=\"True\"/>\r\n"
                + "  <input name=\"table\"       desc=\"The name of system table.\" required=\"True\"/>\r\n"
                + "  <output name=\"*\"/>\r\n"
                + "</rsb:info>";
    }

    @Override
    public void accept(RecordStore store) throws DatabaseException
    {
        String schemaName = store.readString(SCHEMA_PARAM);
        String tableName = store.readString(TABLE_PARAM);

        //从参数中取得连接
        ConnectionFacade iasConn = ((CDataConnection) store.getObjectValue("connection")).getConnection();

        /*
select * from:schemaName + "." + tableName
         */
        SelectQuery spec = new SelectQuery(null);
        CloneableArrayList<AbstractTaggedValue> selectItems = new CloneableArrayList<AbstractTaggedValue>();
        // A single wildcard item makes the query return every column of the table.
        selectItems.add(new WildcardSelectItem());
        spec.setTableRefs(selectItems);
        spec.setFirstTable(new TableReference((String) null, schemaName, tableName));

        try
        {
            CdcReader prepStmt = null;
            ResultSet2 reader = null;
            try
            {
                //预编译 & 执行
                prepStmt = iasConn.prepareQuery(new Binding(new ParsedStatement(spec.toString(), spec, QueryType.SELECT), 1));
                reader = iasConn.executeStatement(prepStmt, null, 0);
                // Writing happens while the reader is still open; the finally block closes the
                // reader and then the statement.
                writeResult(store, reader);
            }
            finally
            {
                if (reader != null)
                {
                    reader.close();
                }
                if (prepStmt != null)
                {
                    prepStmt.close();
                }
            }
        }
        catch (Exception exception)
        {
            // Any failure, including one raised while closing, is wrapped in DatabaseException
            // with the message from ErrorCodeException.messageOf.
            throw new DatabaseException(null, ErrorCodeException.messageOf(exception), exception);
        }
    }

    /*
    Write the result of a resultset to the output.
     */
    public static void writeResult(RecordStore store, ResultSet2 res) throws Exception
    {
        // 列名（小写）到序号的映射
        HashMap<String, Integer> fieldMap = new HashMap<String, Integer>();
        String columnLabel;
        ColumnInfo2 columnInfo;
        // The first pass emits one flushed schema row per column, tagged with @isschema set to
        // true.
        ColumnInfo2[] schemaFields = res.getColumns();
        for (int i = 0; i < schemaFields.length; i++)
        {
            columnInfo = schemaFields[i];
            columnLabel = columnInfo.getLabel();
            // Falls back to the original column name when the label is null or empty.
            if (StringUtil2.isNullOrEmpty(columnLabel))
            {
                columnLabel = columnInfo.getOriginalName();
            }
            store.writeString("Ordinal", i + "");
            store.writeString("@isschema", "true");
            store.writeString("IsKey", columnInfo.isKey() ? "true" : "false");
            store.writeString("NumericScale", columnInfo.getScale() + "");
            store.putObject("NumericPrecision", columnInfo.getPrecision() + "");
            store.writeString("ColumnSize", columnInfo.getSize() + "");
            store.writeString("SystemDataType", JavaTypeMapper.toJavaTypeName(columnInfo.getDataType()));
            store.writeString("Description", columnInfo.getDescription());
            store.writeString("IsAutoIncrement",  columnInfo.isAutoIncrement()? "true" : "false");
            store.writeString("BaseCatalogName", columnInfo.getBaseCatalogName());
            store.writeString("BaseSchemaName", columnInfo.getBaseSchemaName());
            store.writeString("BaseTableName", columnInfo.getBaseTableName());
            store.writeString("TableName", columnInfo.getTableName());
            store.writeString("BaseColumnName", columnInfo.getOriginalName());
            store.writeString("ColumnName", columnLabel);
            store.flush();
            // Keys are lower-cased labels mapped to column index; if a label repeats, the later
            // index replaces the earlier one.
            fieldMap.put(columnLabel.toLowerCase(), i);
        }

        // write rows.
        MetadataTable mtb = store.getCurrent();
        // The data rows go through the store's current table, which is flagged once before the
        // loop.
        mtb.setFlag(true);
        while (res.next())
        {
            Vector<String> values = new Vector<String>();
            for (int i = 0; i < schemaFields.length; i++)
            {
                // Each column is read as VARCHAR and cast to String, in column order.
                values.add((String) res.getValue(i, Types.VARCHAR));
            }
            // The same field map is attached to every row before its values are set and flushed.
            mtb.setMap(fieldMap);
            mtb.setVector(values);
            store.flush();
        }
    }

}
