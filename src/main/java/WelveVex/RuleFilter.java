/*
 * Rewrites named items while a query tree is visited. For each item passed to rewriteCall, it
 * selects the registered rules that fit the clause the item sits in, the table its qualifier
 * resolves to and its name. Each matching rule then rewrites the item in turn before the base
 * visitor continues. Full rules rename a column in any clause; short rules act only on select-list
 * columns.
 */
package WelveVex;

import java.util.ArrayList;

class RuleFilter extends RewritingVisitor {
   /**
    * Kept in insertion order, which is also the order in which matching rules are applied.
    */
   private ArrayList<ColumnRule> rules = new ArrayList<>();

   public RuleFilter() {
   }

   public void addFullRule(String catalog, String schema, String table, String column, String alias) {
      // The arguments become firstMatch through fourthMatch and replacement in order: catalog,
      // schema and table filter the owning table, column must equal the item's name, and the last
      // argument becomes the new name.
      RuleFilter.FullRule rule = new RuleFilter.FullRule(catalog, schema, table, column, alias);
      this.rules.add(rule);
   }

   public void addShortRule(String catalog, String schema, String table, String alias) {
      // Same order as addFullRule without the last argument; alias is compared with the item's
      // name.
      RuleFilter.ShortRule rule = new RuleFilter.ShortRule(catalog, schema, table, alias);
      this.rules.add(rule);
   }

   @Override
   protected NamedNode rewriteCall(NamedNode item) throws Exception {
      // Matching is decided once on the original node, so a rename by one rule does not stop later
      // rules from applying; each rule receives the node the previous one returned.
      ColumnRule[] rules = this.matchingRules(this.scopeOf(item), item);

      for(int i = 0; i < rules.length; ++i) {
         item = rules[i].rewrite(item);
      }

      return super.rewriteCall(item);
   }

   private ColumnRule[] matchingRules(int scope, NamedNode item) {
      ArrayList out = new ArrayList();
      int j = this.rules.size();
      // Resolves the item's qualifier to a table; an unqualified item looks up null, and when
      // nothing is found the rules are given null catalog, schema and table.
      TableReference hints = this.currentNode.findTable(item.getNamespace() == null ? null : item.getNamespace().getName());

      for(int i = 0; i < j; ++i) {
         ColumnRule rule = this.rules.get(i);
         // Arguments are passed as scope, catalog, schema, table and item name in that order,
         // whatever the parameter names in the rule classes say.
         if (hints == null && rule.matches(scope, null, null, null, item.getName())
            || hints != null
               && rule.matches(scope, hints.getCatalog(), hints.getSchema(), hints.getTable(), item.getName())) {
            out.add(rule);
         }
      }

      return (ColumnRule[])out.toArray(new ColumnRule[out.size()]);
   }

   // Maps the clause the item belongs to onto the scope code the rules test against.
   private int scopeOf(NamedNode item) {
      int scope = 0;
      // Select-list membership is tested first, so an item there gets scope 1 whatever clause is
      // active; an item outside every listed clause gets 0.
      if (this.currentNode.getSelectList().indexOf(item) > -1) {
         scope = 1;
      } else if (this.clauseType == QueryClause.CRITERIA) {
         scope = 3;
      } else if (this.clauseType == QueryClause.ORDERBY) {
         scope = 6;
      } else if (this.clauseType == QueryClause.HAVING) {
         scope = 5;
      } else if (this.clauseType == QueryClause.GROUPBY) {
         scope = 4;
      }

      return scope;
   }

   class FullRule extends ColumnRule {
      private String firstMatch;
      private String secondMatch;
      private String thirdMatch;
      private String fourthMatch;
      private String replacement;

      public FullRule(String firstMatch, String secondMatch, String thirdMatch, String fourthMatch, String fifthMatch) {
         this.firstMatch = firstMatch;
         this.secondMatch = secondMatch;
         this.thirdMatch = thirdMatch;
         this.fourthMatch = fourthMatch;
         this.replacement = fifthMatch;
      }

      @Override
      protected boolean matches(int column, String first, String catalog, String schema, String table) {
         // The scope argument is ignored, so a full rule applies in every clause; a null catalog,
         // schema or table matches anything, but the column name is always compared.
         if ((this.firstMatch == null || StringUtil2.textEquals(first, this.firstMatch))
            && (this.secondMatch == null || StringUtil2.textEquals(catalog, this.secondMatch))
            && (this.thirdMatch == null || StringUtil2.textEquals(schema, this.thirdMatch))
            && StringUtil2.textEquals(table, this.fourthMatch)) {
            return true;
         }

         return false;
      }

      @Override
      protected NamedNode rewrite(NamedNode colitem) {
         // Wildcards and other node kinds pass through unchanged; a column keeps its qualifier,
         // alias and parent, and only its name is swapped for the replacement.
         if (colitem instanceof ParameterExpression && !(colitem instanceof WildcardSelectItem)) {
            if (colitem.hasAlias()) {
               colitem = new ParameterExpression(colitem.getNamespace(), this.replacement, colitem.getAlias(), colitem.getParent());
            } else {
               colitem = new ParameterExpression(colitem.getNamespace(), this.replacement, colitem.getParent());
            }
         }

         return colitem;
      }
   }

   class ShortRule extends ColumnRule {
      private String firstMatch;
      private String secondMatch;
      private String thirdMatch;
      private String fourthMatch;

      public ShortRule(String stringDefault, String partialIndex, String condition, String reverseIndex) {
         this.firstMatch = stringDefault;
         this.secondMatch = partialIndex;
         this.thirdMatch = condition;
         this.fourthMatch = reverseIndex;
      }

      // An unaliased column gets its own name as alias.
      @Override
      protected NamedNode rewrite(NamedNode colitem) {
         // Only plain column expressions are touched, never wildcards, and an existing alias is
         // left as it is.
         if (!(colitem instanceof ParameterExpression) || colitem instanceof WildcardSelectItem) {
            return colitem;
         } else {
            if (!colitem.hasAlias()) {
               colitem = new ParameterExpression(colitem.getNamespace(), colitem.getName(), colitem.getName(), colitem.getParent());
            }

            return colitem;
         }
      }

      @Override
      protected boolean matches(int expectedShardCount, String returnedShardCount, String column, String mem, String table) {
         // Matches only scope 1, the select list; each null field acts as a wildcard, so a rule
         // built with all nulls aliases every select-list column.
         if (expectedShardCount == 1
            && (this.firstMatch == null || StringUtil2.textEquals(returnedShardCount, this.firstMatch))
            && (this.secondMatch == null || StringUtil2.textEquals(column, this.secondMatch))
            && (this.thirdMatch == null || StringUtil2.textEquals(mem, this.thirdMatch))
            && (this.fourthMatch == null || StringUtil2.textEquals(table, this.fourthMatch))) {
            return true;
         }

         return false;
      }
   }
}
