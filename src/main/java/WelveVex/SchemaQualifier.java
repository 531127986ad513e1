/*
 * Walks parsed SQL statements and rewrites table references and column namespaces to remove or add
 * catalog and schema qualifiers, according to a mode from 1 to 5. visit dispatches on the shape of
 * the statement, rewriteNode handles one table reference with its derived query and join chain,
 * and the nested SchemaRewriter rewrites the expressions passed through ExpressionUtils.transform.
 * Each fluent setter updates both this class and the rewriter. Rewritten references are new
 * objects that are stored back into the statements.
 */
package WelveVex;

final class SchemaQualifier extends ChainedVisitor {
   private int mode;
   private SchemaRewriter rewriter;
   private String catalog = null;
   /**
    * Defaults to DefaultSchema here, while the rewriter's copy starts as null until setSchema sets
    * both.
    */
   private String schema = "DefaultSchema";
   public static final int MODE_ONE = 1;
   public static final int MODE_TWO = 2;
   public static final int MODE_THREE = 3;
   public static final int MODE_FOUR = 4;
   public static final int MODE_FIVE = 5;

   public SchemaQualifier(ChainedVisitor parent, int mode) {
      super(parent, (java.util.List<Exception>)null);
      this.mode = mode;
      this.rewriter = new SchemaRewriter(this.mode);
   }

   public SchemaQualifier setCatalog(String catalog) {
      this.catalog = catalog;
      this.rewriter.setCatalog(catalog);
      return this;
   }

   public SchemaQualifier setSchema(String schema) {
      this.schema = schema;
      this.rewriter.setSchema(schema);
      return this;
   }

   @Override
   public void visit(StatementNode node, Criteria criteria) throws Exception {
      // Each side of a CompositeSource is visited separately with the same criteria.
      if (node instanceof CompositeSource) {
         this.visit(((CompositeSource)node).getLeft(), criteria);
         this.visit(((CompositeSource)node).getRight(), criteria);
      } else if (node instanceof Query || node.getParent() == null) {
         // Queries, and statements without a parent, first pass through an ErrorCollectingVisitor3
         // wrapping this visitor; only nodes with a parent are then rewritten, and such a node
         // must be a SelectQuery for the cast below.
         node.visit(new ErrorCollectingVisitor3(this, errors, criteria));
         if (node.getParent() != null) {
            SelectQuery selectQuery = (SelectQuery)node;
            CloneableArrayList list2 = selectQuery.getTableRefs();
            CloneableArrayList list3 = new CloneableArrayList();
            // The table refs are rewritten into a fresh list only in the stripping modes 1 and 2.
            if (this.mode == 1 || this.mode == 2) {
               for(NamedNode nn : (CloneableArrayList<NamedNode>) list2) {
                  list3.add((NamedNode) ExpressionUtils.transform(nn, null, this.rewriter));
               }

               selectQuery.setTableRefs(list3);
            }

            // Each table source is replaced in place, and the first one also becomes the query's
            // parent, so the two stay the same object.
            for(int i = 0; i < selectQuery.getTableSources().size(); ++i) {
               TableReference table = this.rewriteNode(selectQuery.getTableSources().get(i));
               selectQuery.getTableSources().set(i, table);
               if (0 == i) {
                  selectQuery.setParent(table);
               }
            }

            // HAVING and WHERE are each replaced only when transform returned a different object,
            // meaning something inside was rewritten.
            if (selectQuery.getHavingClause() != null) {
               AbstractTaggedValue expression = ExpressionUtils.transform(selectQuery.getHavingClause(), null, this.rewriter);
               if (expression != selectQuery.getHavingClause()) {
                  selectQuery.setHavingClause((AbstractExpression) expression);
               }
            }

            if (selectQuery.getWhereClause() != null) {
               AbstractTaggedValue expression = ExpressionUtils.transform(selectQuery.getWhereClause(), null, this.rewriter);
               if (expression != selectQuery.getWhereClause()) {
                  selectQuery.setWhereClause((AbstractExpression) expression);
               }
            }
         }
      } else {
         // For any other statement with a parent, that parent table is qualified in modes 3 to 5
         // or stripped in modes 1 and 2.
         if (this.mode != 1 && this.mode != 2) {
            node.setParent(SchemaQualifier.SchemaRewriter.qualifyNode(this.mode, node.getParent(), this.catalog, this.schema));
         } else {
            node.setParent(SchemaQualifier.SchemaRewriter.stripQualifiers(this.mode, node.getParent()));
         }

         // For updates, each table in a non-empty FROM list is rewritten together with its joins
         // into a new list; a null or empty list is left alone.
         if (node instanceof UpdateStatement2) {
            CloneableArrayList list = ((UpdateStatement2)node).getFromTables();
            if (list != null && list.size() > 0) {
               CloneableArrayList from = new CloneableArrayList();

               for(TableReference tableName : (CloneableArrayList<TableReference>) list) {
                  from.add(this.rewriteNode(tableName));
               }

               ((UpdateStatement2)node).setFromTables(from);
            }
         }
      }

   }

