/*
 * Rewrites a SELECT whose table list applies table-valued functions per row into a chain of
 * generated subquery tables joined by INNER joins. createPlan clones the statement and hands its
 * first table to expandCrossApply. That method walks the join chain recursively and, for the table
 * carrying function scopes, first flattens those scopes with flattenJoins and then emits one
 * subquery per scope. Two stacks, one of table names and one of column-name lists, are shared by
 * the recursion; every push is matched by a pop, and rewriteNode reads them to qualify bare column
 * references. When no table carries scopes, createPlan returns null.
 */
package WelveVex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

class CrossApplyRewriter2 extends AbstractRowFactory {
   /**
    * Prefix for the generated table names, which is followed by a running number starting at 1;
    * isCrossApplyAlias recognises those tables by this prefix.
    */
   public static final String CA_PREFIX = "_ca1234567890";
   private ObjectRegistry parentConnection;

   public static boolean isCrossApplyAlias(TableReference table) {
      return table != null && table.getTable() != null && table.getTable().startsWith("_ca1234567890");
   }

   /**
    * Returns a copy of the table whose scope chain has been rebuilt, or the same table when
    * nothing needed rebuilding. It first walks from the table's scope up through its parents,
    * qualifying each function's arguments and pushing that scope's name and columns, then pops the
    * scopes back, starting from the last parent reached.
    */
   private static TableReference flattenJoins(TableReference table, Stack<String> tableNames, Stack<String[]> columnNames) throws Exception {
      boolean rewritten = false;
      Stack scopes = new Stack();

      Scope scope;
      for(scope = table.getTypeInfo(); scope != null; scope = scope.getParent()) {
         scopes.push(scope);
         rewriteFunctionArgs(scope.getOwner(), tableNames, columnNames);
         // An unnamed scope is known by its function's name; for example, an unnamed STRING_SPLIT
         // scope pushes "STRING_SPLIT".
         tableNames.push(StringUtils.isEmpty(scope.getName()) ? scope.getOwner().getName() : scope.getName());
         String[] names = new String[scope.getEntries().size()];

         for(int i = 0; i < scope.getEntries().size(); ++i) {
            ColumnSpec column = scope.getEntries().get(i);
            names[i] = column.name;
         }

         columnNames.push(names);
      }

      Scope result = null;

      while(scopes.size() > 0) {
         Scope current = (Scope)scopes.pop();
         CloneableArrayList entries = current.getEntries();
         // Leading scopes that are named and already have columns are kept as they are. The first
         // scope that is unnamed or lacks columns, and every scope popped after it, is rebuilt as
         // a new Scope linked to the result so far.
         if(!rewritten && !StringUtils.isEmpty(current.getName()) && entries.size() != 0) {
            result = current;
         } else {
            String alias = current.getName();
            if(entries.size() == 0 && StringUtils.equalsIgnoreCase(current.getOwner().getName(), "STRING_SPLIT")) {
               // STRING_SPLIT without a column list gets a default "value" column
               ColumnSpec column = new ColumnSpec("value", "varchar(2000)");
               entries.add(column);
            }

            result = new Scope(current.getOwner(), alias, entries, result);
            rewritten = true;
         }

         // These pops balance the pushes made in the first loop, so the caller's stacks leave this
         // method as they entered it.
         tableNames.pop();
         columnNames.pop();
      }

      return rewritten ? new TableReference(table.getCatalog(), table.getSchema(), table.getTable(), table.getAlias(), table.getCondition(), table.getParent(), table.getNested(), table.getSource(), result, (ResultHolder)null) : table;
   }

   /**
    * Puts each argument that rewriteNode changed back at the same position, so argument order is
    * kept; nested function arguments are rewritten in place through the recursion.
    */
   private static void rewriteFunctionArgs(FunctionExpression function, Stack<String> tableNames, Stack<String[]> columnNames) throws Exception {
      CloneableArrayList args = function.getArgs();

      for(int i = 0; i < args.size(); ++i) {
         AbstractTaggedValue arg = (AbstractTaggedValue)args.get(i);
         AbstractTaggedValue rewrittenArg = rewriteNode(arg, tableNames, columnNames);
         if(arg != rewrittenArg) {
            args.removeAt(i);
            args.add(i, rewrittenArg);
         }
      }

   }

