/*
 * Static helpers for walking a token stream and for filtering metadata rows and names against
 * parsed WHERE-style conditions. The token methods differ in what they skip: nextToken keeps
 * directive comments but drops other comments and tokens when sa.current() is quoted, while
 * nextValueToken and skipComments drop every comment. The match methods share one shape: a
 * ComparisonCondition is tested by equality or a LIKE pattern that likeMatch turns into a regex, a
 * LogicalExpression combines both sides with And or Or, and any other expression, including null,
 * matches. The split methods break dotted names into schema and table parts.
 */
package WelveVex;

import java.util.Vector;
import java.util.regex.Pattern;

class ParserHelper {
    /**
     * Returns Token.EMPTY at the end of the stream; a directive comment is returned even though
     * other comments are skipped.
     */
    public static Token nextToken(TokenStream sa) throws Exception {
        while (!sa.atEnd()) {
            Token t = sa.next();
            if (isDirective(t))
                return t;
            if ((t.type != TokenType.Comment) && !sa.current().quoted)
                return t;
        }
        return Token.EMPTY;
    }

    /**
     * Drains the stream through nextToken unless the current token is already Token.EMPTY.
     */
    public static void skipRemaining(TokenStream sa) throws Exception {
        if (sa.current() != Token.EMPTY) {
            while (!sa.atEnd()) {
                nextToken(sa);
            }
        }
    }

    public static String nextValue(TokenStream sa) throws Exception {
        Token token = nextToken(sa);
        return token == null ? "" : token.text;
    }

    /**
     * Uses peek so the first non-comment token stays unread; directive comments are skipped here
     * too, unlike in nextToken.
     */
    public static void skipComments(TokenStream sa) throws Exception {
        while (!sa.atEnd() && (sa.peek().type == TokenType.Comment)) {
            sa.next();
        }
    }

    /**
     * Unlike nextToken, this skips directive comments, does not check quoting, and returns null
     * instead of Token.EMPTY at the end.
     */
    public static String nextValueToken(TokenStream sa, boolean keepSeparator) throws Exception {

        while (!sa.atEnd()) {
            Token token = sa.next();
            if (token.type == TokenType.Comment)
                continue;
            return token.text;
        }
        return null;
    }

