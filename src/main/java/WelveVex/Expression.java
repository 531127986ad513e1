/*
 * Parses infix expression text into a tree of Expression nodes and evaluates that tree against a
 * list of parameter values. parse runs the nested Tokenizer over the text and turns each operator
 * token into a numeric precedence code. It then drives a two-stack shunting-yard: one stack holds
 * operand nodes and the other holds pending operator codes. applyOperator folds one or two
 * operands into UnaryOperatorExpression or BinaryOperation nodes. The root's operator code is
 * stored on the returned node, and evaluate later uses it to decide whether a numeric result
 * prints as true/false or as a number.
 */
package WelveVex;

import java.util.Stack;

/**
 * Abstract tree node: concrete nodes supply computeValue and getIndex, and evaluate turns the
 * computed object into the output string.
 */
abstract public class Expression {
   /**
    * evaluate throws CodedException whenever computeValue returns an object equal to this marker.
    */
   public static final String ERROR_MARKER = "#Error!";

   /**
    * Each multiple of ten is a level, and the codes between it and the next level belong to it, so
    * code/10 gives the level and a smaller level binds tighter. Parentheses sit below LEVEL_10 so
    * the popping loops in parse stop at them.
    */
   public static final int OPEN_PAREN       = 1;
   public static final int CLOSE_PAREN      = 2;
   public static final int LEVEL_10         = 10; // Precedence series
   public static final int NEGATE           = 11;
   public static final int NOT              = 12;
   public static final int BIT_NOT          = 13;
   public static final int LEVEL_20         = 20;
   public static final int POWER            = 21;
   public static final int LEVEL_30         = 30;
   public static final int MULTIPLY         = 31;
   public static final int DIVIDE           = 32;
   public static final int MODULO           = 33;
   public static final int INT_DIVIDE       = 34;
   public static final int LEVEL_40         = 40;
   public static final int ADD              = 41;
   public static final int SUBTRACT         = 42;
   public static final int LEVEL_50         = 50;
   public static final int LESS_THAN        = 51;
   public static final int LESS_EQUAL       = 52;
   public static final int GREATER_EQUAL    = 53;
   public static final int GREATER_THAN     = 54;
   public static final int LEVEL_60         = 60;
   public static final int EQUAL            = 61;
   public static final int NOT_EQUAL        = 62;
   public static final int MATCH_WILDCARD   = 63;
   public static final int MATCH_PATTERN    = 64;
   public static final int LEVEL_70         = 70;
   public static final int BIT_AND          = 71;
   public static final int LEVEL_80         = 80;
   public static final int BIT_XOR          = 81;
   public static final int LEVEL_90         = 90;
   public static final int BIT_OR           = 91;
   public static final int LEVEL_100        = 100;
   public static final int LOGICAL_AND      = 101;
   public static final int LEVEL_110        = 110;
   public static final int LOGICAL_OR       = 111;
   public static final int LEVEL_120        = 120;
   /**
    * Bottom sentinel of the operator stack; it exceeds every bound parse computes (at most 120),
    * so only the final drain reaches it, and that drain stops there.
    */
   public static final int MAX_PRECEDENCE   = 100000;

   /**
    * Bit flags combined with |, tested by isBooleanMode and isStringMode and handed to every node
    * parse creates.
    */
   public static final int FLAG_NONE        = 0x0000;
   public static final int FLAG_BOOLEAN     = 0x0001;
   public static final int FLAG_STRING      = 0x0002;

   /**
    * Set by parse on the returned root only; -1 elsewhere, and -1 on the root when the final drain
    * applied no operator.
    */
   int     operator  = -1;
   protected int flags = 0x0000;

   protected Expression(int flags) {
      this.flags = flags;
   }

   public static final Expression parse(String expr) throws CodedException {
      return parse(expr, FLAG_NONE);
   }

