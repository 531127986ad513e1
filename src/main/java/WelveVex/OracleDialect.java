/*
 * Supplies Oracle-specific choices for the shared dialect layer: column type names, capability
 * flags, value conversion, paging and upsert SQL. Booleans are stored as integers through
 * convertObject and mapType together. Because supportsLimit and supportsOffset report false,
 * paging is emulated in buildPagedQuery. The string kept in url is what getDefaultDriverClassName
 * returns and what getSharedDialect hands to the copy it creates.
 */
package WelveVex;

import java.sql.SQLException;
import java.util.List;

class OracleDialect extends DatabaseDialect
{
  public static final DialectType typeMapper = new OracleDialectType();

  public static final String driverClass = "oracle.jdbc.OracleDriver";

  public static final String fallbackDriverClass = "oracle.jdbc.OracleDriver";
  public static final String legacyDriverClass = "oracle.jdbc.OracleDriver";
  private String url;

  public OracleDialect(String paramString)
  {
    this.url = paramString;
  }

  public OracleDialect()
  {
    // The no-argument form stores the driver class name in url, so getDefaultDriverClassName then
    // returns that class name.
    this("oracle.jdbc.OracleDriver");
  }

  public DialectType getMetaDataFactory() {
    return typeMapper;
  }

  public String getLabel()
  {
    return "DATE";
  }

  public String getCatalogName()
  {
    return "TIMESTAMP";
  }

  public String getTypeName()
  {
    return "TIMESTAMP";
  }

  public String getNumberType()
  {
    return "Number";
  }

  protected int getMaxScale()
  {
    return 31;
  }

  public String getIntegerType()
  {
    return "Number";
  }

  public String getLongType()
  {
    return "Number";
  }

  public String getDoubleType()
  {
    return "Number";
  }

  public String getFloatType()
  {
    return "Number";
  }

  public String getSchemaName()
  {
    return "CLOB";
  }

  public String getVarcharType(boolean paramBoolean, int paramInt)
  {
    // Only a non-flagged length above 4000 becomes a CLOB. For example, (false, 5000) gives CLOB,
    // while (false, 200) gives VARCHAR2(200 CHAR) and (true, 5000) gives VARCHAR2(5000 CHAR).
    return (!paramBoolean) && (paramInt > 4000) ? "CLOB" : "VARCHAR2(" + paramInt + " CHAR)";
  }

  public String getNullValue()
  {
    return "?";
  }

  public boolean isUpperCaseIdentifiers()
  {
    return true;
  }

  public boolean supportsLimit()
  {
    return false;
  }

  public boolean supportsOffset()
  {
    return false;
  }

  public boolean supportsDecimal()
  {
    return false;
  }

  public Object convertObject(Object paramObject, int paramInt)
    throws SQLException
  {
    if ((paramObject instanceof Boolean)) {
      // Booleans become Integer 1 or 0, and every other value is left to the parent conversion.
      return Integer.valueOf(((Boolean)paramObject).booleanValue() ? 1 : 0);
    }

    return super.convertObject(paramObject, paramInt);
  }

  public int mapType(int paramInt)
  {
    switch (paramInt)
    {
    // Type code 16, the JDBC BOOLEAN code, is reported as 4, the JDBC INTEGER code; all other
    // codes pass through unchanged.
    case 16:
      return 4;
    }

    return paramInt;
  }

  protected DatabaseDialect getSharedDialect()
  {
    return new OracleDialect(this.url);
  }

  public String renderQuery(ParsedStatement query) throws Exception {
    // The settings' generator serves as the identifier quoter during rendering.
    return buildPagedQuery(query, getSettings().createGenerator(), getMetaDataFactory());
  }

  public String quoteIdentifier(String paramString1, String paramString2) throws Exception {
    return SqliteDialect2.renameTableUnquoted(paramString1, paramString2);
  }

  public boolean supportsBatch() {
    return false;
  }

