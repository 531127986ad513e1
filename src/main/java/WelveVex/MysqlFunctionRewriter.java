/*
 * Rewrites parsed SQL function calls into a target dialect's forms before the base filter handles
 * them. A SEARCH comparison becomes MATCH with a full-text mode string, a three-argument DATEDIFF
 * or DATEADD with a minute, millisecond or day unit becomes a two-argument DATEDIFF or a DATE_ADD
 * with an interval, and TIMESTAMPDIFF and TIMESTAMPADD get their SQL_TSI_ unit names shortened.
 * rewriteFunction tries these rewrites in a fixed order, uses the first that applies and otherwise
 * falls back to the base class. The static helpers build new nodes from the input's parts.
 */
package WelveVex;

public final class MysqlFunctionRewriter extends ProviderFunctionFilter {
   /**
    * Constants for scaling a day count: 1440 minutes per day and 86,400,000 milliseconds per day.
    */
   private static final ValueExpression minutesPerDay = new ValueExpression(ValueType.NUMBER, "1440");
   private static final ValueExpression millisPerDay = new ValueExpression(ValueType.NUMBER, "86400000");

   @Override
   protected AbstractExpression rewriteFullTextSearch(ComparisonCondition expr) throws Exception {
      // Only a comparison whose left side is a SEARCH call with at least two arguments is
      // rewritten; anything else goes to the base class.
      if (expr.getLeft() instanceof FunctionExpression) {
         FunctionExpression function = (FunctionExpression)expr.getLeft();
         if (StringUtils2.equalsIgnoreCase("SEARCH", function.getName())) {
            CloneableArrayList args = function.getArgs();
            if (args.size() >= 2) {
               // options is inherited; an unset mode falls back to natural language mode, and an
               // unknown one throws.
               String mode = fullTextModeOf(options.getValue("FullTextSearchMode"));
               CloneableArrayList newArgs = new CloneableArrayList();
               newArgs.addAll(args);
               // The original arguments keep their order, and the mode string is appended as
               // MATCH's last argument.
               newArgs.add(new ValueExpression(new Value(ValueType.STRING, mode)));
               FunctionExpression newFunction = new FunctionExpression("MATCH", newArgs);
               return new ComparisonCondition(newFunction, expr.getOperator(), "PREDICT TRUE", expr.getRight());
            }
         }
      }

      return super.rewriteFullTextSearch(expr);
   }

   /**
    * Matching is case-insensitive: "boolean" gives the boolean clause, "natural" or an empty value
    * gives the natural language clause, and any other value, e.g. "fuzzy", throws with the value
    * in the message.
    */
   private static String fullTextModeOf(String mode) throws Exception {
      String naturalMode = "IN NATURAL LANGUAGE MODE";
      String booleanMode = "IN BOOLEAN MODE";
      if (StringUtils2.equalsIgnoreCase("NATURAL", mode)) {
         return naturalMode;
      } else if (StringUtils2.equalsIgnoreCase("BOOLEAN", mode)) {
         return booleanMode;
      } else if (StringUtils2.isEmpty(mode)) {
         return naturalMode;
      } else {
         throw new Exception(StringUtils2.format("Unrecognized full text search mode was found: [{0}].", new String[]{mode}));
      }
   }

   @Override
   protected NamedNode rewriteFunction(NamedNode expr) throws Exception {
      // Order matters: DATEDIFF, DATEADD, TIMESTAMPDIFF and TIMESTAMPADD are tried in turn, and
      // the first non-null result wins. The first two results go through the base rewrite again,
      // while the timestamp rewrites are returned as they are.
      NamedNode rewritten = null;
      if (null == rewritten) {
         // A non-null result here means the name matched, even if the node came back unchanged
         // because the unit or the argument count did not fit.
         NamedNode tmp = rewriteDateDiff(expr);
         if (null != tmp) {
            rewritten = super.rewriteFunction(tmp);
         }
      }

      if (null == rewritten) {
         NamedNode tmp = rewriteDateAdd(expr);
         if (null != tmp) {
            rewritten = super.rewriteFunction(tmp);
         }
      }

      if (null == rewritten) {
         rewritten = rewriteTimestampDiff(expr);
      }

      if (null == rewritten) {
         rewritten = rewriteTimestampAdd(expr);
      }

      return (null != rewritten ? rewritten : super.rewriteFunction(expr));
   }