    /**
     * Converts a SQL LIKE template into an anchored, case-insensitive regex: % becomes .*, _
     * becomes ., and a backslash makes the next character literal. For example a_b% becomes
     * ^a.b.*$ and matches AXbcd, while 50\% becomes ^50%$ and matches only 50%.
     */
    public static boolean likeMatch(String template, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append("^");
        boolean escaped = false;
        char escChar = 92;
        String specialChars = "-$^[]()?";
        for (int i = 0; i < template.length(); i++) {
            char cval = template.charAt(i);
            // esc records whether the previous character was an escaping backslash; that backslash
            // itself is not appended.
            boolean esc = escaped;
            if (!escaped && (cval == escChar)) {
                escaped = true;
            } else {
                escaped = false;
            }
            if (!escaped) {
                if (!esc && (cval == '%')) {
                    sb.append(".*");
                } else if (!esc && (cval == '_')) {
                    sb.append(".");
                } else {
                    // Characters listed in specialChars are escaped so they match literally in the
                    // regex.
                    if (specialChars.indexOf(cval) > -1) {
                        sb.append('\\');
                    }
                    sb.append(cval);
                }
            }
        }

        sb.append("$");
        try {
            Pattern pc = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
            return pc.matcher(value).matches();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * With a null expr every row is added. A comparison whose left value reads as null is tested
     * against the row's field value with matchesName; other expressions go to matchesRow, which
     * reads the column named in the condition.
     */
    public static void filterRows(MetadataTable[] rows, String field, AbstractExpression expr, Vector output)
            throws DatabaseException {
        if (rows == null)
            return;

        String testColumn = null;

        if (expr instanceof ComparisonCondition) {
            ComparisonCondition table = (ComparisonCondition) expr;
            testColumn = table.getLeft().getTagValue().getString((String) null);
        }

        for (int i = 0; i < rows.length; i++) {
            if (expr == null) {
                output.add(rows[i]);
            } else {
                MetadataTable row = rows[i];
                if (expr instanceof ComparisonCondition && testColumn == null) {
                    String tvalue = row.getValue(field);
                    if (matchesName(expr, tvalue)) {
                        output.add(row);
                    }
                } else {
                    if (matchesRow(expr, row, field)) {
                        output.add(row);
                    }
                }
            }
        }
    }

    /**
     * Names go through matchesName, so a null expr keeps every name because neither type test
     * matches.
     */
    public static void filterNames(String[] names, AbstractExpression expr, Vector output) throws DatabaseException {
        if (names == null)
            return;

        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (matchesName(expr, name)) {
                output.add(name);
            }
        }
    }

    /**
     * A comparison supports only EQUAL (case-insensitive) and LIKE; other operators and other
     * logical operators give false, while any other expression type, including null, gives true.
     * value must be non-null for EQUAL.
     */
    public static boolean matchesFilter(AbstractTaggedValue expr, String value, StatementNode columns) {
        if (expr instanceof ComparisonCondition) {
            ComparisonCondition table = (ComparisonCondition) expr;
            String pval = getConditionValue(table, columns);
            if (table.getOperator() == CompareOperator.EQUAL) {
                return value.equalsIgnoreCase(pval);
            } else if (table.getOperator() == CompareOperator.LIKE) {
                return likeMatch(pval, value);
            }
            return false;
        }

        if (expr instanceof LogicalExpression) {
            LogicalExpression logical = (LogicalExpression) expr;
            if (logical.getOperator() == LogicalOperator.And) {
                return matchesFilter(logical.getLeft(), value, columns) && matchesFilter(logical.getRight(), value, columns);
            } else if (logical.getOperator() == LogicalOperator.Or) {
                return matchesFilter(logical.getLeft(), value, columns) || matchesFilter(logical.getRight(), value, columns);
            }
            return false;
        }

        return true;
    }

    public static boolean matchesName(AbstractExpression expr, String value) {
        return matchesFilter(expr, value, null);
    }

    public static boolean matchesRow(AbstractExpression expr, MetadataTable row, String fieldName) {
        return matchesRowCondition(expr, row, fieldName, null);
    }

    /**
     * The compared column is named by whichever side is a ParameterExpression, left first; if that
     * value is empty, the fieldName column is used instead, so a row with no Name value for a
     * condition on Name is compared by its fieldName value. Any exception reading the row counts
     * as no match. Unlike matchesFilter, NOT_EQUAL is supported.
     */
    public static boolean matchesRowCondition(AbstractTaggedValue expr, MetadataTable row, String fieldName,
                                              StatementNode columns) {
        if (expr instanceof ComparisonCondition) {
            ComparisonCondition table = (ComparisonCondition) expr;
            String value = "";
            try {
                if (table.getLeft() instanceof ParameterExpression) {
                    value = row.getValue(((ParameterExpression) table.getLeft()).getName());
                } else if (table.getRight() instanceof ParameterExpression) {
                    value = row.getValue(((ParameterExpression) table.getRight()).getName());
                }
                if (StringUtil2.isNullOrEmpty(value)) {
                    value = row.getValue(fieldName);
                }
            } catch (Exception e) {
                return false;
            }
            String pval = getConditionValue(table, columns);
            if (table.getOperator() == CompareOperator.EQUAL) {
                return value.equalsIgnoreCase(pval);
            } else if (table.getOperator() == CompareOperator.NOT_EQUAL) {
                return !value.equalsIgnoreCase(pval);
            } else if (table.getOperator() == CompareOperator.LIKE) {
                return likeMatch(pval, value);
            }
            return false;
        }

        if (expr instanceof LogicalExpression) {
            LogicalExpression logical = (LogicalExpression) expr;
            if (logical.getOperator() == LogicalOperator.And) {
                return matchesRowCondition(logical.getLeft(), row, fieldName, columns)
                        && matchesRowCondition(logical.getRight(), row, fieldName, columns);
            } else if (logical.getOperator() == LogicalOperator.Or) {
                return matchesRowCondition(logical.getLeft(), row, fieldName, columns)
                        || matchesRowCondition(logical.getRight(), row, fieldName, columns);
            }
            return false;
        }

        return true;
    }

    /**
     * Searches depth-first, left before right, and returns the value of the first comparison on
     * the field; each comparison's left side is cast to NamedNode, so it must be one. Returns null
     * when nothing matches or an argument is null.
     */
    public static String findConditionValue(AbstractTaggedValue expr, String field, StatementNode columns) {
        if (expr == null || field == null)
            return null;

        if (expr instanceof ComparisonCondition) {
            ComparisonCondition table = (ComparisonCondition) expr;

            if (field.equalsIgnoreCase(((NamedNode) table.getLeft()).getName())) {
                return getConditionValue(table, columns);
            }
        } else if (expr instanceof LogicalExpression) {
            LogicalExpression logical = (LogicalExpression) expr;
            String val = findConditionValue(logical.getLeft(), field, columns);
            if (val != null) {
                return val;
            }
            val = findConditionValue(logical.getRight(), field, columns);
            if (val != null) {
                return val;
            }
        }

        return null;
    }

    /**
     * Reads the right side as a string; a null condition, a null right side or any exception gives
     * an empty string.
     */
    public static String getConditionValue(ComparisonCondition table, Object result) {
        String value = "";
        try {
            if (table != null && table.getRight() != null) {
                value = table.getRight().getTagValue().getString("");
            }
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Splits at the last dot: a.b.c gives [a.b, c], and a name without a dot gives a one-element
     * array.
     */
    public static String[] splitQualifiedName(String value) {
        int index = value.lastIndexOf(".");
        if (index > -1) {
            return new String[]{value.substring(0, index), value.substring(index + 1, value.length())};
        }
        return new String[]{value};
    }

    /**
     * Returns [schema, table]; null or empty input gives both null. s.t.x gives [s, t.x]. For two
     * parts, sales.Orders with sales in schemas gives [sales, Orders], otherwise [defaultSchema,
     * sales.Orders]. One part, or four or more, gives [null, table] with table unchanged.
     */
    public static String[] splitSchemaAndTable(String table, String[] schemas, String defaultSchema) {
        String[] sp = new String[2];
        if (table == null || table.length() <= 0) {
            return sp;
        }
        String schema = null;
        String shortTable;

        String[] parts = StringUtil2.split(table, ".");

        if (parts.length == 3) {
            schema = parts[0];
            shortTable = parts[1] + "." + parts[2];
        } else if (parts.length == 2) {
            if (containsIgnoreCase(schemas, parts[0])
                    || "INFORMATION_SCHEMA".equalsIgnoreCase(parts[0])) {
                schema = parts[0];
                shortTable = parts[1];
            } else {
                schema = defaultSchema;
                shortTable = parts[0] + "." + parts[1];
            }
        } else {
            shortTable = table;
        }
        sp[0] = schema;
        sp[1] = shortTable;
        return sp;
    }

    private static boolean containsIgnoreCase(String[] arr, String val) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            String s = arr[i];
            if (s != null && s.equalsIgnoreCase(val))
                return true;
        }
        return false;
    }

    /**
     * A directive is a comment token whose text starts with !.
     */
    public static boolean isDirective(Token token) {
        return ((token.type == TokenType.Comment) && token.text.startsWith("!"));
    }
}
