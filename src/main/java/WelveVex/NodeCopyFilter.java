package WelveVex;

final class NodeCopyFilter
  implements RefPolicy
{
  @Override
  public TableName copyNode(TableName paramTableName, TableKind paramTableKind)
  {
    // Copies only the catalog, schema, table and alias into a new TableName.
    return new TableName(paramTableName.getCatalog(), paramTableName.getSchema(), paramTableName.getTable(), paramTableName.getAlias());
  }
  
  @Override
  public boolean isNotJoinPart(TableName paramTableName, TableKind paramTableKind)
  {
    return paramTableKind != TableKind.JoinPart;
  }
  
  @Override
  public boolean alwaysAccept(TableName paramTableName, TableKind paramTableKind)
  {
    return true;
  }
}
