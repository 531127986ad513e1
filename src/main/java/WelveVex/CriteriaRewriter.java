/*
 * Injects extra filter conditions into SELECT statements before they run. executeStatement calls
 * collectCriteria, which walks every query in the statement, records the equality conditions
 * already in its WHERE clause, and asks fetchCriteria for candidate criteria for each non-nested
 * table and join. selectCriteria and classifyCriterion trim those candidates. A
 * CriteriaQueryBuilder per criterion then parses a generated SELECT for the same table and splices
 * its WHERE condition into the query with AND. criteriaByColumn is reset for each query, and both
 * criteriaByColumn and counts are cleared once the whole statement is processed.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Subclasses supply candidate criteria by overriding fetchCriteriaFor or fetchCriteria, which
 * return null here, so without an override only the registration of existing WHERE conditions
 * runs.
 */
public class CriteriaRewriter extends DelegatingConnection2 {

  /**
   * Chosen per criterion by classifyCriterion; it selects which SQL template buildCriteriaQuery
   * uses, and criteria of type NONE are dropped before any query is built.
   */
  public enum CriteriaType {
    NONE,
    CRITERIA,
    CONNECTION_PROPERTY,
    LIST_OF_VALUES,
    SUBQUERY
  }

	// - Supporting Classes ------------------------------------------------------------

  public class Criterion {
    /**
     * column is the filtered column; for SUBQUERY criteria, value names the inner table and
     * subquery names its column, following buildCriteriaQuery's placeholders.
     */
    public String column;
    public String value;
    public String subquery;
    public String connectionProperty;
    public String whereClause;
    public String[] values;
    public CriteriaType type;
    /**
     * Empty by default so processSelectCriteria can test its length; entries are parameter names
     * whose conditions are copied from the query's WHERE clause into whereClause.
     */
    public String[] valueRefs = new String[0];
    /**
     * Read by buildWhereClause through qualifiedKey: a parameter name found as a key is written as
     * the mapped value instead, matched case-sensitively as HashMap keys are.
     */
    private HashMap<String, String> aliases = new HashMap<String, String>();

    public Criterion(String column, String value, String subquery) {
      this(column, value, subquery, null, null);
    }

    /**
     * Leaves connectionProperty and whereClause null; the String[] parameter type is what
     * separates this overload from the one taking a whereClause String.
     */
    public Criterion(String column, String value, String subquery, String[] valueRefs) {
      this(column, value, subquery, null, null);
      this.valueRefs = valueRefs;
    }

    public Criterion(String column, String value, String subquery, String connectionProperty, String whereClause) {
      this.column = column;
      this.value = value;
      this.subquery = subquery;
      this.connectionProperty = connectionProperty;
      this.whereClause = whereClause;
    }

    public Criterion(String column, String value, String subquery, String whereClause) {
      this(column, value, subquery, null, whereClause);
    }

    public void setValues(String[] values) {
      this.values = values;
    }

    public void addAlias(String table, String alias) {
      aliases.put(table, alias);
    }

    public HashMap<String, String> getAliases() {
      return aliases;
    }
  }


  /**
   * Visitor that ANDs one criterion's condition into the WHERE clause of each visited select that
   * reads tableName under alias, at most once per visited node.
   */
  class CriteriaQueryBuilder extends RewritingVisitor {

    private final ProviderConnection connection;
    private final String tableName;
    private final String alias;
    private final Criterion criterion;

    /**
     * criteriaAdded and columnRefs are reset by every rewriteNode call, so both describe only the
     * node currently being rewritten.
     */
    private boolean criteriaAdded;
    /**
     * Set when a select reference has nested content; the next rewriteNode call is then skipped,
     * and that call clears the flag again.
     */
    private boolean skipNext = false;
    private ArrayList<TableReference> columnRefs = new ArrayList<TableReference>();
    /**
     * Inner statements of subqueries this builder generated; rewriteNode returns false for them so
     * the injected conditions are not rewritten a second time.
     */
    private final ArrayList<StatementNode> seenKeys = new ArrayList<StatementNode>();

    public CriteriaQueryBuilder(ProviderConnection connection, String tableName, String alias, Criterion criterion) {
      this.connection = connection;
      this.tableName = tableName;
      this.alias = alias;
      this.criterion = criterion;
    }