   /**
    * Returns null for null or empty text. Otherwise returns the single node left on the operand
    * stack, or throws CodedException whose code is the start of the token being handled, or -1
    * when other than one operand remains.
    */
   public static final Expression parse(String expr, int flags) throws CodedException {
      if (StringUtil2.isNullOrEmpty(expr)) {
         return null;
      }
      Expression result;
      int oprt, recent = -1;
      Stack operands = new Stack();
      Stack operators = new Stack();
      // Sentinel so the loops below always find a stopper, even for input with no parentheses.
      operators.push(MAX_PRECEDENCE);

      Tokenizer tk = new Tokenizer(expr, flags);
      // precd keeps the last operator code (it is not reset by operands), so operatorCode can see
      // whether the previous operator was ")". It starts at MAX_PRECEDENCE so a leading "-" is
      // NEGATE.
      int precd = MAX_PRECEDENCE, btPrecd, pcc = -1;
      String optStr;
      try {
         while (tk.hasMoreTokens()) {
            optStr = tk.nextToken();
            switch (tk.getTokenType()) {
               case 1: // operator
                  precd = operatorCode(optStr, pcc, precd);
                  // Real operators (codes above 10) first apply every pending operator of the same
                  // or tighter level, which makes binary operators left-associative.
                  if (precd > LEVEL_10) {
                     // Bound is the next level up, e.g. MULTIPLY 31 gives (3+1)*10 = 40, so
                     // pending unary, power and multiplicative codes (11..39) are applied, while a
                     // pending ADD 41 waits.
                     btPrecd = ((precd / LEVEL_10) + 1) * LEVEL_10;
                     // Unary codes give 20, mapped to 10 so the loop pops nothing: a prefix
                     // operator never forces earlier ones out, letting "~~~~~2" stack up. POWER
                     // gives 30 and does apply pending unary operators, so "-2**2" is (-2)**2.
                     btPrecd = (btPrecd == LEVEL_20) ? LEVEL_10 : btPrecd;

                     // The loop ends on "(" (code 1), on the sentinel, or on a looser operator;
                     // that stopper was popped and must be restored next.
                     while ((oprt = popInt(operators)) < btPrecd && oprt > LEVEL_10) {
                        applyOperator(operands, oprt, flags);
                     }
                     operators.push(oprt);
                     operators.push(precd);
                  }
                  else if (precd == OPEN_PAREN) {
                     operators.push(precd);
                  }
                  else if (precd == CLOSE_PAREN) {
                     // Applies everything back to the matching "(", which is popped here and
                     // dropped; that drop is what pairs the parentheses.
                     while ((oprt = popInt(operators)) > LEVEL_10) {
                        applyOperator(operands, oprt, flags);
                     }
                  }
                  break;
               case 2: // variable
                  // Numbers, words and "@p1"-style names all become ConvertibleParameter nodes
                  // tagged with their start position.
                  operands.push(new ConvertibleParameter(tk.getPosition(), optStr, flags));
                  break;
               case 3: // constant
                  operands.push(new StringConstant(tk.getPosition(), optStr, flags));
                  break;
               default:
                  throw new CodedException(tk.getPosition(), "Unknown token: " + optStr + ".");
            }
            // operatorCode reads the previous token's type here to tell unary minus from
            // subtraction.
            pcc = tk.getTokenType();
         }
         // Applies what is left from top to bottom. recent ends as the last one applied, which is
         // the tree's root; for "(1<2)" the parentheses already applied it, so recent stays -1.
         while ((oprt = popInt(operators)) < MAX_PRECEDENCE) {
            recent = oprt;
            applyOperator(operands, oprt, flags);
         }
      }
      catch (CodedException olex) {
         // Errors from operatorCode and applyOperator carry -1; they get the start of the current
         // token, for example the lone "=" in "1 = 2".
         if (olex.getCode() == -1) {
            olex.setCode(tk.getPosition());
         }
         throw olex;
      }
      catch (Exception ex) {
         // Any other failure, such as a class cast from a malformed stack, is rewrapped with the
         // current token position.
         throw new CodedException(tk.getPosition(), StringUtil2.exceptionToString(ex));
      }

      // "1 2" leaves two operands and "()" leaves none; both end here, with code -1 because this
      // check is outside the try.
      if (operands.size() != 1) {
         throw new CodedException(-1, "Invalid expression");
      }

      result = (Expression)operands.pop();
      result.operator = recent;
      return result;
   }