   private static NamedNode rewriteDateDiff(NamedNode node) {
      // Expects DATEDIFF(unit, a, b); the unit must pass isConstructed and match exactly in
      // lowercase, so "MINUTE" is left as it is.
      if (node instanceof FunctionExpression && StringUtils2.equalsIgnoreCase("DATEDIFF", node.getName())) {
         FunctionExpression function = (FunctionExpression)node;
         if (function.getArgs().size() == 3) {
            AbstractTaggedValue diff = function.getArgs().get(0);
            if (diff.isConstructed()) {
               String unit = diff.getTagValue().getString("");
               if ("minute".equals(unit)) {
                  // Scales the day count of the two-argument call, so a difference of 3 days
                  // becomes 1440 × 3 = 4320.
                  node = multiplyDiff(minutesPerDay, dateDiffArgs(function), function);
               } else if ("millisecond".equals(unit)) {
                  node = multiplyDiff(millisPerDay, dateDiffArgs(function), function);
               } else if ("day".equals(unit)) {
                  // A null multiplier returns the bare two-argument call.
                  node = multiplyDiff((AbstractTaggedValue)null, dateDiffArgs(function), function);
               }
            }
         }

         return node;
      } else {
         // Null signals a different function, so the caller tries the next rewrite.
         return null;
      }
   }

   private static NamedNode rewriteDateAdd(NamedNode node) {
      if (node instanceof FunctionExpression && StringUtils2.equalsIgnoreCase("DATEADD", node.getName())) {
         FunctionExpression function = (FunctionExpression)node;
         // Expects DATEADD(unit, amount, date); the date becomes DATE_ADD's first argument and the
         // amount goes into the interval.
         if (function.getArgs().size() == 3) {
            AbstractTaggedValue period = function.getArgs().get(0);
            AbstractTaggedValue input = function.getArgs().get(1);
            if (period.isConstructed()) {
               String unit = period.getTagValue().getString("");
               ConditionalNode interval = null;
               if ("minute".equals(unit)) {
                  interval = new ConditionalNode(true, input, new ParamBundle(DateField.MINUTE, new Value[0]), (ParamBundle)null);
               } else if ("millisecond".equals(unit)) {
                  // Milliseconds are sent as microseconds, amount × 1000, so 5 ms becomes an
                  // interval of 5000.
                  interval = new ConditionalNode(true, new BinaryExpression2(BinaryOperator.MULTIPLY, new ValueExpression(ValueType.NUMBER, "1000"), input), new ParamBundle(DateField.MICROSECOND, new Value[0]), (ParamBundle)null);
               } else if ("day".equals(unit)) {
                  interval = new ConditionalNode(true, input, new ParamBundle(DateField.DAY, new Value[0]), (ParamBundle)null);
               }

               // An unknown unit leaves interval null, and the original node is returned.
               if (interval != null) {
                  node = dateAddCall(function, interval);
               }
            }
         }

         return node;
      } else {
         return null;
      }
   }

   private static NamedNode rewriteTimestampDiff(NamedNode node) {
      if (node instanceof FunctionExpression) {
         String functionName = node.getName();
         // User-function names carry a "fn " prefix that is cut off, e.g. "fn TIMESTAMPDIFF"
         // becomes "TIMESTAMPDIFF", and the new node is built under the shorter name.
         if (((FunctionExpression)node).isUserFunction()) {
            functionName = functionName.substring("fn ".length(), functionName.length());
         }

         if (StringUtils2.equalsIgnoreCase("TIMESTAMPDIFF", functionName)) {
            // Alias and result metadata carry over to the new node; only the unit argument may
            // change.
            CloneableArrayList args = normalizeUnit(((FunctionExpression)node).getArgs());
            return new FunctionExpression(functionName, node.getAlias(), args, ((FunctionExpression)node).getResultMeta());
         }
      }

      return null;
   }

