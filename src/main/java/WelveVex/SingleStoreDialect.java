/*
 * A MySQL-based data context for SingleStore. It looks up its driver by a fixed class name and
 * refuses to build connection strings. getColumns2 runs a SHOW KEYS query to mark key columns in
 * the column metadata from the base class. createTypeInfos supplies a fixed list of column types.
 */
package WelveVex;

import java.util.HashMap;
import java.util.Vector;

public class SingleStoreDialect
    extends MySqlDataContext {

    /**
     * Used by createDriver and by isSingleStoreDriver.
     */
    public static final String DRIVER_CLASS =
        "cdata.jdbc.singlestore.SingleStoreDriver";

    public static final String CONNECTION_CLASS =
        "cdata.jdbc.singlestore.SingleStoreConnection";

    public SingleStoreDialect( ConfigSource source ) {
        super( source );
    }

    @Override
    public void ensureConnected(  ) throws Exception {
        super.ensureConnected(  );
    }

    @Override
    public ColumnInfo2[] getColumns2( String catName, String schemaName,
                                String objectName ) throws Exception {
        // Base metadata is loaded first and then patched in place.
        ColumnInfo2[] cols = super.getColumns2( catName, schemaName, objectName );

        // have to query pk info manually
        TableReference ci = new TableReference( catName, schemaName, objectName );
        // Sends one query per call, using the quoted table name from getTableNameSql.
        RowReader ss = executeSimpleQuery(
            "SHOW KEYS FROM " + getTableNameSql( ci ), null );
        while ( ss.next(  ) ) {
            String colName = ss.getString( "COLUMN_NAME" );
            for ( int i = 0; i < cols.length; i++ ) {
                ColumnInfo2 col = cols[i];
                // Column names match case-insensitively. The column is rebuilt with every field
                // copied except the one right after the hidden flag, which is forced to true.
                // copyOf arguments are positional, so their order must match Column.copyOf.
                if ( StringUtil2.equalsIgnoreCase( colName, col.getColumnName(  ) ) ) {
                    cols[i] = Column.copyOf( col, col.getCatalog(  ), col.getSchema(  ),
                        col.getTable(  ), col.getDataType(  ), col.getTypeName(  ),
                        col.getColumnName(  ), col.getColumnSize(  ), col.getPrecision(  ),
                        col.getScale(  ), col.getNullable(  ), col.getDescription(  ),
                        col.getDefaultValue(  ), col.getReadOnly(  ), col.getAutoIncrement(  ),
                        col.getGenerated(  ), col.getUnique(  ), col.getHidden(  ),
                        true, col.getForeignKeyTable(  ), col.getForeignKeyColumn(  ),
                        col.getOrdinal(  ) );
                }
            }
        }

        // Columns that appear in no returned row keep their original metadata.
        return cols;
    }

    @Override
    public String getProviderName(  ) {
        return "SingleStore";
    }

    @Override
    protected DatabaseDialect createDriver( String url, String user,
                                              HashMap<String, String> properties ) throws Exception {
        // The url, user and properties are ignored; the driver is found only by DRIVER_CLASS.
        return DatabaseDialect.forClassName( DRIVER_CLASS );
    }

    @Override
    protected String buildConnectionString( HashMap<String, String> properties )
        throws Exception {
        // Always throws, so this context can't produce a connection string.
        throw new DatabaseException(
            "SingleStore",
            "The SingleStore could not invoked this method." );
    }

    @Override
    protected Vector createTypeInfos(  ) {
        // Builds a fresh list on each call, in a fixed order. Each entry pairs a type name with a
        // data type code, a size, a creation format and a base type name.
        Vector retValue = new Vector(  );

        TypeInfo vc =
            new TypeInfo(  );
        vc.typeName = "VARCHAR";
        vc.dataType = 12;
        vc.columnSize = 255;
        // createFormat has {0}-style slots, and createParams lists their names in order.
        vc.createFormat = "VARCHAR({0})";
        vc.createParams = "length";
        vc.baseTypeName = "VARCHAR";
        vc.fixedSize = false;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "LONGTEXT";
        vc.dataType = 12;
        // Unbounded text is recorded with size Integer.MAX_VALUE, is fixed-size and takes no
        // parameters, unlike VARCHAR.
        vc.columnSize = Integer.MAX_VALUE;
        vc.createFormat = "LONGTEXT";
        vc.createParams = null;
        vc.baseTypeName = "VARCHAR";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "BIT";
        vc.dataType = 16;
        vc.columnSize = 5;
        vc.createFormat = "BIT";
        vc.createParams = null;
        vc.baseTypeName = "BIT";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "LONGBLOB";
        vc.dataType = -2;
        // Binary entries also use Integer.MAX_VALUE as their size.
        vc.columnSize = Integer.MAX_VALUE;
        vc.createFormat = "LONGBLOB";
        vc.createParams = null;
        vc.baseTypeName = "BINARY";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "BIGINT";
        vc.dataType = -5;
        vc.columnSize = 19;
        vc.createFormat = "BIGINT";
        vc.createParams = null;
        vc.baseTypeName = "BIGINT";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "INT";
        vc.dataType = 4;
        vc.columnSize = 10;
        vc.createFormat = "INT";
        vc.createParams = null;
        vc.baseTypeName = "INTEGER";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "SMALLINT";
        vc.dataType = 5;
        vc.columnSize = 5;
        vc.createFormat = "SMALLINT";
        vc.createParams = null;
        vc.baseTypeName = "SMALLINT";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "FLOAT";
        vc.dataType = 6;
        vc.columnSize = 24;
        vc.createFormat = "FLOAT";
        vc.createParams = null;
        vc.baseTypeName = "FLOAT";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "DOUBLE";
        vc.dataType = 8;
        vc.columnSize = 53;
        vc.createFormat = "DOUBLE";
        vc.createParams = null;
        vc.baseTypeName = "DOUBLE";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "DECIMAL";
        vc.dataType = 3;
        vc.columnSize = 65;
        vc.createFormat = "DECIMAL({0}, {1})";
        vc.createParams = "precision, scale";
        vc.baseTypeName = "DECIMAL";
        vc.fixedSize = true;
        // The only numeric entry marked non-mappable; it carries default precision "30" and scale
        // "0" as strings.
        vc.mappable = false;
        vc.defaultPrecision = "30";
        vc.defaultScale = "0";
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "DATE";
        vc.dataType = 91;
        vc.columnSize = 3;
        vc.createFormat = "DATE";
        vc.createParams = null;
        vc.baseTypeName = "DATE";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "TIME";
        vc.dataType = 92;
        vc.columnSize = 5;
        vc.createFormat = "TIME";
        vc.createParams = null;
        vc.baseTypeName = "TIME";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "DATETIME";
        vc.dataType = 93;
        vc.columnSize = 6;
        // Takes a single precision slot and lists its own name as an alias.
        vc.createFormat = "DATETIME({0})";
        vc.createParams = "precision";
        vc.baseTypeName = "TIMESTAMP";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        vc.aliases = new String[] { "DATETIME" };
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        // Each unsigned entry uses the same text for its type name, create format and base name.
        vc.typeName = "UNSIGNED TINYINT";
        vc.dataType = 994;
        vc.columnSize = 3;
        vc.createFormat = "UNSIGNED TINYINT";
        vc.createParams = null;
        vc.baseTypeName = "UNSIGNED TINYINT";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "UNSIGNED SMALLINT";
        vc.dataType = 1005;
        vc.columnSize = 5;
        vc.createFormat = "UNSIGNED SMALLINT";
        vc.createParams = null;
        vc.baseTypeName = "UNSIGNED SMALLINT";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "UNSIGNED INT";
        vc.dataType = 1004;
        vc.columnSize = 10;
        vc.createFormat = "UNSIGNED INT";
        vc.createParams = null;
        vc.baseTypeName = "UNSIGNED INTEGER";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        vc.typeName = "UNSIGNED BIGINT";
        vc.dataType = 995;
        vc.columnSize = 19;
        vc.createFormat = "UNSIGNED BIGINT";
        vc.createParams = null;
        vc.baseTypeName = "UNSIGNED BIGINT";
        vc.fixedSize = true;
        vc.mappable = true;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        vc =
            new TypeInfo(  );
        // The format has a slot but createParams is null. The entry is variable-size, not
        // mappable, and its base name is UUID.
        vc.typeName = "VARCHAR(36)";
        vc.dataType = 66647;
        vc.columnSize = 36;
        vc.createFormat = "VARCHAR({0})";
        vc.createParams = null;
        vc.baseTypeName = "UUID";
        vc.fixedSize = false;
        vc.mappable = false;
        vc.defaultPrecision = null;
        vc.defaultScale = null;
        retValue.add( vc );

        return retValue;
    }

    /**
     * Returns false for null or empty input; otherwise compares with DRIVER_CLASS through
     * sameText.
     */
    public static boolean isSingleStoreDriver( String driverClass ) {
        return !StringUtil2.isNullOrEmpty( driverClass ) &&
            StringUtil2.sameText( driverClass, DRIVER_CLASS );
    }
}