  // Oracle has no LIMIT/OFFSET here, so paging is done by wrapping the query and filtering on ROWNUM
  static String buildPagedQuery(ParsedStatement paramQuery, IdentifierQuoter paramIdentifierQuoter, DialectType paramDialectType) throws Exception
  {
    Query localQuery = paramQuery.asSelect();
    DialectBase localDialectBase = DialectBase.createFor(paramDialectType);
    localDialectBase.setQuoter(paramIdentifierQuoter);

    // Statements for which asSelect gives null are rendered without wrapping.
    if (localQuery != null) {
      String str1 = "SELECT * FROM ( SELECT \"SQL\".*, ROWNUM \"ROW_NUMBER\" FROM ({0}) \"SQL\" ) WHERE \"ROW_NUMBER\" {1}";
      // ROWNUM counts from 1, so limit 10 with offset 20 gives the condition > 20 and "ROW_NUMBER"
      // <= 30, which selects rows 21 to 30.
      if ((localQuery.getLimitCount() > 0) && (localQuery.getOffsetCount() > 0)) {
        String str2 = "> " + localQuery.getOffsetCount() + " and \"ROW_NUMBER\" <= " + (localQuery.getLimitCount() + localQuery.getOffsetCount());
        return StringUtil2.format(str1, new String[] { localDialectBase.render(paramQuery.getNode()), str2 });
      }
      if ((localQuery.getLimitCount() > 0) || (localQuery.getOffsetCount() > 0)) {
        // A lone offset of 5 yields > 5 and a lone limit of 10 yields <= 10. When neither is
        // positive, the plain render at the end is returned.
        if (localQuery.getOffsetCount() > 0) {
          String str2 = "> " + localQuery.getOffsetCount();
          return StringUtil2.format(str1, new String[] { localDialectBase.render(paramQuery.getNode()), str2 });
        }if (localQuery.getLimitCount() > 0) {
          String str2 = "<= " + localQuery.getLimitCount();
          return StringUtil2.format(str1, new String[] { localDialectBase.render(paramQuery.getNode()), str2 });
        }return str1;
      }
    } return localDialectBase.render(paramQuery.getNode());
  }

  public String getDefaultDriverClassName()
  {
    return this.url;
  }

  public String buildMergeStatement(String table, String tempTable, List<String> paramList, int[] paramArrayOfInt) throws Exception
  {
    // on1 collects the key-column join terms, and on2 collects the SET assignments for the other
    // columns.
    StringBuilder on1 = new StringBuilder();
    StringBuilder on2 = new StringBuilder();
    StringBuilder sourceColumns = new StringBuilder();
    StringBuilder sourceValues = new StringBuilder();
    for (int i = 0; i < paramList.size(); i++) {
      String column = paramList.get(i);

      if (sourceColumns.length() > 0)
        sourceColumns.append(",");
      sourceColumns.append(quoteName(column));

      boolean isPrimaryKey = false;
      // paramArrayOfInt holds positions in paramList, and column i counts as a key when any entry
      // equals i.
      for (int j = 0; j < paramArrayOfInt.length; j++) {
        if (paramArrayOfInt[j] == i) {
          isPrimaryKey = true;
          break;
        }
      }
      if (isPrimaryKey) {
        if (on1.length() > 0)
          on1.append(" AND ");
        on1
          .append("A.").append(quoteName(column)).append("=B.").append(quoteName(column));
      } else {
        if (on2.length() > 0)
          on2.append(",");
        on2
          .append("A.").append(quoteName(column)).append("=B.").append(quoteName(column));
      }
      if (sourceValues.length() > 0)
        sourceValues.append(",");
      sourceValues
        .append("B.")
        .append(
        quoteName(column));
    }

    // For columns [id, name] with keys {0}, this yields ON (A.id=B.id) WHEN MATCHED THEN UPDATE
    // SET A.name=B.name, then inserts both columns from B. The update clause is dropped when every
    // column is a key, and table and tempTable are inserted as given.
    return "MERGE INTO " + table + " A USING " + tempTable + " B ON (" + on1.toString() + ")" + (on2.length() > 0 ? new StringBuilder().append(" WHEN MATCHED THEN UPDATE SET ").append(on2.toString()).toString() : "") + " WHEN NOT MATCHED THEN INSERT (" + sourceColumns.toString() + ") VALUES (" + sourceValues.toString() + ")";
  }

  public String getVersionQuery()
    throws Exception
  {
    // A fixed version string is returned without querying the database.
    return "9.0.0";
  }

  public String quote(String paramString) {
    // Empty strings skip escaping but are still passed into the quote format.
    if (!StringUtil2.isEmpty(paramString)) {
      paramString = StringUtil2.escape(paramString);
    }
    return String.format(getQuoteFormat(), new Object[] { paramString });
  }

  public String getAutoIncrementClause()
  {
    return " INTEGER Primary Key";
  }
}