   private static NamedNode rewriteTimestampAdd(NamedNode node) {
      if (node instanceof FunctionExpression) {
         String functionName = node.getName();
         if (((FunctionExpression)node).isUserFunction()) {
            functionName = functionName.substring("fn ".length(), functionName.length());
         }

         if (StringUtils2.equalsIgnoreCase("TIMESTAMPADD", functionName)) {
            CloneableArrayList args = normalizeUnit(((FunctionExpression)node).getArgs());
            return new FunctionExpression(functionName, node.getAlias(), args, ((FunctionExpression)node).getResultMeta());
         }
      }

      return null;
   }

   private static FunctionExpression dateDiffArgs(FunctionExpression function) {
      CloneableArrayList diffArgs = new CloneableArrayList();
      diffArgs.add(function.getArgs().get(1));
      diffArgs.add(function.getArgs().get(2));
      // Drops the unit argument and keeps the two dates; the alias stays on this call.
      return function.hasAlias() ? new FunctionExpression("DATEDIFF", function.getAlias(), diffArgs) : new FunctionExpression("DATEDIFF", diffArgs);
   }

   private static NamedNode multiplyDiff(AbstractTaggedValue multiplier, FunctionExpression diff, FunctionExpression function) {
      BinaryExpression2 operation = null;
      if (multiplier != null) {
         operation = new BinaryExpression2(BinaryOperator.MULTIPLY, multiplier, diff);
      }

      // With a multiplier, the product is wrapped in a ResolvedTypeRef, which also takes the
      // function's alias when there is one.
      return (operation == null ? diff : (function.hasAlias() ? new ResolvedTypeRef(function.getAlias(), operation) : new ResolvedTypeRef(operation)));
   }

   private static FunctionExpression dateAddCall(FunctionExpression function, ConditionalNode interval) {
      CloneableArrayList args = new CloneableArrayList();
      args.add(function.getArgs().get(2));
      args.add(interval);
      return function.hasAlias() ? new FunctionExpression("DATE_ADD", function.getAlias(), args) : new FunctionExpression("DATE_ADD", args);
   }

   private static CloneableArrayList<AbstractTaggedValue> normalizeUnit(CloneableArrayList<AbstractTaggedValue> args) {
      // Only a NamedValue first argument is translated; a null list, an empty list or any other
      // first argument comes back unchanged.
      if (args != null && args.size() > 0 && args.get(0) instanceof NamedValue) {
         // Works on args.clone() rather than on the list it received.
         args = (CloneableArrayList)args.clone();
         String unit = ((NamedValue)args.get(0)).getValue();
         String normalized = "";
         // Matching is case-insensitive, so sql_tsi_frac_second becomes MILLISECOND and
         // SQL_TSI_HOUR becomes HOUR.
         if (StringUtils2.equalsIgnoreCase(unit, "SQL_TSI_FRAC_SECOND")) {
            normalized = "MILLISECOND";
         } else if (StringUtils2.equalsIgnoreCase(unit, "SQL_TSI_SECOND")) {
            normalized = "SECOND";
         } else if (StringUtils2.equalsIgnoreCase(unit, "SQL_TSI_MINUTE")) {
            normalized = "MINUTE";
         } else if (StringUtils2.equalsIgnoreCase(unit, "SQL_TSI_HOUR")) {
            normalized = "HOUR";
         } else if (StringUtils2.equalsIgnoreCase(unit, "SQL_TSI_DAY")) {
            normalized = "DAY";
         } else if (StringUtils2.equalsIgnoreCase(unit, "SQL_TSI_WEEK")) {
            normalized = "WEEK";
         } else if (StringUtils2.equalsIgnoreCase(unit, "SQL_TSI_MONTH")) {
            normalized = "MONTH";
         } else if (StringUtils2.equalsIgnoreCase(unit, "SQL_TSI_QUARTER")) {
            normalized = "QUARTER";
         } else if (StringUtils2.equalsIgnoreCase(unit, "SQL_TSI_YEAR")) {
            normalized = "YEAR";
         }

         // An unrecognised unit leaves the first argument of the cloned list untouched.
         if (!StringUtils2.isEmpty(normalized)) {
            args.set(0, new ValueExpression(ValueType.UNKNOWN, normalized));
         }
      }

      return args;
   }
}
