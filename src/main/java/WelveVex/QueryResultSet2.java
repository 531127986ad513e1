/*
 * Adapts a JDBC ResultSet and its Statement to ResultSet2, keeping a row counter, building column
 * descriptions on first request and converting each value to a requested SQL type. With a
 * BaseDatabase, columns and raw values come from it and the converter from its connection; without
 * one, plain metadata and JDBC getters are used. Conversion failures for types named in the
 * ignoretypeerrors property are reported and turned into null. checkReady advances the Statement
 * to its next result set, clearing cached columns and counters.
 */
package WelveVex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class QueryResultSet2 implements Checkable, ResultSet2 {

    private ResultSet resultSet = null;
    private int startIndex = -1;
    /**
     * Starts at -1 before the first row; next and previous move it by one only when the cursor
     * actually moved, and absolute sets it to the index as passed.
     */
    private int rowNum = -1;
    private boolean ignoreErrors = true;
    /**
     * Filled lazily by getColumns and cleared by reset when a new result set is taken.
     */
    private ColumnInfo2[] columns = null;
    private BaseDatabase options;
    private ValueConverter2 typeConverter;
    /**
     * null means no type is ignored, an empty array means every type is, and otherwise the array
     * lists the ignored type codes.
     */
    private int[] ignoredTypes;
    private StatementNode statementNode;
    private Statement statement;

    public QueryResultSet2(Statement stmt, ResultSet set, int startIndex, BaseDatabase options) throws Exception {
       this(stmt, set, (StatementNode)null, startIndex, options);
    }

    public QueryResultSet2(Statement stmt, ResultSet set, StatementNode statementNode, int startIndex, BaseDatabase options) throws Exception {
       this.resultSet = set;
       this.startIndex = startIndex;
       this.rowNum = -1;
       this.options = options;
       this.ignoredTypes = null;
       this.statementNode = statementNode;
       this.columns = null;
       this.statement = stmt;
       if(this.options != null) {
          // The connection's own converter is used only for a ConnectionProperties3; the shared
          // template serves every other case, including a null options.
          if(this.options.dataConnection instanceof ConnectionProperties3) {
             ConnectionProperties3 cs = (ConnectionProperties3)this.options.dataConnection;
             this.typeConverter = cs.getReader();
          } else {
             this.typeConverter = ValueConverter2.template;
          }

          String xt = this.options.dataConnection.getProperty("ignoretypeerrors");
          if(!StringUtil2.isNullOrEmpty(xt)) {
             String[] itypes = StringUtil2.split(xt, ',');
             this.ignoredTypes = new int[itypes.length];

             for(int i = 0; i < itypes.length; ++i) {
                String itype = itypes[i];
                // A "*" anywhere in the list switches to ignore-all and drops codes read before
                // it, so "x,*" yields an empty array.
                if(itype.equals("*")) {
                   this.ignoredTypes = new int[0];
                   break;
                }

                this.ignoredTypes[i] = ColumnFactory.getSqlType(itype);
             }
          }
       } else {
          this.typeConverter = ValueConverter2.template;
       }

    }

    public void setIgnoreErrors(boolean ignoreErrors) {
       this.ignoreErrors = ignoreErrors;
    }

    @Override
    public boolean previous() throws Exception {
       try {
          // A null result set reads as no row; failures are wrapped in DatabaseException carrying
          // the original message.
          boolean bRet = this.resultSet != null && this.resultSet.previous();
          if(bRet) {
             --this.rowNum;
          }

          return bRet;
       } catch (Exception ex) {
          throw new DatabaseException("RealDbQueryResultSet", ErrorCodeException.messageOf(ex));
       }
    }

    @Override
    public boolean next() throws Exception {
       try {
          boolean bRet = this.resultSet != null && this.resultSet.next();
          if(bRet) {
             ++this.rowNum;
          }

          return bRet;
       } catch (Exception ex) {
          throw new DatabaseException("RealDbQueryResultSet", ErrorCodeException.messageOf(ex), ex);
       }
    }

    @Override
    public boolean absolute(int nIndex) throws Exception {
       try {
          boolean bRet = this.resultSet != null && this.resultSet.absolute(nIndex);
          if(bRet) {
             this.rowNum = nIndex;
          }

          return bRet;
       } catch (Exception ex) {
          throw new DatabaseException("RealDbQueryResultSet", ErrorCodeException.messageOf(ex), ex);
       }
    }

    @Override
    public void close() throws Exception {
       try {
       	// The field is cleared even when closing the result set throws, and errors from closing
       	// the statement are ignored.
       	if(this.resultSet != null) {
       		this.resultSet.close();
       	}
       } finally {
       	this.resultSet = null;
       }

       try {
          if(this.statement != null) {
             this.statement.close();
          }
       } catch (Exception ignored) {
          ;
       }

       this.statement = null;
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
       // Columns come from an empty list when there is no result set, from buildColumns without
       // options, and otherwise from options.readResultColumns.
       if(this.columns == null) {
          List xcolumns;
          if(this.resultSet == null) {
             xcolumns = new ArrayList();
          } else if(this.options == null) {
             xcolumns = buildColumns(this.resultSet, this.statementNode);
          } else {
             xcolumns = this.options.readResultColumns(this.resultSet, this.statementNode);
          }

          // The target array is UpperCaseColumnInfo, so every element must be of that type or
          // toArray throws ArrayStoreException.
          this.columns = (ColumnInfo2[])xcolumns.toArray(new UpperCaseColumnInfo[xcolumns.size()]);
       }

       return this.columns;
    }

    @Override
    public Object getValue(int nIndex) throws Exception {
       return this.readObject(nIndex);
    }

    @Override
    public Object getValue(int nIndex, int columnType) throws Exception {
       return this.readObjectOfType(nIndex, columnType);
    }

    @Override
    public int getColumnCount() {
       // Returns 0 when building the columns fails, since the exception is swallowed.
       int count = 0;

       try {
          count = this.getColumns().length;
       } catch (Exception ignored) {
          ;
       }

       return count;
    }

    @Override
    public int getRowCount() throws Exception {
       // Returns startIndex as given to the constructor, or -1 after reset, not the number of rows
       // read.
       return this.startIndex;
    }

    @Override
    public void setListener(Options2 callback) {
    }

    private Object readObject(int nIndex) throws Exception {
       // -99 marks an untyped read: convertValue returns the raw value, after date wrapping,
       // without conversion.
       return this.convertValue(nIndex, -99, 0);
    }

    private Object readObjectOfType(int nIndex, int columnType) throws Exception {
       int len = 0;
       ColumnInfo2[] cols = this.getColumns();
       if(nIndex > -1 && cols != null && nIndex < cols.length) {
          // Only types 2, 3, 6 and 8 pass the column's scale on as len, and only for an index
          // inside the column array; all others use 0.
          switch(columnType) {
          case 2:
          case 3:
          case 6:
          case 8:
             len = cols[nIndex].getScale();
             break;
          default:
             break;
          }
       }

       return this.convertValue(nIndex, columnType, len);
    }

    private Object convertValue(int nIndex, int columnType, int len) throws Exception {
       Object val = this.readRawValue(nIndex, columnType);
       // java.sql.Date and Time are both java.util.Date subclasses, so each is wrapped in
       // DateTimeValue, with week offset 1 for a date, 2 for a time and none set for anything else
       // such as a Timestamp.
       if(val instanceof Date) {
          DateTimeValue v = new DateTimeValue((Date)val);
          if(val instanceof java.sql.Date) {
             v.setWeekOffset(1);
          } else if(val instanceof Time) {
             v.setWeekOffset(2);
          }

          val = v;
       }

       try {
          // Type 12 is formatted to text by the connection's converter, and types -2, -3 and -4
          // come back untouched.
          if(columnType == 12) {
             return this.typeConverter.formatValue(val);
          } else if(columnType != -2 && columnType != -3 && columnType != -4) {
             if(columnType == -99) {
                return val;
             } else if((columnType == 92 || columnType == 91 || columnType == 93) && val instanceof DateTimeValue) {
                return val;
             } else if(columnType == 92 && val instanceof TimeValue4) {
                return val;
             } else if(columnType == 66647) {
                ColumnInfo2[] columns = this.getColumns();
                if(columns != null && nIndex < columns.length) {
                   return this.toUuid(val);
                } else {
                   return val;
                }
             } else if(columnType == 3 && val instanceof BigDecimal) {
                return val;
             } else if(!(val instanceof Clob) && !(val instanceof InputStream) && !(val instanceof Blob) && !(val instanceof Reader) && !(val instanceof NClob)) {
                String e = ValueConverter2.template.formatValue(val);
                return ValueConverter2.template.convertValue(e, columnType, len);
             } else {
                return val;
             }
          } else {
             return val;
          }
       } catch (Exception ex) {
          // Only conversion sits in this try, so read errors from readRawValue propagate.
          // ignoredTypes is set only when options exists, so options is non-null whenever this
          // branch reports to the error sink and returns null.
          if(this.isIgnoredType(columnType)) {
             if(this.options.dataConnection != null) {
                ErrorSink sink = this.options.dataConnection.getErrorSink();
                if(sink != null) {
                   sink.report(0, "", ErrorCodeException.messageOf(ex));
                }
             }

             return null;
          } else {
             throw ex;
          }
       }
    }

    private Object readRawValue(int nIndex, int nColumnType) throws Exception {
       try {
          Object e;
          if(this.options == null) {
             // Without options, nIndex is zero-based and shifted by one for JDBC, and the getter
             // follows the type: a binary stream for -4, a Clob for -1 and 2005, an NClob for -16
             // and 2011, date, time or timestamp for 91 to 93, and getObject otherwise.
             if(nColumnType == -4) {
                e = this.resultSet.getBinaryStream(nIndex + 1);
             } else if(nColumnType != -1 && nColumnType != 2005) {
                if(nColumnType != -16 && nColumnType != 2011) {
                   if(nColumnType == 91) {
                      e = this.resultSet.getDate(nIndex + 1);
                   } else if(nColumnType == 92) {
                      e = this.resultSet.getTime(nIndex + 1);
                   } else if(nColumnType == 93) {
                      e = this.resultSet.getTimestamp(nIndex + 1);
                   } else {
                      e = this.resultSet.getObject(nIndex + 1);
                   }
                } else {
                   e = this.resultSet.getNClob(nIndex + 1);
                }
             } else {
                e = this.resultSet.getClob(nIndex + 1);
             }
          } else {
             e = this.options.getResultValue(this.resultSet, nIndex, nColumnType);
          }

          String text = e instanceof String?(String)e:null;
          // These two marker strings are mapped to Boolean values; any other string is returned
          // unchanged.
          if(text != null && text.equals("__0_false__")) {
             return false;
          } else if(text != null && text.equals("__1_true__")) {
             return true;
          } else {
             return e;
          }
       } catch (Exception ex) {
          // The failure is logged when options exist and then rethrown with the column index added
          // to the message.
          if(this.options != null) {
             this.options.logMessageWithParams(1, "RealDbQueryResultSet.getObjectInternal is failed.. Error: {0}, Trace: {1}", new String[]{ErrorCodeException.messageOf(ex), StringUtil2.stackTraceOf(ex)});
          }

          throw new DatabaseException("RealDbQueryResultSet", ErrorCodeException.messageOf(ex) + " ColumnIndex: " + nIndex + ".", ex);
       }
    }

    private boolean isIgnoredType(int type) {
       // Linear scan of the listed codes; see ignoredTypes for what null and empty mean.
       if(this.ignoredTypes == null) {
          return false;
       } else if(this.ignoredTypes.length == 0) {
          return true;
       } else {
          int[] types = this.ignoredTypes;
          int count = this.ignoredTypes.length;

          for(int i = 0; i < count; ++i) {
             int t = types[i];
             if(t == type) {
                return true;
             }
          }

          return false;
       }
    }

    private static List<UpperCaseColumnInfo> buildColumns(ResultSet rs, StatementNode statementNode) throws Exception {
       ResultSetMetaData md = rs.getMetaData();
       int nColumns = rs.getMetaData().getColumnCount();
       ArrayList retval = new ArrayList();

       for(int i = 0; i < nColumns; ++i) {
          int ix = i + 1;
          String catalogName = null;
          try {
             // Any Throwable from the catalog lookup is swallowed and leaves the catalog null.
             catalogName = md.getCatalogName(ix);
          } catch (Throwable ignored) {
             ;
          }
          String schemaName = md.getSchemaName(ix);
          String tableName = null;
          // The source table is taken from statementNode only when its attribute count equals the
          // result's column count; otherwise the metadata is used.
          if(statementNode != null && statementNode.getAttributes() != null && statementNode.getAttributes().size() == nColumns) {
             TableReference attrs = BaseDatabase.getSourceTable(statementNode, i);
             if(attrs != null) {
                tableName = attrs.getTable();
             }
          }

          if(tableName == null) {
             // A null table name from metadata becomes an empty string.
             tableName = md.getTableName(ix) == null?"":md.getTableName(ix);
          }

          String label = md.getColumnLabel(ix);
          String name = label;
          boolean writeable = false;
          int columnType = md.getColumnType(ix);
          String columnTypeName = md.getColumnTypeName(ix);
          ArrayList attrs1 = new ArrayList();
          attrs1.add("SystemDataType");
          attrs1.add(columnTypeName);
          // Each column gets its zero-based position, the label as both label and name, the table
          // for two table fields, writeable false, and a SystemDataType attribute holding the
          // driver's type name; only columnNoNulls (0) marks it non-nullable, so unknown
          // nullability counts as nullable.
          retval.add(new UpperCaseColumnInfo(ix - 1, catalogName, schemaName, tableName, tableName, label, name, columnType, 0, md.getColumnDisplaySize(ix), md.getPrecision(ix), md.getScale(ix), false, false, false, md.isNullable(ix) != 0, md.isReadOnly(ix), writeable, md.isAutoIncrement(ix), (String)null, (String)null, attrs1));
       }

       return retval;
    }

    @Override
    public boolean checkReady() throws Exception {
       // getMoreResults is asked only while a result set is held; when it reports another result
       // set, cached columns and counters are cleared before the new one is taken, so startIndex
       // becomes -1.
       if(this.resultSet == null) {
          return false;
       } else {
          boolean hasNext = this.statement.getMoreResults();
          if(hasNext) {
             this.reset();
             this.resultSet = this.statement.getResultSet();
          }

          return hasNext;
       }
    }

    @Override
    public boolean isReady() {
       return false;
    }

    private UUID toUuid(Object val) {
       if(val == null) {
          return null;
       } else {
          UUID uuid;
          // A 16-byte array is read big-endian, bytes 0 to 7 as the high half and 8 to 15 as the
          // low; bytes 0 and 8 need no mask because <<56 pushes their sign extension out, so bytes
          // 00 01 ... 0F give high bits 0x0001020304050607.
          if(val instanceof byte[] && ((byte[])val).length == 16) {
             byte[] bytes = (byte[])val;
             long mostSigBits = (long)bytes[0] << 56 | (0xffL & bytes[1]) << 48 | (0xffL & bytes[2]) << 40 | (0xffL & bytes[3]) << 32 | (0xffL & bytes[4]) << 24 | (0xffL & bytes[5]) << 16 | (0xffL & bytes[6]) << 8 | (0xffL & bytes[7]);
             long leastSigBits = (long)bytes[8] << 56 | (0xffL & bytes[9]) << 48 | (0xffL & bytes[10]) << 40 | (0xffL & bytes[11]) << 32 | (0xffL & bytes[12]) << 24 | (0xffL & bytes[13]) << 16 | (0xffL & bytes[14]) << 8 | (0xffL & bytes[15]);
             uuid = new UUID(mostSigBits, leastSigBits);
          } else if(val instanceof String) {
             // A badly formed string makes UUID.fromString throw, which convertValue handles like
             // any conversion failure; arrays of other lengths and other types give null.
             uuid = UUID.fromString((String)val);
          } else if(val instanceof UUID) {
             uuid = (UUID)val;
          } else {
             uuid = null;
          }

          return uuid;
       }
    }

    private void reset() {
       // Clears state so that getColumns rebuilds from the next result set.
       this.columns = null;
       this.resultSet = null;
       this.rowNum = -1;
       this.startIndex = -1;
    }
}