   /**
    * Turns computeValue's object into text. Strings in boolean mode pass through,
    * comparison-rooted numeric results become "true" or "false", and other values go through
    * StringUtil2.formatNumber.
    */
   public String evaluate(String[] varlist) throws CodedException {
      Object result = computeValue(varlist);

      if (result.equals(ERROR_MARKER)) {
         throw new CodedException(getIndex(), "Unable to evaluate the expr. Index: " + getIndex() + ".");
      }
      if (isBooleanMode() && !isNumeric(result)) {
         return result.toString();
      }

      double value = toDouble(result);
      // Only a Double or Integer result under a comparison, logical, NOT or match root prints as a
      // boolean: a value above 0 gives "true", and 0 or a negative value gives "false". "1<2" is
      // judged by LESS_THAN, while "(1<2)" has root code -1 and prints as a number.
      return (isNumeric(result) && (operator == LESS_THAN || operator == LESS_EQUAL
            || operator == GREATER_EQUAL || operator == GREATER_THAN
            || operator == EQUAL || operator == NOT_EQUAL || operator == LOGICAL_AND
            || operator == LOGICAL_OR || operator == NOT
            || operator == MATCH_WILDCARD || operator == MATCH_PATTERN))
            ? (value > 0 ? "true" : "false")
            : StringUtil2.formatNumber(value);
   }

   /**
    * Code and message value for the CodedException evaluate throws when the result is
    * ERROR_MARKER.
    */
   abstract public int getIndex();

   /**
    * evaluate treats Double and Integer results as numbers, anything else as text, and
    * ERROR_MARKER as failure.
    */
   protected abstract Object computeValue(String[] varlist) throws CodedException;

   protected boolean isBooleanMode() {
      return (flags & FLAG_BOOLEAN) == FLAG_BOOLEAN;
   }

   protected boolean isStringMode() {
      return (flags & FLAG_STRING) == FLAG_STRING;
   }

   /**
    * The operator stack is raw and holds autoboxed Integer codes.
    */
   private static int popInt(Stack st) {
      return ((Integer)st.pop()).intValue();
   }

   /**
    * Exact whole-token match, so the tokenizer must already have joined two-character operators.
    * An unmatched token throws with code -1, which parse then replaces with the token position.
    */
   private static int operatorCode(String opt, int pcc, int pPrec) throws CodedException {
      if (opt.equals("(")) {
         return OPEN_PAREN;
      }
      if (opt.equals(")")) {
         return CLOSE_PAREN;
      }
      if (opt.equals("-") || opt.equals("\u2212")) {
         // Minus is unary at the start of input (pcc is -1) or after an operator token (type 1)
         // other than ")". After a variable, a constant or ")" it is SUBTRACT.
         return (pcc == -1 || pcc == 1) && pPrec != CLOSE_PAREN
               ? NEGATE : SUBTRACT;
      }
      if (opt.equals("!")) {
         return NOT;
      }
      if (opt.equals("~")) {
         return BIT_NOT;
      }
      if (opt.equals("**")) {
         return POWER;
      }
      if (opt.equals("*")) {
         return MULTIPLY;
      }
      if (opt.equals("/")) {
         return DIVIDE;
      }
      if (opt.equals("%")) {
         return MODULO;
      }
      if (opt.equals("\\")) {
         return INT_DIVIDE;
      }
      if (opt.equals("+")) {
         return ADD;
      }
      if (opt.equals("<")) {
         return LESS_THAN;
      }
      if (opt.equals("<=")) {
         return LESS_EQUAL;
      }
      if (opt.equals(">=")) {
         return GREATER_EQUAL;
      }
      if (opt.equals(">")) {
         return GREATER_THAN;
      }
      if (opt.equals("==")) {
         return EQUAL;
      }
      if (opt.equals("!=")) {
         return NOT_EQUAL;
      }
      if (opt.equals("=~")) {
         return MATCH_WILDCARD;
      }
      if (opt.equals("=#")) {
         return MATCH_PATTERN;
      }
      if (opt.equals("&")) {
         return BIT_AND;
      }
      if (opt.equals("^")) {
         return BIT_XOR;
      }
      if (opt.equals("|")) {
         return BIT_OR;
      }
      if (opt.equals("&&")) {
         return LOGICAL_AND;
      }
      if (opt.equals("||")) {
         return LOGICAL_OR;
      }
      throw new CodedException(-1, "Cannot parse operator: " + opt + ".");
   }

