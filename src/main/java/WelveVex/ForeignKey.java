package WelveVex;

import java.util.List;

/**
 * One column of a foreign key, as a metadata call gives it: its position in the key (KEY_SEQ),
 * the referenced (primary key) catalog, schema, table and column, the referencing (foreign key)
 * catalog, schema, table and column, the names of both keys, the deferrability, and the key's
 * extra attributes as a flat list of name/value pairs. getCatalog, getSchema and getTable give
 * the table that holds the foreign key.
 */
public class ForeignKey
{
  private final short keySeq;
  private final String pkCatalog;
  private final String pkSchema;
  private final String pkTable;
  private final String pkColumn;
  private final String fkCatalog;
  private final String fkSchema;
  private final String fkTable;
  private final String fkColumn;
  private final String pkName;
  private final String fkName;
  private final int deferrability;
  private final List<String> extraInfo;

  public ForeignKey(short keySeq, String pkCatalog, String pkSchema, String pkTable, String pkColumn,
      String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkName, String fkName,
      int deferrability, List options)
  {
    this.keySeq = keySeq;
    this.pkCatalog = pkCatalog;
    this.pkSchema = pkSchema;
    this.pkTable = pkTable;
    this.pkColumn = pkColumn;
    this.fkCatalog = fkCatalog;
    this.fkSchema = fkSchema;
    this.fkTable = fkTable;
    this.fkColumn = fkColumn;
    this.pkName = pkName;
    this.fkName = fkName;
    this.deferrability = deferrability;
    this.extraInfo = options;
  }

  public short getKeySeq() { return keySeq; }
  public String getPkCatalog() { return pkCatalog; }
  public String getPkSchema() { return pkSchema; }
  public String getPkTable() { return pkTable; }
  public String getPkColumn() { return pkColumn; }
  public String getFkCatalog() { return fkCatalog; }
  public String getFkSchema() { return fkSchema; }
  public String getFkColumn() { return fkColumn; }
  public String getPkName() { return pkName; }
  public String getFkName() { return fkName; }
  public String getCatalog() { return fkCatalog; }
  public String getSchema() { return fkSchema; }
  public String getTable() { return fkTable; }
  public int getDeferrability() { return deferrability; }
  public List<String> getExtraInfo() { return extraInfo; }
}