    /**
     * Entry point for one query; any failure is rethrown as a DatabaseException with an empty
     * message and the stack trace text.
     */
    public void rewriteModifyStatement(StatementNode node) throws DatabaseException {
      try {
        rewriteNode(node);
      } catch (Exception ex) {
        throw new DatabaseException("", StringUtils2.toStackTrace(ex));
      }
    }

    @Override
    protected boolean rewriteNode(StatementNode root) throws Exception {
      // Skipping consumes the flag, so only the one call right after a nested select is affected.
      if (skipNext) {
        skipNext = false;
        return false;
      }
      this.criteriaAdded = false;
      this.columnRefs = new ArrayList<TableReference>();
      if (seenKeys.contains(root)) return false;
      return super.rewriteNode(root);
    }

    @Override
    protected TableReference rewriteSelect(TableReference select) throws Exception {
      // Only non-nested references become candidates for hasMatchingColumn.
      skipNext = select.hasNested();
      if (!skipNext) columnRefs.add(select);
      return super.rewriteSelect(select);
    }

    @Override
    protected AbstractExpression rewriteCondition(AbstractExpression node) throws Exception {
      // clauseType comes from RewritingVisitor; only the CRITERIA clause is extended, and
      // criteriaAdded keeps a node from receiving the condition twice.
      if (clauseType == QueryClause.CRITERIA && !criteriaAdded) {
        if (hasMatchingColumn()) {
          criteriaAdded = true;
          AbstractExpression criteria = buildCriteriaQuery();
          if (criteria instanceof SubqueryNode) {
            seenKeys.add(((SubqueryNode)criteria).getInner());
          }
          // With no existing condition the generated one stands alone; otherwise an existing
          // condition A = 1 becomes A = 1 AND the generated condition.
          node = (node == null) ? criteria : new LogicalExpression(node, LogicalOperator.And, criteria);
        }
      }
      return super.rewriteCondition(node);
    }

    private boolean hasMatchingColumn() {
      boolean matchingColumn = false;
      // True if any collected reference matches both table and alias ignoring case; the loop
      // checks every entry rather than stopping at the first match.
      for (TableReference tn : columnRefs) {
        matchingColumn |= StringUtils2.equalsIgnoreCase(tn.getTable(), tableName) && StringUtils2.equalsIgnoreCase(tn.getAlias(), alias);
      }
      
      return matchingColumn;
    }

    /**
     * Builds a one-table SELECT text for the criterion, then parses and types it, and returns only
     * its WHERE condition; the rest of the parsed statement is discarded.
     */
    private AbstractExpression buildCriteriaQuery() throws Exception {
      StringBuilder query = new StringBuilder();
      // With table Orders and alias o this yields [Orders] AS [o]; without an alias it is just
      // [Orders].
      String rootTableName = (!StringUtils2.isEmpty(alias)) ? "[" + tableName + "] AS [" + alias + "]" : "[" + tableName + "]";
      // Placeholders {0} to {4} match by position the alias, column, value, subquery and
      // whereClause passed to the format call below; CRITERIA uses only the where clause.
      if (criterion.type == CriteriaType.CRITERIA) {
        query.append("Select * From ").append(rootTableName).append(" {4}"); 
      } else if (criterion.type == CriteriaType.CONNECTION_PROPERTY) {
        query.append("Select * From ").append(rootTableName).append(" WHERE [{0}].[{1}] = '").append(String.valueOf(connection.getProperty(criterion.connectionProperty)).replace("'", "''")).append("'"); 
      } else if (criterion.type == CriteriaType.LIST_OF_VALUES) {
        query.append("Select * From ").append(rootTableName).append(" WHERE [{0}].[{1}] IN (");
        for (int v = 0; v < criterion.values.length; v++) {
          query.append((v == 0) ? "" : ",").append("'").append(String.valueOf(criterion.values[v]).replace("'", "''")).append("'");
        }
        query.append(")"); 
      } else if (criterion.type == CriteriaType.SUBQUERY) {
        query.append("Select * From ").append(rootTableName).append(" WHERE [{0}].[{1}] IN (SELECT [{2}].[{3}] FROM [{2}] {4})");
      }
      // A null whereClause is replaced by an empty string, so {4} adds nothing in that case.
      ParsedStatement parsed = ParsedStatement.parse(StringUtils2.format(query.toString(), new String[] {this.alias, criterion.column, criterion.value, criterion.subquery, StringUtils2.defaultString(criterion.whereClause, "")} ));
      // Table aliases are resolved through a ForwardingQuery on the same connection before data
      // types are converted and column types applied.
      parsed.normalizeWith(NormalizationOptionSet.of(new String[] {"ResolveTableAlias"}), new ForwardingQuery(connection));
      new DataTypeConverter(this.connection).convert(parsed); //ensure data types are set
      runCriteriaQuery(parsed);
      return parsed.asSelect().getCriteria();
    }

