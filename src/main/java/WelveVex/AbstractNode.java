/*
 * Base for query tree nodes that carry a SQL dialect, a parent table reference, child value
 * expressions and a shared sibling list, and that resolve qualified column names against them.
 * Lookup runs through getAttributes, which is empty here, so findAttributes, findAttribute and
 * getAttributeNames find nothing until a subclass supplies attributes. findNode decides whether a
 * qualifier names the parent table. findAttribute and resolveName call it first and then, when
 * that table has a nested node, pass the search to that node. Subclasses implement clone and
 * visit, and copyFrom carries the shared state into a clone.
 */
package WelveVex;

public abstract class AbstractNode
  implements Convertible, Visitor3
{
  protected SqlDialect context;
  protected CloneableArrayList<String> names = new CloneableArrayList();
  protected String identifier;
  protected TableReference parent;
  protected CloneableArrayList<ValueExpression> children = new CloneableArrayList();
  protected int position = 0;
  /**
   * Null until setSiblings is called; copyFrom shares the same list object with the clone.
   */
  protected CloneableArrayList<TableReference> siblings = null;
  
  protected AbstractNode(SqlDialect paramSqlDialect)
  {
    context = paramSqlDialect;
  }
  
  @Override
  public abstract void visit(Visitor paramVisitor)
    throws Exception;
  
  public SqlDialect getContext()
  {
    return context;
  }
  
  public TableReference getParent()
  {
    return parent;
  }
  
  public CloneableArrayList<String> getNames()
  {
    return names;
  }
  
  /**
   * The base version returns a new empty list on every call, so adding to the result changes no
   * node state.
   */
  public CloneableArrayList<NamedNode> getAttributes()
  {
    return new CloneableArrayList();
  }
  
  /**
   * The base version ignores the list, and getAttributes stays empty.
   */
  public void setAttributes(CloneableArrayList<NamedNode> paramExpressionList2) {}
  
  public void setSiblings(CloneableArrayList<TableReference> paramExpressionList2)
  {
    siblings = paramExpressionList2;
  }
  
  public CloneableArrayList<TableReference> getSiblings()
  {
    return siblings;
  }
  
  /**
   * The base version has no value node: it returns null here, and the set and clear methods below
   * do nothing.
   */
  public AbstractExpression getValueNode()
  {
    return null;
  }
  
  public void setValueNode(AbstractExpression paramAbstractExpression) {}
  
  public void clearValueNode(AbstractExpression paramAbstractExpression) {}
  
  /**
   * Keeps an attribute if either test passes: the first string through NamedNode.matches, or the
   * second against the alias, ignoring case. A null argument turns off its test, so two nulls give
   * an empty list; the result is never null. Example: (null, "id") keeps every attribute aliased
   * "ID" or "id".
   */
  public CloneableArrayList<NamedNode> findAttributes(String paramString1, String paramString2)
  {
    CloneableArrayList localExpressionList2 = new CloneableArrayList();
    CloneableArrayList<NamedNode> localExpressionList21 = getAttributes();
    if (localExpressionList21 != null) {
      for (NamedNode localNamedNode : localExpressionList21)
      {
        boolean bool = false;
        if (paramString1 != null) {
          bool |= localNamedNode.matches(paramString1);
        }
        if (paramString2 != null) {
          bool |= paramString2.equalsIgnoreCase(localNamedNode.getAlias());
        }
        if (bool) {
          localExpressionList2.add(localNamedNode);
        }
      }
    }
    return localExpressionList2;
  }
  
  /**
   * Names come in getAttributes order, and duplicates are kept.
   */
  public CloneableArrayList<String> getAttributeNames()
  {
    CloneableArrayList localExpressionList2 = new CloneableArrayList();
    for (NamedNode localNamedNode : getAttributes()) {
      localExpressionList2.add(localNamedNode.getName());
    }
    return localExpressionList2;
  }
  
  /**
   * Returns the first attribute whose name fits, after an optional qualifier filter; a null column
   * name returns null at once.
   */
  public NamedNode findAttribute(String paramString1, String paramString2)
  {
    if (paramString2 == null) {
      return null;
    }
    Object localObject = null;
    boolean bool1;
    // A non-empty qualifier is resolved through findNode. If it names a table with a nested node,
    // the search moves there with no qualifier, and this node's own attributes are never scanned.
    if ((paramString1 != null) && (paramString1.length() > 0))
    {
      localObject = findNode(paramString1);
      if ((localObject != null) && (((TableReference)localObject).hasNested())) {
        return ((TableReference)localObject).getNested().findAttribute(null, paramString2);
      }
    }
    CloneableArrayList localExpressionList2 = getAttributes();
    for (int i = 0; i < localExpressionList2.size(); i++)
    {
      NamedNode localNamedNode = (NamedNode)localExpressionList2.get(i);
      String str1 = localNamedNode.getName();
      String str2 = localNamedNode.getAlias();
      TableReference localTableName = localNamedNode.getNamespace();
      // An attribute passes the qualifier filter when no table was resolved or when it has no
      // namespace.
      bool1 = true;
      String str3;
      String str4;
      if (localObject != null)
      {
        str3 = ((TableReference)localObject).getTable();
        str4 = ((TableReference)localObject).getAlias();
        if (localTableName != null)
        {
          // With a resolved table and a namespaced attribute, the namespace's table name or alias
          // must equal, case-sensitively, the qualifier, the resolved table's name or its alias.
          // Example: qualifier "o" resolving to table "orders" aliased "o" accepts namespaces
          // named "o" or "orders".
          bool1 = false;
          if ((paramString1.equals(localTableName.getTable())) || (paramString1.equals(localTableName.getAlias()))) {
            bool1 = true;
          } else if ((str3.equals(localTableName.getTable())) || (str3.equals(localTableName.getAlias()))) {
            bool1 = true;
          } else if ((str4 != null) && ((str4.equals(localTableName.getTable())) || (str4.equals(localTableName.getAlias())))) {
            bool1 = true;
          }
        }
      }
      if (bool1)
      {
        // Parameter expressions match on name or alias; every other attribute matches on alias
        // only, both ignoring case.
        if ((localNamedNode instanceof ParameterExpression))
        {
          if ((paramString2.equalsIgnoreCase(str1)) || (paramString2.equalsIgnoreCase(str2))) {
            return localNamedNode;
          }
        }
        else if (paramString2.equalsIgnoreCase(str2)) {
          return localNamedNode;
        }
      }
    }
    return null;
  }
  
  /**
   * Maps a qualifier to a table name. If it names the parent, the result is the parent's table
   * name, or, when the parent has a nested node, that node's resolution of its own parent's table.
   * An unmatched name comes back unchanged. Example: parent "orders" aliased "o" gives
   * resolveName("o") = "orders" and resolveName("x") = "x".
   */
  public String resolveName(String paramString)
  {
    TableReference localTableName = findNode(paramString);
    if (localTableName != null) {
      if (localTableName.getNested() == null)
      {
        paramString = localTableName.getTable();
      }
      else
      {
        TableReference localObject = localTableName.getNested().getParent();
        // A nested node without a parent leaves the input name as it is.
        if (localObject != null) {
          paramString = localTableName.getNested().resolveName(localObject.getTable());
        }
      }
    }
    return paramString;
  }
  
  /**
   * Only the parent is checked. A null name returns the parent itself, which may be null.
   * Otherwise the parent is returned when the name matches its alias or table name under
   * StringUtil2.equalsIdentifier, and null when it does not.
   */
  public TableReference findNode(String paramString)
  {
    TableReference localObject = null;
    TableReference localTableName = getParent();
    if ((localTableName == null) || (paramString == null)) {
      localObject = localTableName;
    } else if ((StringUtil2.equalsIdentifier(paramString, localTableName.getAlias())) || 
      (StringUtil2.equalsIdentifier(paramString, localTableName.getTable()))) {
      localObject = localTableName;
    }
    return localObject;
  }
  
  public CloneableArrayList<ValueExpression> getChildren()
  {
    return children;
  }
  
  public void setChildren(CloneableArrayList<ValueExpression> paramExpressionList2)
  {
    children = paramExpressionList2;
  }
  
  public int getPosition()
  {
    return position;
  }
  
  /**
   * When ExpressionParser.isNotEmpty rejects the stored identifier, this falls back to the table
   * name of the parent's root, and to "" when there is no parent or no root table name.
   */
  public String getIdentifier()
  {
    if (!ExpressionParser.isNotEmpty(identifier)) {
      if (getParent() != null)
      {
        TableReference localTableName = getParent().getRoot();
        if ((localTableName != null) && (localTableName.getTable() != null)) {
          return localTableName.getTable();
        }
        return "";
      }
      else
      {
        return "";
      }
    }
    return identifier;
  }
  
  public void setParent(TableReference paramTableName)
  {
    parent = paramTableName;
  }
  
  public void setIdentifier(String paramString)
  {
    identifier = paramString;
  }
  
  public boolean isComplete()
  {
    return false;
  }
  
  @Override
  public abstract Object clone();
  
  /**
   * Copies state into a clone. names takes the source list's clone(), children gets a new list
   * holding the same element objects, and context, parent and siblings are shared references.
   */
  protected void copyFrom(AbstractNode paramAbstractNode)
  {
    context = paramAbstractNode.context;
    names = (paramAbstractNode.names == null ? null : (CloneableArrayList)paramAbstractNode.names.clone());
    identifier = paramAbstractNode.identifier;
    parent = paramAbstractNode.parent;
    siblings = paramAbstractNode.siblings;
    if (paramAbstractNode.children == null)
    {
      children = null;
    }
    else
    {
      // Rebuilt element by element, so adding to or removing from the clone's children leaves the
      // source list alone; the elements themselves are not copied.
      children = new CloneableArrayList();
      for (ValueExpression localValueExpression : paramAbstractNode.children) {
        children.add(localValueExpression);
      }
    }
  }
  
  /**
   * Renders the node through a default QueryBuilder; exceptions come back as message text rather
   * than being thrown.
   */
  @Override
  public String toString()
  {
    try
    {
      QueryBuilder localQueryBuilder = QueryBuilder.createDefault();
      localQueryBuilder.append(this);
      return localQueryBuilder.getText();
    }
    catch (Exception localException)
    {
      return StringUtil2.getErrorMessage(localException);
    }
  }
}
