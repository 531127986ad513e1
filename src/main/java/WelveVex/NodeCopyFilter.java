package WelveVex;

final class NodeCopyFilter
  implements RefPolicy
{
  @Override
  public ColumnInfo createEntry(ColumnInfo paramTableName, TableKind paramTableKind)
  {
    // Copies only the catalog, schema, table and alias into a new TableName.
    return new ColumnInfo(paramTableName.getCatalog(), paramTableName.getSchema(), paramTableName.getTable(), paramTableName.getAlias());
  }
  
  @Override
  public boolean shouldCollect(ColumnInfo paramTableName, TableKind paramTableKind)
  {
    return paramTableKind != TableKind.JoinPart;
  }
  
  @Override
  public boolean shouldDescend(ColumnInfo paramTableName, TableKind paramTableKind)
  {
    return true;
  }
}
