package WelveVex;

import java.util.regex.Pattern;

/**
 * Applies a two-operand operator of Expression. Two numbers give a number: a Double for
 * arithmetic, an Integer 1 or 0 for a comparison or a logical operator, an Integer for a bitwise
 * operator. Any other pair is taken as text: + joins the texts, a comparison compares them, =~
 * matches a wildcard pattern and =# finds a regular expression, each giving a Boolean. Any
 * unmatched combination yields the error marker instead of throwing.
 */
class BinaryOperation extends Expression
{
   private int operatorCode = 0;
   private Expression right = null;
   private Expression left = null;

   /**
    * The operands come as Expression pops them: the right-hand side first, then the left.
    */
   public BinaryOperation(int operatorCode, Expression right, Expression left, int flags)
   {
      super(flags);
      this.operatorCode = operatorCode;
      this.right = right;
      this.left = left;
   }

   @Override
   protected Object computeValue(String[] values) throws CodedException
   {
      Object l = left.computeValue(values);
      Object r = right.computeValue(values);
      if (l == null || r == null || ERROR_MARKER.equals(l) || ERROR_MARKER.equals(r)) {
         return ERROR_MARKER;
      }

      if (operatorCode == LOGICAL_AND || operatorCode == LOGICAL_OR) {
         Boolean lb = toBoolean(l);
         Boolean rb = toBoolean(r);
         if (lb == null || rb == null) {
            return ERROR_MARKER;
         }
         boolean result = operatorCode == LOGICAL_AND ? lb && rb : lb || rb;
         if (isNumeric(l) && isNumeric(r)) {
            return result ? 1 : 0;
         }
         return result;
      }

      if (isNumeric(l) && isNumeric(r)) {
         double a = toDouble(l);
         double b = toDouble(r);
         switch (operatorCode)
         {
            case POWER:
               return Math.pow(a, b);
            case MULTIPLY:
               return a * b;
            case DIVIDE:
               return a / b;
            case MODULO:
               return a % b;
            case INT_DIVIDE:
               // The quotient is cut towards zero, so 7 \ 2 gives 3 and -7 \ 2 gives -3.
               return (double)(long)(a / b);
            case ADD:
               return a + b;
            case SUBTRACT:
               return a - b;
            case LESS_THAN:
               return a < b ? 1 : 0;
            case LESS_EQUAL:
               return a <= b ? 1 : 0;
            case GREATER_EQUAL:
               return a >= b ? 1 : 0;
            case GREATER_THAN:
               return a > b ? 1 : 0;
            case EQUAL:
               return a == b ? 1 : 0;
            case NOT_EQUAL:
               return a != b ? 1 : 0;
            case BIT_AND:
               return (int)a & (int)b;
            case BIT_XOR:
               return (int)a ^ (int)b;
            case BIT_OR:
               return (int)a | (int)b;
         }
      }

      String a = toText(l);
      String b = toText(r);
      switch (operatorCode)
      {
         case ADD:
            return a + b;
         case LESS_THAN:
            return a.compareTo(b) < 0;
         case LESS_EQUAL:
            return a.compareTo(b) <= 0;
         case GREATER_EQUAL:
            return a.compareTo(b) >= 0;
         case GREATER_THAN:
            return a.compareTo(b) > 0;
         case EQUAL:
            return a.equals(b);
         case NOT_EQUAL:
            return !a.equals(b);
         case MATCH_WILDCARD:
            return WildcardMatcher.matches(a, b);
         case MATCH_PATTERN:
            try {
               return Pattern.compile(b).matcher(a).find();
            } catch (RuntimeException ex) {
               throw new CodedException(getIndex(), "Invalid pattern: " + b + ".", ex);
            }
      }
      return ERROR_MARKER;
   }

   @Override
   public int getIndex()
   {
      return left.getIndex();
   }

   /**
    * A number is true above 0; text is true or false only as the words "true" and "false".
    */
   private static Boolean toBoolean(Object value)
   {
      if (value instanceof Boolean) {
         return (Boolean)value;
      }
      if (isNumeric(value)) {
         return toDouble(value) > 0;
      }
      if (StringUtils2.textEquals(value.toString(), "true")) {
         return true;
      }
      if (StringUtils2.textEquals(value.toString(), "false")) {
         return false;
      }
      return null;
   }

   private static String toText(Object value)
   {
      return isNumeric(value) ? StringUtil2.formatNumber(toDouble(value)) : value.toString();
   }
}