   /**
    * Rewrites its own qualifiers first, then any derived query, then each table and condition
    * along the join chain; the result may be a new object, so callers must store it.
    */
   private TableReference rewriteNode(TableReference node) throws Exception {
      TableReference result;
      if (this.mode != 1 && this.mode != 2) {
         result = SchemaQualifier.SchemaRewriter.qualifyNode(this.mode, node, this.catalog, this.schema);
      } else {
         result = SchemaQualifier.SchemaRewriter.stripQualifiers(this.mode, node);
      }

      // A derived query is wrapped in a throwaway SelectQuery with an empty table-ref list and
      // visited, which takes the rewriting branch of visit; if its parent changed, the reference
      // is rebuilt around the new one, keeping table, alias, joins, type info and settings.
      if (result.getParent() != null) {
         SelectQuery selectQuery = new SelectQuery((SqlDialect)null);
         selectQuery.setParent(result.getParent());
         selectQuery.setTableRefs(new CloneableArrayList<>());
         this.visit(selectQuery, (Criteria)null);
         if (result.getParent() != selectQuery.getParent()) {
            result = new TableReference(null, null, result.getTable(), result.getAlias(), result.getCondition(), selectQuery.getParent(), null, null, result.getTypeInfo(), result.getSettings());
         }
      }

      TableReference tableName;
      // The loop follows the chain through the original tables, each holding the next join in its
      // condition, and stops at the first null.
      for(JoinSpec join = result.getCondition(); join != null; join = tableName.getCondition()) {
         tableName = join.getTable();
         AbstractExpression condition = join.getCondition();
         AbstractExpression rewrittenCondition = (AbstractExpression) ExpressionUtils.transform(condition, null, this.rewriter);
         Object unused = null;
         TableReference rewrittenTable;
         if (this.mode != 1 && this.mode != 2) {
            rewrittenTable = SchemaQualifier.SchemaRewriter.qualifyNode(this.mode, tableName, this.catalog, this.schema);
         } else {
            rewrittenTable = SchemaQualifier.SchemaRewriter.stripQualifiers(this.mode, tableName);
         }

         // The join is replaced only when its table or its condition changed.
         if (rewrittenTable != tableName || rewrittenCondition != condition) {
            result = ExpressionUtils.replaceJoinCondition(result, join, new JoinSpec(join.getType(), rewrittenTable, rewrittenCondition, join.isStrict(), join.isOuter()));
         }

         // A joined table with its own parent query goes through the same throwaway SelectQuery
         // pass as the main reference.
         if (tableName.getParent() != null) {
            SelectQuery selectQuery = new SelectQuery((SqlDialect)null);
            selectQuery.setTableRefs(new CloneableArrayList<>());
            selectQuery.setParent(tableName.getParent());
            this.visit(selectQuery, (Criteria)null);
            if (tableName.getParent() != selectQuery.getParent()) {
               TableReference subqueryTable = new TableReference(null, null, tableName.getTable(), tableName.getAlias(), tableName.getCondition(), selectQuery.getParent(), null, null, tableName.getTypeInfo(), tableName.getSettings());
               JoinSpec replacement = new JoinSpec(join.getType(), subqueryTable, join.getCondition(), join.isStrict(), join.isOuter());
               TableReference updated = ExpressionUtils.replaceJoinCondition(result, join, replacement);
               result = updated;
            }
         }
      }

      return result;
   }

