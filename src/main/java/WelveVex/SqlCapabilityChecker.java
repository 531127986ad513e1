/*
 * Decides how much of a parsed SQL statement a connected data source can evaluate itself. setState
 * stores the connection properties and loads one boolean per SQL feature from its feature checks.
 * query then walks a statement's functions, table sources, joins, WHERE, GROUP BY, HAVING, select
 * expressions, LIMIT and OFFSET, setting a shared CapabilityResult to Partial for unsupported
 * parts. Analysis state lives in fields, so setState must run before query, and query is
 * synchronized. update always reports None.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SqlCapabilityChecker implements QueryRunner {
   /**
    * These are values of the SQLCapabilityCriteria option. Partial makes any WHERE clause mark the
    * result Partial; NoFormula additionally checks comparison operands for function calls.
    */
   public static String FULL_VALUE = "Full";
   public static String PARTIAL_VALUE = "Partial";
   public static String NO_FORMULA_VALUE = "NoFormula";
   /**
    * Feature flags filled by loadCapabilities; each stays false until setState runs.
    */
   protected boolean countEnabled;
   protected boolean avgEnabled;
   protected boolean maxEnabled;
   protected boolean minEnabled;
   protected boolean sumEnabled;
   protected boolean countDistinctEnabled;
   protected boolean stdevEnabled;
   protected boolean stdevpEnabled;
   protected boolean varEnabled;
   protected boolean varpEnabled;
   protected boolean leftJoinsEnabled;
   protected boolean rightJoinsEnabled;
   protected boolean fullJoinsEnabled;
   protected boolean innerJoinsEnabled;
   protected boolean crossJoinsEnabled;
   protected boolean naturalJoinsEnabled;
   protected boolean commaJoinsEnabled;
   protected boolean subqueriesEnabled;
   protected boolean havingEnabled;
   protected boolean orderByEnabled;
   protected boolean groupByEnabled;
   protected boolean limitEnabled;
   protected boolean offsetEnabled;
   /**
    * The criteria string read from the connection, defaulting to Partial.
    */
   protected String capabilityCriteria;
   protected ConnectionProperties context;
   protected DataMetadata query;
   /**
    * Recreated by each analyzeQuery call and shared by the recursive checkStatement calls.
    */
   private CapabilityResult result;
   /**
    * Filled lazily by addUnsupported and attached to the result only when the result ends Partial.
    */
   private List<Object> unsupportedItems;
   /**
    * Attached to every result checkStatement returns; analyzeQuery does not clear it between
    * calls.
    */
   private Hashtable<Object, Object> properties;

   @Override
   public PushdownAnalysis query(DataMetadata metadata) throws Exception {
      // The lock covers the fields that analyzeQuery and its helpers mutate. For a
      // CDataConnection, the statement is first converted with that connection's normalization
      // options.
      synchronized(this) {
         return this.context instanceof CDataConnection ? this.analyzeQuery(Converters.convertQuery(metadata, ((CDataConnection)this.context).getNormalizationOptions())) : this.analyzeQuery(metadata);
      }
   }

   @Override
   public PushdownAnalysis update(DataMetadata metadata) throws Exception {
      // Update statements are always reported with status None.
      return new CapabilityResult(Completeness.None);
   }

   @Override
   public void setState(ConnectionProperties properties) {
      // Flags are reloaded on every call, so new properties take effect for the next query.
      this.context = properties;
      this.loadCapabilities();
   }

   @Override
   public ConnectionProperties getState() {
      return this.context;
   }

   /**
    * Checks run in a fixed order, and each one only calls setStatus on the shared result. The
    * returned object is that same result, including for the recursive calls on the left and right
    * parts of a composite source.
    */
   protected PushdownAnalysis checkStatement(Query statement) {
      // Composite sources and SELECT INTO set None, and the checks below still run on them.
      if (statement instanceof CompositeSource) {
         this.result.setStatus(Completeness.None);
         CompositeSource composite = (CompositeSource)statement;
         this.checkStatement(composite.getLeft());
         this.checkStatement(composite.getRight());
      } else if (statement instanceof SelectIntoQuery) {
         this.result.setStatus(Completeness.None);
      }

      Iterator nodeIterator = statement.getNamedNodes().iterator();

      while(nodeIterator.hasNext()) {
         NamedNode node = (NamedNode)nodeIterator.next();
         if (!this.supportsFunction(node)) {
            this.result.setStatus(Completeness.Partial);
         }
      }

      if (statement instanceof SelectQuery) {
         Iterator tableIterator = ((SelectQuery)statement).getTableSources().iterator();

         while(tableIterator.hasNext()) {
            TableReference table = (TableReference)tableIterator.next();
            if (!this.supportsSelectItem(table)) {
               this.result.setStatus(Completeness.Partial);
            }
         }
      } else if (!this.supportsSelectItem(statement.getFirstTable())) {
         this.result.setStatus(Completeness.Partial);
      }

      CloneableArrayList joins = statement.getJoins();
      if (joins != null) {
         Iterator joinIterator = joins.iterator();

         while(true) {
            if (!joinIterator.hasNext()) {
               break;
            }

            JoinSpec join = (JoinSpec)joinIterator.next();
            if (!this.supportsJoinType(join)) {
               this.result.setStatus(Completeness.Partial);
               // Stops at the first unsupported join; the remaining joins are not inspected.
               break;
            }
         }
      }

      if (statement instanceof SelectQuery) {
         CloneableArrayList tableSources = ((SelectQuery)statement).getTableSources();
         // Several table sources mean an implicit comma join. The result is marked Partial when
         // comma joins are not enabled.
         if (tableSources != null && tableSources.size() > 1 && !this.commaJoinsEnabled) {
            this.result.setStatus(Completeness.Partial);
         }
      }

      if (statement.getWhereClause() != null) {
         // Under the Partial criteria any WHERE marks Partial; supportsExpression still runs so
         // that unsupported operands get recorded.
         if (StringUtils2.equalsIgnoreCase(PARTIAL_VALUE, this.capabilityCriteria)) {
            this.result.setStatus(Completeness.Partial);
            this.supportsExpression((AbstractTaggedValue)statement.getWhereClause());
         } else if (!this.supportsExpression((AbstractTaggedValue)statement.getWhereClause())) {
            this.result.setStatus(Completeness.Partial);
         }
      }

      Iterator exprIterator;
      if (statement.getGroupByExprs() != null) {
         exprIterator = statement.getGroupByExprs().iterator();

         while(exprIterator.hasNext()) {
            AbstractTaggedValue groupByExpr = (AbstractTaggedValue)exprIterator.next();
            if (!this.supportsGroupBy(groupByExpr)) {
               this.result.setStatus(Completeness.Partial);
            }
         }
      }

      if (statement instanceof SelectQuery) {
         AbstractExpression having = ((SelectQuery)statement).getHavingClause();
         if (!this.supportsHavingClause(having)) {
            this.result.setStatus(Completeness.Partial);
         }
      }

      // Each select expression goes through supportsOrderBy, which returns orderByEnabled alone.
      // With that flag off, any non-empty select expression list marks Partial.
      if (statement.getSelectExprs() != null) {
         exprIterator = statement.getSelectExprs().iterator();

         while(exprIterator.hasNext()) {
            ExpressionRef orderByExpr = (ExpressionRef)exprIterator.next();
            if (!this.supportsOrderBy(orderByExpr)) {
               this.result.setStatus(Completeness.Partial);
            }
         }
      }

      if (statement.getLimitExpr() != null && !this.supportsLimit(statement.getLimitExpr())) {
         this.result.setStatus(Completeness.Partial);
      }

      if (statement.getOffsetExpr() != null) {
         AbstractTaggedValue offsetExpr = statement.getOffsetExpr();
         int offset = 0;
         // Only a constructed offset is read. A value of 0, the -1 default, a failed read, or a
         // non-constructed offset never marks Partial; OFFSET 5 with offsetEnabled false does.
         if (offsetExpr.isConstructed()) {
            Value offsetValue = offsetExpr.getTagValue();

            try {
               offset = offsetValue.getInt(-1);
            } catch (Exception e) {
               // an unreadable offset counts as no offset
            }
         }

         if (offset > 0 && !this.supportsOffset(offsetExpr)) {
            this.result.setStatus(Completeness.Partial);
         }
      }

      if (this.result.getStatus() == Completeness.Partial) {
         this.result.setUnsupportedItems(this.unsupportedItems);
      }

      this.result.setProperties(this.properties);
      return this.result;
   }

   protected boolean supportsJoinType(JoinSpec join) {
      // Join kinds outside the listed cases count as unsupported.
      switch(join.getJoinType()) {
      case LEFT:
         return this.leftJoinsEnabled;
      case RIGHT:
         return this.rightJoinsEnabled;
      case FULL:
         return this.fullJoinsEnabled;
      case INNER:
         return this.innerJoinsEnabled;
      case CROSS:
         return this.crossJoinsEnabled;
      case NATURAL:
         return this.naturalJoinsEnabled;
      case COMMA:
         return this.commaJoinsEnabled;
      default:
         return false;
      }
   }

   /**
    * An aggregate name whose flag is off fails at once; for example, AVG with avgEnabled false
    * returns false. Otherwise, when a resolver exists, the name must resolve to a non-aggregate
    * Invocable, so even an enabled aggregate fails when it resolves to an AggregateFunction. A
    * lookup exception counts as not found. Nested function arguments are then checked recursively,
    * and the first failing one fails the node; non-function arguments pass.
    */
   protected boolean supportsFunction(NamedNode node) {
      if (node instanceof FunctionExpression) {
         String name = node.getName();
         node.getNamespaceName();
         if (!this.countEnabled && (StringUtils2.equalsIgnoreCase("COUNT", name) || StringUtils2.equalsIgnoreCase("COUNT_BIG", name))) {
            return false;
         } else if (!this.avgEnabled && StringUtils2.equalsIgnoreCase("AVG", name)) {
            return false;
         } else if (!this.maxEnabled && StringUtils2.equalsIgnoreCase("MAX", name)) {
            return false;
         } else if (!this.minEnabled && StringUtils2.equalsIgnoreCase("MIN", name)) {
            return false;
         } else if (!this.sumEnabled && StringUtils2.equalsIgnoreCase("SUM", name)) {
            return false;
         } else if (!this.countDistinctEnabled && StringUtils2.equalsIgnoreCase("COUNT_DISTINCT", name)) {
            return false;
         } else if (!this.stdevEnabled && StringUtils2.equalsIgnoreCase("STDEV", name)) {
            return false;
         } else if (!this.stdevpEnabled && StringUtils2.equalsIgnoreCase("STDEVP", name)) {
            return false;
         } else if (!this.varEnabled && StringUtils2.equalsIgnoreCase("VAR", name)) {
            return false;
         } else if (!this.varpEnabled && StringUtils2.equalsIgnoreCase("VARP", name)) {
            return false;
         } else {
            FunctionResolver matcher;
            Invocable function;
            if (this.context != null) {
               // this.query is set by analyzeQuery, so this path relies on running inside an
               // analysis.
               matcher = this.context.getMatcher(this.query.getPayload().getNode());
               if (matcher != null) {
                  try {
                     function = matcher.findFunction(node.getName(), 2, null);
                  } catch (Exception e) {
                     function = null;
                  }

                  if (function == null || function instanceof AggregateFunction) {
                     return false;
                  }
               }
            }

            Iterator argIterator = ((FunctionExpression)node).getArgs().iterator();

            AbstractTaggedValue arg;
            do {
               if (!argIterator.hasNext()) {
                  return true;
               }

               arg = (AbstractTaggedValue)argIterator.next();
            } while(!(arg instanceof FunctionExpression) || this.supportsFunction((NamedNode)arg));

            return false;
         }
      } else if (node instanceof FieldRef) {
         return this.subqueriesEnabled;
      } else if (node instanceof ParameterExpression) {
         return true;
      } else if (node instanceof LiteralNode) {
         // Literal nodes need the context to be CDataConnection; this cast fails otherwise.
         return ((CDataConnection)this.context).getBooleanOption(ConnectorProperty.SourceResolvesConstantColumns, false);
      } else {
         // Every other node type, resolved type references included, is unsupported.
         return node instanceof ResolvedTypeRef ? false : false;
      }
   }

   /**
    * A missing table passes. Nested, sourced or typed references fail, and a plain table fails
    * when ColumnCollector3.isReserved reports its name.
    */
   protected boolean supportsSelectItem(TableReference table) {
      if (table == null) {
         return true;
      } else if (table.hasNested()) {
         return false;
      } else if (table.hasSource()) {
         return false;
      } else if (table.hasTypeInfo()) {
         return false;
      } else {
         return !ColumnCollector3.isReserved(table.getTable());
      }
   }

   protected boolean supportsExpression(AbstractTaggedValue expression) {
      if (expression instanceof LogicalExpression) {
         LogicalExpression logical = (LogicalExpression)expression;
         // Both sides are evaluated before being combined, so the unsupported items from each side
         // are recorded.
         boolean leftSupported = this.supportsExpression(logical.getLeft());
         boolean rightSupported = this.supportsExpression(logical.getRight());
         if (leftSupported && rightSupported) {
            return true;
         } else {
            return false;
         }
      } else if (expression instanceof NotExpression) {
         return this.supportsExpression(((NotExpression)expression).getWrapped());
      } else if (expression instanceof WrappedExpression) {
         return this.subqueriesEnabled;
      } else if (expression instanceof SubqueryNode) {
         SubqueryNode subquery = (SubqueryNode)expression;
         // A subquery whose first table is nested fails regardless of subqueriesEnabled.
         if (subquery.getInner().getFirstTable().hasNested()) {
            return false;
         } else {
            return this.subqueriesEnabled;
         }
      } else if (expression instanceof ComparisonCondition && (StringUtils2.equalsIgnoreCase(NO_FORMULA_VALUE, this.capabilityCriteria) || !this.subqueriesEnabled)) {
         ComparisonCondition comparison = (ComparisonCondition)expression;
         boolean leftSupported = this.supportsSubquery(comparison.getLeftOperand());
         boolean rightSupported = this.supportsSubquery(comparison.getRightOperand());
         return leftSupported && rightSupported;
      } else {
         return true;
      }
   }

   /**
    * Under NoFormula, a function operand must resolve to a non-aggregate function, and each
    * argument must pass supportsExpression; the first argument that fails returns false. A
    * ValueWrapper operand depends on subqueriesEnabled and is recorded as unsupported when that
    * flag is off. Everything else passes.
    */
   protected boolean supportsSubquery(AbstractTaggedValue operand) {
      if (operand instanceof FunctionExpression && StringUtils2.equalsIgnoreCase(NO_FORMULA_VALUE, this.capabilityCriteria)) {
         FunctionExpression function = (FunctionExpression)operand;
         Invocable resolved = null;
         if (this.context != null) {
            FunctionResolver matcher = this.context.getMatcher(this.query.getPayload().getNode());
            if (matcher != null) {
               try {
                  resolved = matcher.findFunction(function.getName(), 2, null);
               } catch (Exception e) {
                  resolved = null;
               }

               if (resolved == null || resolved instanceof AggregateFunction) {
                  return false;
               }
            }
         }

         Iterator argIterator = function.getArgs().iterator();

         AbstractTaggedValue arg;
         do {
            if (!argIterator.hasNext()) {
               return true;
            }

            arg = (AbstractTaggedValue)argIterator.next();
         } while(!(operand instanceof FunctionExpression) || this.supportsExpression(arg));

         return false;
      } else {
         if (operand instanceof ValueWrapper) {
            if (!this.subqueriesEnabled) {
               this.addUnsupported(operand);
            }

            return this.subqueriesEnabled;
         }

         return true;
      }
   }

   protected boolean supportsHavingClause(AbstractExpression having) {
      // A missing HAVING passes; a present one needs havingEnabled and a supported expression.
      if (having != null) {
         if (!this.havingEnabled) {
            return false;
         } else {
            return this.supportsExpression((AbstractTaggedValue)having);
         }
      } else {
         return true;
      }
   }

   /**
    * The ORDER BY, GROUP BY, LIMIT and OFFSET checks ignore the expression and return only their
    * flag; subclasses can override them.
    */
   protected boolean supportsOrderBy(ExpressionRef orderByExpr) {
      return this.orderByEnabled;
   }

   protected boolean supportsGroupBy(AbstractTaggedValue groupByExpr) {
      return this.groupByEnabled;
   }

   protected boolean supportsLimit(AbstractTaggedValue limitExpr) {
      return this.limitEnabled;
   }

   protected boolean supportsOffset(AbstractTaggedValue offsetExpr) {
      return this.offsetEnabled;
   }

   /**
    * Without CDataConnection every feature reads as unsupported, so all flags end up false.
    */
   protected boolean supportsFeature(String feature) {
      return this.context instanceof CDataConnection ? ((CDataConnection)this.context).isSupported(feature) : false;
   }

   protected String[] getFeatureNames() {
      return DriverConstants.getComparisonOperators();
   }

   /**
    * Created lazily; analyzeQuery sets it back to null at the start of each call.
    */
   protected void addUnsupported(Object item) {
      if (this.unsupportedItems == null) {
         this.unsupportedItems = new ArrayList<>();
      }

      this.unsupportedItems.add(item);
   }

   /**
    * Created lazily; Hashtable rejects null keys and values with an exception.
    */
   protected void addProperty(Object key, Object value) {
      if (this.properties == null) {
         this.properties = new Hashtable<>();
      }

      this.properties.put(key, value);
   }

   /**
    * Creates a Complete result on first use if none exists yet, then overwrites its status.
    */
   protected PushdownAnalysis setResultStatus(Completeness status) {
      if (this.result == null) {
         this.result = new CapabilityResult(Completeness.Complete);
      }

      this.result.setStatus(status);
      return this.result;
   }

   /**
    * Only type 1 statements are examined. One with no parsed node gives None, and one with a
    * SELECT form is checked; every other case gives Complete.
    */
   private PushdownAnalysis analyzeQuery(DataMetadata metadata) throws Exception {
      this.query = metadata;
      this.result = new CapabilityResult(Completeness.Complete);
      this.unsupportedItems = null;
      if (metadata.getType() == 1) {
         ParsedStatement parsed = metadata.getPayload();
         if (parsed.getNode() == null) {
            return new CapabilityResult(Completeness.None);
         }

         if (parsed.asSelect() != null) {
            return this.checkStatement(parsed.asSelect());
         }
      }

      return new CapabilityResult(Completeness.Complete);
   }

   private void loadCapabilities() {
      // The "aggs" feature enables every aggregate flag except COUNT_DISTINCT, which needs its own
      // feature.
      boolean aggregates = this.supportsFeature("aggs");
      this.countEnabled = aggregates || this.supportsFeature("count");
      this.avgEnabled = aggregates || this.supportsFeature("avg");
      this.maxEnabled = aggregates || this.supportsFeature("max");
      this.minEnabled = aggregates || this.supportsFeature("min");
      this.sumEnabled = aggregates || this.supportsFeature("sum");
      this.countDistinctEnabled = this.supportsFeature("countdistinct");
      this.stdevEnabled = aggregates || this.supportsFeature("stdev");
      this.stdevpEnabled = aggregates || this.supportsFeature("stdevp");
      this.varEnabled = aggregates || this.supportsFeature("var");
      this.varpEnabled = aggregates || this.supportsFeature("varp");
      // The "joins" feature enables every join flag; "outerjoins" enables only left and right
      // joins, not full joins.
      boolean allJoins = this.supportsFeature("joins");
      boolean outerJoins = this.supportsFeature("outerjoins");
      this.leftJoinsEnabled = allJoins || outerJoins || this.supportsFeature("leftjoins");
      this.rightJoinsEnabled = allJoins || outerJoins || this.supportsFeature("rightjoins");
      this.fullJoinsEnabled = allJoins || this.supportsFeature("fulljoins");
      this.innerJoinsEnabled = allJoins || this.supportsFeature("innerjoins");
      this.crossJoinsEnabled = allJoins || this.supportsFeature("crossjoins");
      this.naturalJoinsEnabled = allJoins || this.supportsFeature("natualjoins");
      this.commaJoinsEnabled = allJoins || this.supportsFeature("commajoins");
      this.subqueriesEnabled = this.supportsFeature("subqueries");
      this.havingEnabled = this.supportsFeature("having");
      this.orderByEnabled = this.supportsFeature("orderby");
      this.groupByEnabled = this.supportsFeature("groupby");
      this.limitEnabled = this.supportsFeature("limit");
      this.offsetEnabled = this.supportsFeature("offset");
      // Contexts other than CDataConnection read the criteria from
      // ConnectionFactory.defaultProperties instead.
      if (this.context instanceof CDataConnection) {
         this.capabilityCriteria = ((CDataConnection)this.context).getStringOption(ConnectorProperty.SQLCapabilityCriteria, PARTIAL_VALUE);
      } else {
         this.capabilityCriteria = ConnectionFactory.defaultProperties.getStringOption(ConnectorProperty.SQLCapabilityCriteria, PARTIAL_VALUE);
      }

   }

   /**
    * Builds a fresh instance of the runner's class through its no-argument constructor, and
    * returns null for null. The new instance has no state until setState is called.
    */
   public static QueryRunner newInstanceOf(QueryRunner runner) throws Exception {
      return runner == null ? null : (QueryRunner)runner.getClass().newInstance();
   }
}