    /**
     * Fills a map of column lists keyed by table name and hands it to ColumnTypeApplier, which
     * runs even when the map stays empty.
     */
    private void runCriteriaQuery(ParsedStatement parsed) throws Exception {
      //Column metadata for the referenced tables is loaded from the first scripted metadata source in the connection chain.
      ConnectionFacade decorated = connection.getConnection();
      Hashtable<String, ColumnInfoList> tableColumns = new Hashtable<String, ColumnInfoList>();
      while (decorated != null) {
        if (decorated instanceof ScriptedDatabaseMetaData) {
          try {
            // A new ScriptedDatabaseMetaData on this connection does the lookups; the instance
            // found in the chain only shows that one exists. An exception stops collection and
            // keeps the tables already added.
            ScriptedDatabaseMetaData metaData = new ScriptedDatabaseMetaData(connection, null);
            for (TableReference table : ColumnCollector3.collectColumns(parsed.getNode())) {
              ColumnInfo2[] columns = metaData.getColumns2(table.getCatalog(), table.getSchema(), table.getTable());
              // Tables that return no column array are left out of the map.
              if (columns != null) {
                tableColumns.put(table.getTable(), new ColumnInfoList(columns));
              }
            }
          } catch (Exception ex) {
          }
          // Only the first matching ancestor in the chain is consulted.
          break;
        }
        decorated = decorated.getParent3();
      }
      new ColumnTypeApplier(connection, tableColumns).apply(parsed);
    }
  }

  /**
   * Gathers every Query node reached while traversing a statement, in visit order.
   */
  class SelectCollector extends RewritingVisitor {
    
    private final ParsedStatement statement;
    private final ArrayList<Query> selects = new ArrayList<Query>();

    public SelectCollector(ParsedStatement statement) {
      super();
      this.statement = statement;
    }

    @Override
    protected boolean rewriteNode(StatementNode root) throws Exception {
      if (root instanceof Query) selects.add((Query)root);
      return super.rewriteNode(root);
    }

    /**
     * Each call traverses again and appends to the same list, so it is meant to run once per
     * collector; failures become a DatabaseException carrying the stack trace.
     */
    public ArrayList<Query> getSelects() throws DatabaseException {
      try {
        rewriteQuery(statement);
      } catch (Exception ex) {
        throw new DatabaseException("", StringUtils2.toStackTrace(ex));
      }
      return selects;
    }
  }


  // - CriteriaRewriter Implementation ------------------------------------------------------------

  protected ProviderConnection connection;
  /**
   * Equality conditions already present in the current query's WHERE clause, keyed by lowercased
   * column name, prefixed with table or alias when known and passed through
   * StringUtils2.quoteName.
   */
  protected Hashtable<String, ColumnCriteria> criteriaByColumn = new Hashtable<String, ColumnCriteria>();
  /**
   * Per lowercased table name, the most criteria selectCriteria lets through; a table with no
   * entry allows one. Cleared at the end of collectCriteria, so addCount must run before the
   * statement is processed.
   */
  protected Hashtable<String, Integer> counts = new Hashtable<String, Integer>();

  /**
   * When true, registerCriteria does not descend into OR expressions, so conditions under an OR do
   * not count as already present.
   */
  public boolean skipOrClauses = false;

  public CriteriaRewriter(ConnectionProperties connection, ConnectionFacade parent) {
    super(connection, parent);
    this.connection = (ProviderConnection)connection;
  }

  @Override
  public ResultSet2 executeStatement(CdcReader handle, ParamList columnParams, int timeout) throws Exception {
    DataMetadata queryMeta = handle.getBinding();
    // Passthrough statements are delegated unchanged; all others first go through collectCriteria
    // on the handle's binding and are then delegated the same way.
    if (Converters.isPassthrough(connection, handle)) return super.executeStatement(handle, columnParams, timeout);
    collectCriteria(queryMeta);
    return super.executeStatement(handle, columnParams, timeout);
  }