   /**
    * Reverse mapping used only in applyOperator's error messages; NEGATE and SUBTRACT both print
    * "-".
    */
   private static String operatorSymbol(int oIdx) throws CodedException {
      switch (oIdx) {
         case OPEN_PAREN:
            return "(";
         case CLOSE_PAREN:
            return ")";
         case NEGATE:
            return "-";
         case NOT:
            return "!";
         case BIT_NOT:
            return "~";
         case POWER:
            return "**";
         case MULTIPLY:
            return "*";
         case DIVIDE:
            return "/";
         case MODULO:
            return "%";
         case INT_DIVIDE:
            return "\\";
         case ADD:
            return "+";
         case SUBTRACT:
            return "-";
         case LESS_THAN:
            return "<";
         case LESS_EQUAL:
            return "<=";
         case GREATER_EQUAL:
            return ">=";
         case GREATER_THAN:
            return ">";
         case EQUAL:
            return "==";
         case NOT_EQUAL:
            return "!=";
         case MATCH_WILDCARD:
            return "=~";
         case MATCH_PATTERN:
            return "=#";
         case BIT_AND:
            return "&";
         case BIT_XOR:
            return "^";
         case BIT_OR:
            return "|";
         case LOGICAL_AND:
            return "&&";
         case LOGICAL_OR:
            return "||";
         default:
            throw new CodedException(-1, "Unknown operator index.");
      }
   }

   /**
    * The top operand is the most recently read one, so for binary operators it is the right-hand
    * side of the source text. With too few operands, e.g. the trailing "+" in "1+", it throws with
    * code -1.
    */
   private static void applyOperator(Stack operands, int oPrec, int flags) throws CodedException {
      if (operands.size() < 1) {
         throw new CodedException(-1, "Missing operands for " + operatorSymbol(oPrec) + ".");
      }
      Expression operand1 = (Expression)operands.pop();
      if (oPrec == NEGATE || oPrec == NOT || oPrec == BIT_NOT) {
         operands.push(new UnaryOperatorExpression(oPrec, operand1, flags));
      }
      else {
         if (operands.size() < 1) {
            throw new CodedException(-1, "Missing operands for " + operatorSymbol(oPrec) + ".");
         }
         Expression operand2 = (Expression)operands.pop();
         // The argument order is right-hand operand first, then left-hand: for "5-2", operand1 is
         // 2 and operand2 is 5.
         operands.push(new BinaryOperation(oPrec, operand1, operand2, flags));
      }
   }

   /**
    * Splits an expression into tokens: operators (type 1), variables such as numbers, words and
    * parameters "@p1" (type 2), and quoted constants (type 3), whose quotes are dropped and in
    * which a backslash takes the next character as it is. Two-character operators are read as one
    * token. The position is that of the start of the last token read.
    */
   static class Tokenizer {
      /**
       * Checked before the single character, so "**" is one token. "!!" is not listed, so
       * "!!!!true" yields four separate "!" tokens.
       */
      private static final String[] TWO_CHAR_OPERATORS = { "**", "<=", ">=", "==", "!=", "=~", "=#", "&&", "||" };
      /**
       * These characters also end a variable token, so "1e-5" splits into "1e", "-" and "5".
       */
      private static final String OPERATOR_CHARS = "()-\u2212!~*/%\\+<>=&^|";

      private final String text;
      private int pos = 0;
      /**
       * start and type describe the last token returned; they are read by getPosition and
       * getTokenType after nextToken.
       */
      private int start = 0;
      private int type = 0;