   // Modes 1 and 2 remove qualifiers; modes 3 to 5 add the configured catalog and/or schema.
   static class SchemaRewriter implements NodeRule {
      private int mode;
      private String catalog = null;
      private String schema = null;

      public SchemaRewriter(int mode) {
         this.mode = mode;
      }

      public void setCatalog(String catalog) {
         this.catalog = catalog;
      }

      public void setSchema(String schema) {
         this.schema = schema;
      }

      @Override
      public boolean matches(AbstractTaggedValue value, AbstractTaggedValue parent) {
         if (!(value instanceof ParameterExpression)) {
            return false;
         } else {
            TableReference table = ((ParameterExpression)value).getNamespace();
            if (table != null && (table.getCatalog() == null || table.getSchema() == null) && this.mode == 4) {
               return true;
            } else if (table != null && table.getCatalog() == null && table.getSchema() == null && this.mode == 3) {
               return true;
            } else {
               return table != null && (this.mode == 1 || this.mode == 2);
            }
         }
      }

      @Override
      public AbstractTaggedValue rewrite(AbstractTaggedValue value, AbstractTaggedValue parent) {
         ParameterExpression expression = (ParameterExpression)value;
         Object unused = null;
         TableReference table;
         if (this.mode != 1 && this.mode != 2) {
            table = SchemaQualifier.SchemaRewriter.qualifyNode(this.mode, expression.getNamespace(), this.catalog, this.schema);
         } else {
            table = SchemaQualifier.SchemaRewriter.stripQualifiers(this.mode, expression.getNamespace());
         }

         if (table != expression.getNamespace()) {
            return new ParameterExpression(table, expression.getName(), expression.getAlias(), expression.getParent(), expression.hasAlias());
         } else {
            return expression;
         }
      }

      /**
       * Mode 1 drops both catalog and schema, and mode 2 drops only the catalog. For example
       * cat.sch.t becomes t in mode 1 and sch.t in mode 2, while sch.t stays sch.t in mode 2;
       * other modes and unqualified references return the same node.
       */
      public static TableReference stripQualifiers(int mode, TableReference node) {
         if (node.getCatalog() == null && node.getSchema() == null) {
            return node;
         } else if (node.getCatalog() != null) {
            if (mode == 1) {
               return new TableReference(null, null, node.getTable(), node.getAlias(), node.getCondition(), null, null, null, node.getTypeInfo(), node.getSettings());
            }

            if (mode == 2) {
               return new TableReference(null, node.getSchema(), node.getTable(), node.getAlias(), node.getCondition(), null, null, null, node.getTypeInfo(), node.getSettings());
            }
         } else if (node.getSchema() != null && mode == 1) {
            return new TableReference(null, null, node.getTable(), node.getAlias(), node.getCondition(), null, null, null, node.getTypeInfo(), node.getSettings());
         }

         return node;
      }

      /**
       * With catalog c and schema s, t becomes c.s.t in mode 4 and s.t in mode 3, but only when
       * simple. x.t becomes c.s.t in mode 4, replacing x, and c.x.t in mode 5. Any reference that
       * already has a catalog is returned unchanged.
       */
      public static TableReference qualifyNode(int mode, TableReference node, String catalog, String schema) {
         if (node.getCatalog() == null && node.getSchema() != null) {
            if (mode == 4) {
               return new TableReference(catalog, schema, node.getTable(), node.getAlias(), node.getCondition(), null, null, null, node.getTypeInfo(), node.getSettings());
            }

            if (mode == 5) {
               return new TableReference(catalog, node.getSchema(), node.getTable(), node.getAlias(), node.getCondition(), null, null, null, node.getTypeInfo(), node.getSettings());
            }
         }

         if (node.getCatalog() == null && node.getSchema() == null && node.isSimple()) {
            if (mode == 4) {
               return new TableReference(catalog, schema, node.getTable(), node.getAlias(), node.getCondition(), null, null, null, node.getTypeInfo(), node.getSettings());
            }

            if (mode == 3) {
               return new TableReference(null, schema, node.getTable(), node.getAlias(), node.getCondition(), null, null, null, node.getTypeInfo(), node.getSettings());
            }
         }

         return node;
      }
   }
}
