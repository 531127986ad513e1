/*
 * Implements the SQL CASE expression as a function whose argument array holds a search value, then
 * WHEN/THEN pairs, then an optional trailing default. The search value is null for the searched
 * form, and an even array length means a default is present. invoke picks the result at run time.
 * evaluate and inferType predict the result's JDBC type without running the expression, working
 * from operand values and column metadata or from parsed argument expressions, and both merge
 * literal types through promoteType.
 */
package WelveVex;

import java.sql.Types;
import java.util.Hashtable;

class CaseFunction extends BaseFunction {
  public static final String CASE_NAME = "CASE";

  /**
   * One comparator instance is shared by all CaseFunction objects and is used only for the simple
   * form's equality test.
   */
  private static ValueComparator comparator = new ValueComparator();

  /**
   * Returned by isAggregate; set only by the constructors, and false with the no-argument
   * constructor.
   */
  private boolean deterministic;

  public CaseFunction() {
    this(false);
  }

  public CaseFunction(boolean deterministic) {
    super(CASE_NAME, -99, 1, 255);
    this.deterministic = deterministic;
  }

  @Override
  public Object invoke(FunctionCallContext env, Object[] args)
      throws Exception {
    if (args.length > 0) {
      // Example: [null, c1, v1, c2, v2, d] has length 6, so hasDefault is true and count is 4.
      // Pairs sit at x = 1 and 3, and d at index 5 is returned when nothing matches. A length of 5
      // also gives count 4, but with no default.
      boolean hasDefault = (args.length % 2 == 0);
      int count = (((args.length % 2) == 0) ?
                   args.length - 2 : args.length - 1);

      // search=null
      // CASE WHEN value1 THEN...
      if (null == args[0]) {
        // Searched form: each WHEN argument is turned to text and parsed as a boolean. Anything
        // that throws while being read, including a null WHEN argument, counts as no match.
        for (int x = 1; x <= count; x += 2) {
          boolean match = false;

          try {
            match = StringUtils2.parseBoolean(args[x].toString(), false);
          } catch (Exception ex) {}

          if (match) {
            return args[x + 1];
          }
        }

      } else {
        Object search = args[0];

        // CASE value1 WHEN value2...
        for (int x = 1; x <= count; x += 2) {
          // Simple form: the first pair whose WHEN value compares EQUAL to the search value wins,
          // and later pairs are not examined.
          if (comparator.compare(search, args[x], CompareOperator.EQUAL)) {
            return args[x + 1];
          }
        }
      }

      // When no pair matches, the trailing default is returned if the length is even, otherwise
      // null.
      return hasDefault ? args[args.length - 1] : null;
    }

    // An empty argument array yields null.
    return null;
  }

  @Override
  public FunctionOperand evaluate(FunctionOperand[] args) throws Exception {
    boolean hasDefault = args.length % 2 == 0;
    // Same layout rule as invoke: only the THEN operands and, when present, the default are
    // inspected, never the search or WHEN operands.
    int count = (args.length % 2 == 0) ? args.length - 2 : args.length - 1;
    // -99 marks that no type has been found yet. It stays when every result operand is a NULL
    // literal or has neither value nor column.
    int indicatorType = -99;

    // Trace with 4 operands (search, when, then, default), where count is 2. x = 1 inspects index
    // 2 and then steps by one. x = 2 inspects the default at index 3, and x = 3 ends the loop.
    for (int x = 1; x <= count; ) {
      // A literal's SQL type is merged through promoteType, and NULL literals are skipped so they
      // do not push the result to VARCHAR. A column operand's JDBC type replaces the running type
      // outright instead of being merged.
      if (args[(x + 1)].getValue() != null) {
        if (args[(x + 1)].getValue().getKind() != ValueType.NULL) {
          indicatorType = promoteType(indicatorType,
              args[(x + 1)].getValue().getSqlType());
        }
      } else if (args[(x + 1)].getColumn() != null) {
        indicatorType = args[(x + 1)].getColumn().getJdbcType();
      }

      if (hasDefault && x + 2 > count) {
        x++; // step by one so the default value is inspected last
      } else {
        x += 2;
      }
    }

    // The result is described as a synthetic column named after the function that carries the
    // inferred type; the pair holds no value.
    UpperCaseColumnInfo expr = new UpperCaseColumnInfo(-1, "", "", "",
        "", getName(), getName(),
        indicatorType, 0, 0, 0, 0,
        false, false, false, true, true,
        false, false, null,
        null, null);

    return new ColumnValuePair(expr, null);
  }

