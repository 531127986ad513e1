package WelveVex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/// <summary>
/// Collects multiple conditions for a WHERE clause.
/// </summary>

public class ConditionList {
   private List<WhereClause> conditions;
   private WhereClause combined;
   private boolean negated;

   public ConditionList(List<WhereClause> cl, boolean negated) {
      this.conditions = cl;
      this.negated = negated;
   }

   public ConditionList(boolean negated, String constant, Boolean value, FilterNode disjunction) {
      this(new WhereClause(negated, constant, value, false, disjunction), false);
   }

   private ConditionList(WhereClause cs, boolean negation) {
      this.conditions = new ArrayList<WhereClause>();
      this.conditions.add(cs);
      this.negated = negation;
   }

   public boolean isNegated() {
      return negated;
   }

   /// <summary>
   /// Joins the two list with AND; returns a new list containing the new conditions
   /// </summary>
   public ConditionList and(ConditionList cl, EvalContext conx) throws Exception {
      // AND distributes over the lists. With 2 and 3 terms this gives 6 combined clauses.
      List<WhereClause> updated = new ArrayList<WhereClause>();
      for (WhereClause c1 : conditions) {
         for (WhereClause c2 : cl.conditions) {
            updated.add(c1.and(c2, conx));
         }
      }

      // The result is negated if either input was.
      return new ConditionList(updated, negated || cl.negated);
   }

   /// <summary>
   /// Joins the two list with OR; returns a new list containing the new conditions
   /// </summary>
   public ConditionList or(ConditionList cl) {
      // A set is used so terms repeated across pairs are kept once. The order of the output list
      // is then not fixed.
      HashSet<WhereClause> items = new HashSet<WhereClause>();
      for (WhereClause c1 : conditions) {
         for (WhereClause c2 : cl.conditions) {
            WhereClause subc = c1.or(c2, false);
            // When a pair can't be merged, both terms are kept as they are.
            if (subc == null) {
               items.add(c1);
               items.add(c2);
            } else {
               items.add(subc);
            }
         }
      }

      List<WhereClause> updated = new ArrayList<WhereClause>();
      for (WhereClause ws : items) {
         updated.add(ws);
      }
      return new ConditionList(updated, negated || cl.negated);
   }

   /// <summary>
   /// Simplifies all the items in this list of conditions using AND
   /// </summary>
   public ConditionList simplify(EvalContext conx) throws Exception {
      // Each term is inverted with not() before being combined. An empty list throws on get(0).
      WhereClause cond = conditions.get(0).not();
      for (int i = 1; i < conditions.size(); i++) {
         cond = cond.and(conditions.get(i).not(), conx);
      }
      return new ConditionList(cond, negated);
   }

   /// <summary>
   /// Combines all the items in this list of conditions into one clause
   /// </summary>
   public void combine() {
      // The result is what isTrue, isFalse and isUnknown test, so combine() must be called first,
      // or they throw on null.
      WhereClause cond = conditions.get(0);
      for (int i = 1; i < conditions.size(); i++) {
         cond = cond.or(conditions.get(i), true);
      }
      combined = cond;
   }

   public boolean isTrue() {
      return combined.isPure();
   }

   public boolean isFalse() {
      return combined.isFalse();
   }

   public boolean isUnknown() {
      return combined.isUnknown();
   }

   public boolean hasMultipleTerms() {
      return conditions.size() > 1;
   }

   public List<WhereClause> getConditions() {
      return conditions;
   }
}