  public void collectCriteria(DataMetadata queryMeta) throws DatabaseException {
    if (queryMeta.getPayload().getType() == QueryType.SELECT) {
      SelectCollector collector = new SelectCollector(queryMeta.getPayload());
      for (Query query : collector.getSelects()) {
        // Reset per query so that conditions from one SELECT never count as present in another;
        // the main table and its joins share one registration set.
        this.criteriaByColumn = new Hashtable<String, ColumnCriteria>();

        // Composite sources and queries without a table reference are skipped.
        if (query instanceof CompositeSource || query.getTableName() == null) continue;
        if (!query.getTableName().hasNested()) {
          processSelectCriteria(query, query.getTableName().getTable(), query.getTableName().getAlias());
        }
        for (JoinSpec join : query.getJoins()) {
          if (!join.getTableName().hasNested()) {
            processSelectCriteria(query, join.getTableName().getTable(), join.getTableName().getAlias());
          }
        }
      }
      this.criteriaByColumn = new Hashtable<String, ColumnCriteria>();
      this.counts = new Hashtable<String, Integer>();
    }
  }

  /**
   * Registers the query's existing conditions, using alias as the fallback object name, then
   * fetches, filters, classifies and applies criteria for one table; for example, candidates of
   * type LIST_OF_VALUES, SUBQUERY and CONNECTION_PROPERTY in that order keep the first and the
   * third.
   */
  public void processSelectCriteria(Query query, String tableName, String alias) throws DatabaseException {
    if (query.getCriteria() != null) {
      registerCriteria(query.getCriteria(), alias);
    }

    ArrayList<Criterion> criteria = fetchCriteria(tableName, alias);
    if (criteria != null && criteria.size() > 0) {
      // selectCriteria drops candidates whose column already has an equality condition and caps
      // the rest using counts.
      criteria = selectCriteria(tableName, alias, criteria);

      //Only the first list-of-values or subquery criterion is kept; criteria of type NONE are dropped.
      int criteriaCount = 0;
      ArrayList<Criterion> criteria2 = new ArrayList<Criterion>();
      for (Criterion criterion : criteria) {
        criterion.type = classifyCriterion(criterion, connection);
        if (criterion.type == CriteriaType.LIST_OF_VALUES || criterion.type == CriteriaType.SUBQUERY) {
          if (criteriaCount == 0) criteria2.add(criterion);
          criteriaCount++;
        } else if (criterion.type != CriteriaType.NONE) {
          criteria2.add(criterion);
        }
      }
      criteria = criteria2;

      //Apply the criteria and run any required queries for each.

      for (Criterion criterion : criteria) {
        if (criterion.valueRefs.length > 0) { //generate the additional implicit join criteria
          String whereClause = buildWhereClause(query.getCriteria(), criterion.valueRefs, criterion.getAliases());
          // An empty result keeps the criterion's own whereClause.
          if (!StringUtils2.isEmpty(whereClause)) criterion.whereClause = "WHERE " + whereClause;
        }
        // A fresh builder per criterion, so each criterion gets its own once-per-node addition.
        new CriteriaQueryBuilder(connection, tableName, alias, criterion).rewriteModifyStatement(query);
      }

    }
  }

