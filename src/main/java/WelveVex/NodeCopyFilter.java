package WelveVex;

final class NodeCopyFilter
  implements RefPolicy
{
  @Override
  public ColumnInfo copyNode(ColumnInfo paramTableName, TableKind paramTableKind)
  {
    // Copies only the catalog, schema, table and alias into a new TableName.
    return new ColumnInfo(paramTableName.getCatalog(), paramTableName.getSchema(), paramTableName.getTable(), paramTableName.getAlias());
  }
  
  @Override
  public boolean isNotJoinPart(ColumnInfo paramTableName, TableKind paramTableKind)
  {
    return paramTableKind != TableKind.JoinPart;
  }
  
  @Override
  public boolean alwaysAccept(ColumnInfo paramTableName, TableKind paramTableKind)
  {
    return true;
  }
}