   /**
    * Returns the node itself, possibly with its arguments changed in place, or a new
    * ParameterExpression when an unqualified column needed a table qualifier; wildcard items are
    * left alone.
    */
   private static AbstractTaggedValue rewriteNode(AbstractTaggedValue node, Stack<String> tableNames, Stack<String[]> columnNames) throws Exception {
      if(node instanceof FunctionExpression) {
         rewriteFunctionArgs((FunctionExpression)node, tableNames, columnNames);
      }else if(node instanceof WildcardSelectItem) {
         ;
      } else if(node instanceof ParameterExpression) {
         ParameterExpression param = (ParameterExpression)node;
         if(param.getTable() == null) {
            // Qualify an unqualified column with the first table in scope; it is ambiguous if several are in scope.
            if(tableNames.size() > 1) {
               ColumnResolver.throwAmbiguousColumn(param.getName(), null);
            }

            // get(0) is the bottom of the stack, the first name pushed; for example, with only "t"
            // in scope a bare x becomes t.x.
            TableReference qualifier = new TableReference(tableNames.get(0));
            node = new ParameterExpression(qualifier, param.getName(), param.getAlias(), param.getParent(), param.hasAlias());
         }
      }

      return node;
   }

   public CrossApplyRewriter2(CdcReader reader, FunctionResolver matcher) {
      super(reader, matcher);
   }