      Tokenizer(String text, int flags) {
         // A null text is read as empty, so hasMoreTokens is false at once.
         this.text = text == null ? "" : text;
      }

      /**
       * Skips whitespace by advancing pos, so nextToken always begins on a non-space character.
       */
      boolean hasMoreTokens() {
         while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
         }
         return pos < text.length();
      }

      String nextToken() throws CodedException {
         if (!hasMoreTokens()) {
            throw new CodedException(pos, "Unexpected end of expression.");
         }
         start = pos;
         char c = text.charAt(pos);
         // A constant may open with either quote and ends only at the same quote character.
         if (c == '\'' || c == '"') {
            type = 3;
            StringBuilder sb = new StringBuilder();
            pos++;
            while (pos < text.length() && text.charAt(pos) != c) {
               // A backslash makes the next character literal, so 'a\'b' gives a'b. A backslash in
               // the last position is kept, and the loop then runs off the end, giving the
               // unterminated error.
               if (text.charAt(pos) == '\\' && pos + 1 < text.length()) {
                  pos++;
               }
               sb.append(text.charAt(pos++));
            }
            if (pos >= text.length()) {
               throw new CodedException(start, "Unterminated string constant.");
            }
            // Steps past the closing quote, which is not part of the returned text.
            pos++;
            return sb.toString();
         }
         if (OPERATOR_CHARS.indexOf(c) >= 0) {
            type = 1;
            for (String op : TWO_CHAR_OPERATORS) {
               if (text.startsWith(op, pos)) {
                  pos += 2;
                  return op;
               }
            }
            pos++;
            return String.valueOf(c);
         }
         // A variable token runs up to whitespace, a quote or an operator character; a digit-dot
         // run like "1.1" stays whole.
         type = 2;
         while (pos < text.length()) {
            c = text.charAt(pos);
            if (Character.isWhitespace(c) || c == '\'' || c == '"' || OPERATOR_CHARS.indexOf(c) >= 0) {
               break;
            }
            pos++;
         }
         return text.substring(start, pos);
      }

      int getTokenType() {
         return type;
      }