  /**
   * Collects comparisons between a listed parameter and a literal, descending only through AND
   * nodes; OR and other nodes give an empty string. For example, Status = 'Open' AND Region = 'N'
   * with refs {status} and no aliases gives Status = 'Open'.
   */
  private String buildWhereClause(AbstractTaggedValue node, String[] refs, HashMap<String,String> aliases) {
    StringBuilder whereClause = new StringBuilder();
    
    if (node instanceof LogicalExpression && ((LogicalExpression)node).getOperator() == LogicalOperator.And) {
      LogicalExpression expr = (LogicalExpression)node;
      String left = buildWhereClause(expr.getLeft(), refs, aliases);
      String right = buildWhereClause(expr.getRight(), refs, aliases);
      // When both sides produce text, they are joined by the operator's string form inside
      // parentheses; an empty side is dropped.
      if (!StringUtils2.isEmpty(left) && !StringUtils2.isEmpty(right)) {
        whereClause.append("(").append(left).append(" ").append(expr.getOperator()).append(" ").append(right).append(")");
      } else if (!StringUtils2.isEmpty(left)) {
        whereClause.append(left);
      } else {
        whereClause.append(right);
      }
    } else if (node instanceof ComparisonCondition) {
      ComparisonCondition comparison = (ComparisonCondition)node;
      // Parameter names match refs ignoring case; the literal's single quotes are doubled, and the
      // literal stays on the side where it appeared.
      for (String ref : refs) {
        if (comparison.getLeft() instanceof ParameterExpression && StringUtils2.equalsIgnoreCase(((ParameterExpression)comparison.getLeft()).getName(), ref)) {
          if (comparison.getRight() instanceof ValueExpression) {
            whereClause.append(qualifiedKey(((ParameterExpression)comparison.getLeft()).getName(), aliases)).append(" ").append(comparison.getOperatorText()).append(" '").append(String.valueOf(((ValueExpression)comparison.getRight()).getName()).replace("'", "''")).append("'");
          }
        } else if (comparison.getRight() instanceof ParameterExpression && StringUtils2.equalsIgnoreCase(((ParameterExpression)comparison.getRight()).getName(), ref)) {
          if (comparison.getLeft() instanceof ValueExpression) {
            whereClause.append("'").append(String.valueOf(((ValueExpression)comparison.getLeft()).getName()).replace("'", "''")).append("' ").append(comparison.getOperatorText()).append(" ").append(qualifiedKey(((ParameterExpression)comparison.getRight()).getName(), aliases));
          }
        }
      }
    }
    
    return whereClause.toString();
  }

  private String buildWhereClause(AbstractTaggedValue node, String[] refs) {
    return buildWhereClause(node, refs, null);
  }

  /**
   * Maps a parameter name through aliases and returns it unchanged when the map is null or empty
   * or lacks the name.
   */
  private String qualifiedKey(String name, HashMap<String,String> aliases) {
    if (aliases == null || aliases.size() == 0) return name;
    return aliases.containsKey(name) ? aliases.get(name) : name;
  }

  /**
   * Records each equality comparison between a parameter and a tagged value into criteriaByColumn;
   * a later registration under the same key overwrites an earlier one. The result is false on
   * every path.
   */
  public boolean registerCriteria(AbstractTaggedValue node, String exclusion) {
    if (node instanceof LogicalExpression) {
      LogicalExpression expr = (LogicalExpression)node;
      if (!skipOrClauses || expr.getOperator() == LogicalOperator.And) {
        registerCriteria(expr.getLeft(), exclusion);
        registerCriteria(expr.getRight(), exclusion);
      }
    } else if (node instanceof NotExpression) {
      NotExpression expr = (NotExpression)node;
      // NOT is looked through, so a negated equality still registers as present.
      return registerCriteria(expr.getWrapped(), exclusion);
    } else if (node instanceof ComparisonCondition) {
      ComparisonCondition expr = (ComparisonCondition)node;
      CompareOperator operator = expr.getOperator();
      if (isEqualityOperator(operator)) {
        ParameterExpression pe = null;
        AbstractTaggedValue be = null;
        if (expr.getLeft() instanceof ParameterExpression) {
          pe = (ParameterExpression)expr.getLeft();
          be = expr.getRight();
        } else if (expr.getRight() instanceof ParameterExpression) {
          pe = (ParameterExpression)expr.getRight();
          be = expr.getLeft();
        }
        // Only comparisons whose other side carries a tag value are recorded, stored in its string
        // form.
        if (pe != null && be != null && be.getTagValue() != null) {
          TableReference tableName = pe.getNamespace();
          ColumnCriteria criteria = new ColumnCriteria();
          criteria.setColumn(pe.getName());
          criteria.setValue(be.getTagValue().getString((String)null));
          criteria.setTable(tableName);
          criteria.setOperator(operator);
          if (tableName != null) {
            // The key prefix is the reference's alias, else its table, else the exclusion
            // argument, as chosen by StringUtils2.defaultString; for example, o.Region = 'N'
            // registers under qualifiedKey("o", "region").
            String objectName = StringUtils2.defaultString(StringUtils2.defaultString(tableName.getAlias(), tableName.getTable()), exclusion);
            criteriaByColumn.put(qualifiedKey(objectName, criteria.getColumn().toLowerCase()), criteria);
          } else {
            criteriaByColumn.put(criteria.getColumn().toLowerCase(), criteria);
          }
        }
      }
    }
    return false;
  }