   /**
    * Returns a rebuilt table, or null when neither this table nor any table in its join chain
    * carries function scopes. Both stacks hold this table's name and a "*" column list for the
    * whole call, and the finally block pops them whatever the outcome.
    */
   private static TableReference expandCrossApply(TableReference table, final SqlDialect dialect, CloneableArrayList<ValueExpression> placeholders, HashSet<String> aliases, Stack<String> tableNames, Stack<String[]> columnNames) throws Exception {
      tableNames.push(table.isAliased()?table.getAlias():table.getTable());
      columnNames.push(new String[]{"*"});

      try {
         JoinSpec join = table.getCondition();
         // Recurses down the join chain first; a non-null result means something below was
         // rewritten, and a table without scopes of its own then just returns a copy that points
         // at the new join.
         if(join != null) {
            TableReference source = expandCrossApply(join.getSource(), dialect, placeholders, aliases, tableNames, columnNames);
            if(source != null) {
               join = new JoinSpec(join.getType(), source, join.getCondition(), join.getUsingColumns(), join.getAliasList());
               if(!table.hasTypeInfo()) {
                  return new TableReference(table.getCatalog(), table.getSchema(), table.getTable(), table.getAlias(), join);
               }
            }
         }

         if(!table.hasTypeInfo()) {
            return null;
         } else {
            int index = 1;
            TableReference flattened = (TableReference)table.clone();
            flattened = flattenJoins(flattened, tableNames, columnNames);
            Stack scopes = new Stack();

            Scope scope;
            for(scope = flattened.getTypeInfo(); scope != null; scope = scope.getParent()) {
               scopes.push(scope);
            }

            // Counted before popping: with more than one scope, every scope must carry an alias or
            // the rewrite throws.
            int count = scopes.size();

            // Pops from the last parent down to the table's own scope. Each scope becomes a
            // generated subquery table whose join condition is the chain built so far, and that
            // table is then wrapped in a new INNER JoinSpec, so the last scope popped ends up
            // outermost.
            while(scopes.size() > 0) {
               scope = (Scope)scopes.pop();
               CloneableArrayList args = new CloneableArrayList();
               FunctionExpression function = (FunctionExpression)scope.getOwner().clone();
               String alias = scope.getName();
               if(StringUtils.isEmpty(alias)) {
                  if(count > 1) {
                     throw new Exception("Table-valued function \'" + function.getName() + "\' in CROSS APPLY clause requires an alias");
                  }
               } else {
                  // Aliases are recorded in lower case in the caller's set.
                  aliases.add(alias.toLowerCase());
               }

               String functionName;
               CloneableArrayList entries = scope.getEntries();
               // Scopes with declared columns call the CrossApplyTable function with OUTPARNUM,
               // one P1..Pn literal per output column, INPARNUM, copies of the original arguments
               // and CA holding the formatted scope. For example, alias s with columns a and b
               // over f(x) gives OUTPARNUM=2, P1="s.a", P2="s.b", INPARNUM=1, x and then CA.
               if(entries.size() > 0) {
                  args.add(new LiteralNode("OUTPARNUM", new ValueExpression(new Value(4, Integer.valueOf(entries.size()), null))));

                  for(int i = 0; i < entries.size(); ++i) {
                     ColumnInfo2 column = (ColumnInfo2)entries.get(i);
                     String paramName = StringUtils.isEmpty(alias)?column.name:alias + "." + column.name;
                     args.add(new LiteralNode("P" + (i + 1), new ValueExpression(new Value(ValueType.STRING, paramName))));
                  }

                  args.add(new LiteralNode("INPARNUM", new ValueExpression(new Value(4, Integer.valueOf(function.getArgs().size()), null))));
                  Iterator iterator = function.getArgs().iterator();

                  while(iterator.hasNext()) {
                     AbstractTaggedValue arg = (AbstractTaggedValue)iterator.next();
                     args.add((AbstractTaggedValue)arg.clone());
                  }

                  Scope outputScope = new Scope(scope.getOwner(), scope.getName(), scope.getEntries(), null);
                  String scopeText = QueryBuilder.createDefault().formatScope(outputScope);
                  // A scope that cannot be formatted stops the rewrite with CrossApplyTable's
                  // error message.
                  if(scopeText == null) {
                     throw new Exception(CrossApplyTable.ERROR_MESSAGE);
                  }

                  args.add(new LiteralNode("CA", new ValueExpression(new Value(ValueType.STRING, scopeText))));
                  functionName = CrossApplyTable.TYPE_NAME;
               } else {
                  // Without declared columns, the cloned function is passed whole as the only
                  // argument of the row-value function.
                  args.add(function);
                  functionName = RowValue2.ROWVALUE;
               }

               FunctionExpression tableFunction = new FunctionExpression(functionName, function.getAlias(), args);
               CloneableArrayList tableRefs = new CloneableArrayList();
               tableRefs.add(tableFunction);
               // Each generated subquery shares the outer query's placeholders and uses a dummy
               // first table that carries the scope's alias.
               SelectQuery subquery = new ParseContext(new SelectQuery(dialect), false, false);
               subquery.setPlaceholders(placeholders);
               subquery.setTableRefs(tableRefs);
               subquery.setFirstTable(new TableReference("#DUMMY", alias));
               // Names run _ca12345678901, _ca12345678902 and so on, in the order the scopes are
               // popped.
               String tableName = "_ca1234567890" + index++;
               TableReference joinedTable = new TableReference((String)null, (String)null, tableName, alias, join, (TableReference)null, subquery, (EntrySet)null, (Scope)null, (ResultHolder)null);
               join = new JoinSpec(JoinType.INNER, joinedTable, (AbstractExpression)null);
            }

            // The flattened table keeps its own name and alias, with the generated join chain
            // attached.
            return new TableReference(flattened.getCatalog(), flattened.getSchema(), flattened.getTable(), flattened.getAlias(), join);
         }
      } finally {
         tableNames.pop();
         columnNames.pop();
      }
   }

   /**
    * The new first table is set on a clone of the query, not on the reader's statement object; a
    * null return means no rewrite applies.
    */
   @Override
   protected Query createPlan(CdcReader reader) throws Exception {
      Query query = reader.getStatement().asSelect();
      if(!(query instanceof SelectQuery)) {
         return null;
      } else {
         TableReference firstTable = query.getFirstTable();
         HashSet aliases = new HashSet();
         Stack tableNames = new Stack();
         Stack columnNames = new Stack();
         query = (Query)query.clone();
         TableReference rewritten = expandCrossApply(firstTable, query.getDialect(), query.getPlaceholders(), aliases, tableNames, columnNames);
         if(rewritten == null) {
            return null;
         } else {
            query.setFirstTable(rewritten);
            return query;
         }
      }
   }

   /**
    * Always hands the base runPlan a false flag, whatever the caller passed.
    */
   @Override
   protected QueryPlan runPlan(ExecutionContext context, ExtendedConnection connection, boolean flag) throws Exception {
      flag = false;
      return super.runPlan(context, connection, flag);
   }
}