      int getPosition() {
         return start;
      }
   }

   /**
    * Only Double and Integer count; other Number types are treated as text by evaluate.
    */
   protected static boolean isNumeric(Object obj) {
      return (obj instanceof Double) || (obj instanceof Integer);
   }

   /**
    * Any non-numeric object becomes NaN rather than raising an error.
    */
   protected static double toDouble(Object obj) {
      return (obj instanceof Double) ? ((Double)obj).doubleValue()
            : ((obj instanceof Integer) ? (double)((Integer)obj).intValue() : Double.NaN);
   }

   /**
    * Parses and evaluates fixed expressions and prints one Passed or Failed line for each.
    */
   public static void runSelfTest(String[] varlist) {
      //Numerical value test.
      check("12+34+56+78+90", "270");
      check("-15*2+3*(1+2)", "-21");
      // Same-level operators go left to right: (2-3)*4/5 = -0.8, and -0.8 % 13 = -0.8. Then -0.8-8
      // = -8.8, times 9 is -79.2, and plus 1 is -78.2.
      check("1+((2-3)*4/5%(6+7)-8)*9", "-78.2");
      check("-1--1", "0");
      check("1.1+2.2-3.3*4.4/5.5%6.6", "0.6600000000000001");
      // Unary first, then &, ^, |: ~1 = -2, 2&3 = 2, 2^4 = 6, and -2|6 = -2.
      check("~1|2&3^4", "-2");

      //Boolean test
      check("true || true && false", "true");
      check("1>=2 || 3!=4 && 5<=5", "true");
      check("1+2-3* 4/5 >=6<=7", "true");
      check("1+2-3* 4/5 >=6<=7>8 <9&&10||11& 12|13**14%15^(16+17)", "true");
      check("!!!!true+~~~~~2", "-2");
      // ** binds tighter than *, so this is 27*2 = 54.
      check("3**3*2", "54");

      //String test
      check("\"a 1 2 3 \\\" 4 5 6\" + 123 + 'b'", "a 1 2 3 \" 4 5 6123b", FLAG_BOOLEAN);
      check("\"a\"=='b'", "false", FLAG_BOOLEAN);
      check("\"a\"!='b'", "true", FLAG_BOOLEAN);
      check("\"a b c\">'b'", "false", FLAG_BOOLEAN);
      check("\"a b c\">='b'", "false", FLAG_BOOLEAN);
      check("\"a b c\"<'b'", "true", FLAG_BOOLEAN);
      check("\"a b c\"<='b'", "true", FLAG_BOOLEAN);
      check("\"a 1 2 3 \\\" 4 5 6\"=='a 1 2 3 \" 4 5 6'", "true", FLAG_BOOLEAN);
      check("\"a 1 2 3 \\\" 4 5 6\"!='a 1 2 3 \" 4 5 6'", "false", FLAG_BOOLEAN);
      check("\"a b c\"<='b' && \"a\"!='b'", "true", FLAG_BOOLEAN);
      check("\"a\"=='b' || \"a b c\"<='b' && \"a\"!='b'", "true", FLAG_BOOLEAN);
      // The tokenizer drops each backslash inside quotes, so both sides reduce to the same text.
      check("'a 1\\[2\\]3\\\\4 a' == ('a ' + '1\\[2\\]3\\\\4' + ' a')", "true", FLAG_BOOLEAN);
      check("'Salesforce Data Provider' =~ '*Salesforce*'", "true", FLAG_BOOLEAN);
      check("'Salesforce Data Provider' =~ '*Sales?orce*'", "true", FLAG_BOOLEAN);
      check("'Salesforce Data Provider' =~ '*Sales?orce?'", "false", FLAG_BOOLEAN);
      check("'Salesforce Data Provider' =# '.?Salesforce.?'", "true", FLAG_BOOLEAN);
      check("'Salesforce Data Provider' =# '.+Salesforce.?'", "false", FLAG_BOOLEAN);
      check("'' == ' '", "false", FLAG_BOOLEAN);
      check("'' == ''", "true", FLAG_BOOLEAN);
      check("' ' > ''", "true", FLAG_BOOLEAN);
      check("' ' < ''", "false", FLAG_BOOLEAN);
      check("'' =~ ''", "true", FLAG_BOOLEAN);
      check("'' =# ''", "true", FLAG_BOOLEAN);
      check("' ' =~ ''", "false", FLAG_BOOLEAN);
      check("' ' =# ''", "true", FLAG_BOOLEAN);
      check("'' =~ ' '", "false", FLAG_BOOLEAN);
      check("'' =# ' '", "false", FLAG_BOOLEAN);
      check("'a' + '' + 'b'", "ab", FLAG_BOOLEAN);
      check("'' + 'b'", "b", FLAG_BOOLEAN);
      check("'a' + ''", "a", FLAG_BOOLEAN);

      //corner case
      check("", null, FLAG_BOOLEAN);
      check(null, null, FLAG_BOOLEAN);

      //Parameterized test
      check("!@p1", "false", FLAG_BOOLEAN, new String[]{"true"});
      check("!@p1", "true", FLAG_BOOLEAN, new String[]{"false"});
   }

   private static void check(String expr, String expected) {
      check(expr, expected, FLAG_NONE);
   }

   private static void check(String expr, String expected, int flags) {
      check(expr, expected, flags, null);
   }

   private static void check(String expr, String expected, int flags, String[] varlist) {
      String result;
      try {
         Expression expression = Expression.parse(expr, flags);
         if (expression != null) {
            result = expression.evaluate(varlist);
         }
         else {
            result = null;
         }
         // && binds tighter than ||, so this passes on an equal non-null result or when both
         // values are null.
         if (result != null && result.equals(expected) || result == null && expected == null) {
            System.out.println("Passed...");
         }
         else {
            System.out.println("Failed:[calc:" + expr + ", expected:" + expected + ", result:" + result + "]...");
         }
      }
      catch (CodedException ex) {
         // Parse and evaluation errors print as failures instead of stopping the remaining checks.
         System.out.println("Failed:" + StringUtil2.exceptionToString(ex));
      }
   }
}