  /**
   * IN counts as equality, so IN lists also mark a column as already filtered.
   */
  public boolean isEqualityOperator(CompareOperator op) {
    return (op == CompareOperator.EQUAL || op == CompareOperator.IN);
  }

  /**
   * Joins object and column with a dot when the object name is non-empty; for example, o and
   * region give o.region before quoting.
   */
  protected String qualifiedKey(String objectName, String columnName) {
    String key = StringUtils2.defaultString(columnName, "");
    key = StringUtils2.isEmpty(objectName) ? key : objectName + "." + key;

    return StringUtils2.quoteName(key);
  }

  /**
   * Builds keys the same way as registerCriteria, after lowercasing the column.
   */
  protected boolean matchesCriteria(String objectName, String columnName) {
    columnName = StringUtils2.defaultString(columnName, "").toLowerCase();

    //columns may be registered qualified by their table or alias, or by the column name alone.
    ColumnCriteria criteria = criteriaByColumn.get(qualifiedKey(objectName, columnName));
    if (criteria == null) criteria = criteriaByColumn.get(columnName);
    if (criteria == null) {
      return false;
    }

    //if the criteria doesn't have a table name, assume it's a match.
    //otherwise, the table alias must match to assume a match.
    return (criteria.getTable() == null) ? true : StringUtils2.equalsIgnoreCase(criteria.getTable().getAlias(), objectName);
  }

  /**
   * Delegates to fetchCriteriaFor with the table name.
   */
  public ArrayList<Criterion> fetchCriteria(String exclusion, String ignoredAlias) throws DatabaseException {
    return fetchCriteriaFor(exclusion);
  }

  /**
   * Returns null here, which processSelectCriteria treats as having no criteria.
   */
  public ArrayList<Criterion> fetchCriteriaFor(String exclusion) throws DatabaseException {
    return null;
  }

  /**
   * Keys are lowercased to match the lookup in selectCriteria, and values accumulate; for example,
   * addCount("Orders", 2) called twice stores orders = 4.
   */
  public void addCount(String key, int value) {
    key = key.toLowerCase();
    int existingValue = counts.containsKey(key) ? counts.get(key).intValue() : 0;
    counts.put(key, existingValue + value);
  }

  /**
   * The order of checks sets precedence: an empty value means CRITERIA even when values or a
   * subquery are set, then a connection property with a non-empty value, then a non-empty values
   * array, then a non-empty subquery. For example, value x with no property, values or subquery
   * gives NONE.
   */
  private static CriteriaType classifyCriterion(Criterion criterion, ProviderConnection context) {
    if (StringUtils2.isEmpty(criterion.value)) {
      return CriteriaType.CRITERIA;
    } else if (criterion.connectionProperty != null && !StringUtils2.isEmpty(context.getProperty(criterion.connectionProperty))) {
      return CriteriaType.CONNECTION_PROPERTY;
    }

    if (criterion.values != null && criterion.values.length > 0) {
      return CriteriaType.LIST_OF_VALUES;
    }

    if (!StringUtils2.isEmpty(criterion.subquery)) {
      return CriteriaType.SUBQUERY;
    }

    return CriteriaType.NONE;
  }

  /**
   * Counts candidates whose column already has a registered condition, then adds only candidates
   * without one until the total reaches the limit; matched candidates are never returned. With
   * limit 1 and one candidate already matched, nothing is returned; with none matched, only the
   * first unmatched candidate is.
   */
  private ArrayList<Criterion> selectCriteria(String tableName, String alias, ArrayList<Criterion> criteria) {
    ArrayList<Criterion> matched = new ArrayList<Criterion>();
    int count = 0;
    int maxCount = counts.containsKey(tableName.toLowerCase()) ? counts.get(tableName.toLowerCase()).intValue() : 1;

    for (Criterion criterion : criteria) {
      if (matchesCriteria(alias, criterion.column)) {
        count++;
      }
    }

    for (Criterion criterion : criteria) {
      if (!matchesCriteria(alias, criterion.column)) {
        if (count < maxCount) {
          matched.add(criterion);
          count++;
        } else {
          continue;
        }
      }
    }

    return matched;
  }

}