  @Override
  public boolean isAggregate() {
    return deterministic;
  }

  public static int inferType(FunctionExpression call,
      Hashtable<String, ColumnInfoList> tables, ColumnInfoList columns)
      throws Exception {
    ValueHolder2 holder = call.getMetadata();

    // Type metadata already attached to the call takes precedence over any inference.
    if ((holder != null) && (holder.getOwner() != null)) {
      return holder.getOwner().getJdbcType();
    }

    // VARCHAR is what any function name other than CASE produces.
    int result = Types.VARCHAR;

    if (StringUtils2.equalsIgnoreCase(CaseFunction.CASE_NAME, call.getFunctionName())) {
      CloneableArrayList<AbstractTaggedValue> args = call.getArgs();
      // Same even/odd layout and stepping as evaluate, applied to the parsed argument list.
      boolean hasDefault = args.size() % 2 == 0;
      int count = (args.size() % 2 == 0) ? args.size() - 2 : args.size() - 1;
      int type = -99;

      for (int x = 1; x <= count; ) {
        AbstractTaggedValue arg = args.get(x + 1);

        // Literals are merged through promoteType, while every other kind of operand overwrites
        // the running type with its own. When several non-literal results occur, the last one
        // inspected decides.
        if (arg instanceof ValueExpression) {
          type =
              promoteType(type,
                  ((ValueExpression) arg).getTagValue().getSqlType());
        } else if ((arg instanceof ParameterExpression)) {
          ParameterExpression column = (ParameterExpression) arg;
          // An unqualified column is resolved against columns, and a qualified one against tables
          // keyed by the lower-cased alias. If no table is found, the type falls back to VARCHAR
          // (12).
          String alias = (column.getNamespace() == null) ? "" : column.getNamespace()
              .getAlias();
          ColumnInfoList table = (StringUtils2.isBlank(alias)) ? columns : tables
              .get(alias.toLowerCase());

          if (table != null) {
            type = table.getDataType(column.getName());
          } else {
            type = 12;
          }
        } else if ((arg instanceof BinaryExpression2)) {
          BinaryExpression2 expr = (BinaryExpression2) arg;
          BinaryOperator opr = expr.getOperator();

          // String concatenation is typed VARCHAR (12), and any other binary operator is taken as
          // DOUBLE (8).
          if (opr == BinaryOperator.CONCAT) {
            type = 12;
          } else {
            type = 8;
          }
        } else if ((arg instanceof FunctionExpression)) {
          // A nested function call is typed recursively, so it yields VARCHAR unless it is itself
          // a CASE or carries metadata.
          type = CaseFunction.inferType((FunctionExpression) arg, tables, columns);
        } else {
          type = 12;
        }

        if (hasDefault && x + 2 > count) {
          x++; // step by one so the default value is inspected last
        } else {
          x += 2;
        }
      }

      result = type;
    }

    return result;
  }

  // Combines two JDBC type codes; a CASE can also return strings, so
  // types that do not mix fall back to VARCHAR (12).
  private static int promoteType(int oldType, int newType) {
    // -99 is the start value, so the first real type is taken unchanged.
    if (oldType == -99) {
      return newType;
    } else if (oldType == newType) {
      return newType;
    } else if (oldType == -5) {
      switch (newType) {
        case -5:
        case -6:
        case 4:
        case 5:
          return -5;
        case 3:
        case 6:
        case 8:
          return 8;
        default:
          break;
      }
    } else if ((oldType == 4) || (oldType == 5) || (oldType == -6)) {
      switch (newType) {
        case -6:
        case 4:
        case 5:
          return 4;
        case -5:
          return -5;
        case 3:
        case 6:
        case 8:
          return 8;
        case 7:
        default:
          break;
      }
    } else if ((oldType == 8) || (oldType == 6) || (oldType == 3)) {
      // Decimal and floating types absorb any numeric partner except REAL into DOUBLE.
      switch (newType) {
        case -6:
        case -5:
        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
          return 8;
        case 7:
        default:
          break;
      }
    }

    // Reached for every unlisted pair, including any differing pair whose old type is not numeric.
    return 12;
  }
}
