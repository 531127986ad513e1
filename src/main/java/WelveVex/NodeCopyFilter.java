/*
 * A table-collection policy that collects every table reference except join parts and always
 * allows descent. Each reference is recorded as a new TableReference holding its catalog, schema,
 * table and alias.
 */
package WelveVex;

final class NodeCopyFilter
  implements RefPolicy
{
  @Override
  public TableReference createEntry(TableReference paramTableName, TableKind paramTableKind)
  {
    return new TableReference(paramTableName.getCatalog(), paramTableName.getSchema(), paramTableName.getTable(), paramTableName.getAlias());
  }
  
  @Override
  public boolean shouldCollect(TableReference paramTableName, TableKind paramTableKind)
  {
    return paramTableKind != TableKind.JoinPart;
  }
  
  @Override
  public boolean shouldDescend(TableReference paramTableName, TableKind paramTableKind)
  {
    return true;
  }
}
