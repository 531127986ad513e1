/*
 * Turns a parsed statement tree into the text fragments a caller needs: rendered SQL for a
 * statement or for the select nested in an insert, update, upsert or delete, and also column
 * lists, WHERE criteria, ORDER BY and GROUP BY lists, limit and offset, parameter lists and join
 * information. Each getter tests the concrete node type with instanceof and returns an empty
 * string, null or "*" when the node does not apply. Whole statements are rendered through
 * renderWithDialect, which picks a QueryBuilder from the connection dialect option. Criteria have
 * two recursive renderers. One is plain or bracket-quoted. The other uses Derby settings and
 * formats each operand by the column's precision. The class holds no instance state.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class SqlQueryBuilder {

    /**
     * The text of each constant matches the name of a getter below (LIMIT with getLimit,
     * NULL_UPDATES with getNullUpdates), but nothing in this class reads them.
     */
    public static final String TABLE_TYPE = "Table";
    public static final String JOIN_TABLE_TYPE = "JoinTable";
    public static final String TEMP_SELECT_TABLE_TYPE = "TempSelectTable";
    public static final String QUERY_TYPE = "Query";
    public static final String INSERT_SELECT_TYPE = "InsertSelect";
    public static final String UPSERT_SELECT_TYPE = "UpsertSelect";
    public static final String UPDATE_SELECT_TYPE = "UpdateSelect";
    public static final String DELETE_SELECT_TYPE = "DeleteSelect";
    public static final String ALIASED_QUERY_TYPE = "AliasedQuery";
    public static final String MS_QUERY_TYPE = "MSQuery";
    public static final String CRITERIA_TYPE = "Criteria";
    public static final String CRITERIA_Q_TYPE = "Criteriaq";
    public static final String CRITERIA_TEMP_DB_TYPE = "CriteriaTempDB";
    public static final String ORDER_BY_TYPE = "OrderBy";
    public static final String ORDER_BY_Q_TYPE = "OrderByq";
    public static final String GROUP_BY_TYPE = "GroupBy";
    public static final String GROUP_BY_Q_TYPE = "GroupByq";
    public static final String LIMIT = "Limit";
    public static final String OFFSET = "Offset";
    public static final String SELECT_COLUMNS = "SelectColumns";
    public static final String PARAMETER_NAMES = "ParameterNames";
    public static final String PARAMETER_VALUES = "ParameterValues";
    public static final String PARAMETER_DATA_TYPES = "ParameterDataTypes";
    public static final String IS_JOIN = "IsJoin";
    public static final String IS_SCHEMA_ONLY = "IsSchemaOnly";
    public static final String NULL_UPDATES = "NullUpdates";
    public static final String BULK_OPERATION_COLUMNS = "BulkOperationColumns";
    public static final String TEMP_TABLE_COLUMNS = "TempTableColumns";

    /**
     * Renders only the select embedded in an insert and returns null for any other node type or
     * when there is no select; the upsert, update and delete variants below follow the same
     * pattern.
     */
    public String getInsertSelect(StatementNode s) throws DatabaseException {
        if (s instanceof InsertStatement2) {
            if (((InsertStatement2) s).getSelect() != null) {
                return renderWithDialect(((InsertStatement2) s).getSelect());
            }
        }
        return null;
    }

    public String getUpsertSelect(StatementNode s) throws DatabaseException {
        if (s instanceof UpsertCommand) {
            if (((UpsertCommand) s).getSelect() != null) {
                return renderWithDialect(((UpsertCommand) s).getSelect());
            }
        }
        return null;
    }

    public String getUpdateSelect(StatementNode s) throws DatabaseException {
        if (s instanceof UpdateStatement2) {
            if (((UpdateStatement2) s).getSelect() != null) {
                return renderWithDialect(((UpdateStatement2) s).getSelect());
            }
        }
        return null;
    }

    public String getDeleteSelect(StatementNode s) throws DatabaseException {
        if (s instanceof DeleteStatement) {
            if (((DeleteStatement) s).getSelect() != null) {
                return renderWithDialect(((DeleteStatement) s).getSelect());
            }
        }
        return null;
    }

    /**
     * Tests insert, delete, update and upsert in that order and returns the identifier of the
     * first embedded select found, or "" when none applies.
     */
    public String getSelectIdentifier(StatementNode sql) throws DatabaseException {
        String ret = "";
        if (sql instanceof InsertStatement2 && ((InsertStatement2) sql).getSelect() != null) {
            ret = ((InsertStatement2) sql).getSelect().getIdentifier();
        } else if (sql instanceof DeleteStatement && ((DeleteStatement) sql).getSelect() != null) {
            ret = ((DeleteStatement) sql).getSelect().getIdentifier();
        } else if (sql instanceof UpdateStatement2 && ((UpdateStatement2) sql).getSelect() != null) {
            ret = ((UpdateStatement2) sql).getSelect().getIdentifier();
        } else if (sql instanceof UpsertCommand && ((UpsertCommand) sql).getSelect() != null) {
            ret = ((UpsertCommand) sql).getSelect().getIdentifier();
        }
        return ret;
    }

    public String getQuery(StatementNode s) throws DatabaseException {
        return renderWithDialect(s);
    }

    /**
     * Parses the native text and re-renders it with SqlDriver; any exception during parsing or
     * rendering returns the input text unchanged.
     */
    public String getMsQuery(String nativeSql) throws DatabaseException {
        try {
            ParsedStatement aStatement = ParsedStatement.parse(nativeSql);
            return new SqlDriver().renderQuery(aStatement);
        } catch (Exception ex) {
            return nativeSql;
        }

    }

    /**
     * The aliases list holds column names already written and is shared with
     * collectFunctionColumns, so duplicates are dropped across plain columns and function
     * arguments alike. For columns a, b, a, literal 5 and aggregate SUM(c) the result is
     * "a,b,SUM(c)". Aggregate calls are not recorded in the list, so a repeated aggregate is
     * written twice.
     */
    public String getSelectColumns(FunctionResolver function, StatementNode s) throws DatabaseException {
        StringBuffer sb = new StringBuffer();
        if (s instanceof SelectQuery) {
            if (s.getColumns() != null) {
                List aliases = new ArrayList();
                for (NamedNode x : s.getColumns()) {
                    if (x instanceof LiteralNode) {
                        continue;
                    }
                    if (x instanceof FunctionExpression) {
                        FunctionExpression fx = (FunctionExpression) x;
                        if (function.isAggregateFunction(s.getParent(), fx)) {
                            appendAggregateFunction(fx, sb);
                        } else {
                            collectFunctionColumns((FunctionExpression) x, sb, aliases);
                        }
                        continue;
                    }
                    if (aliases.contains(x.getName())) {
                        continue;
                    }
                    aliases.add(x.getName());

                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(x.getName());
                }
            }
        }
        // A non-select node, or a select made only of literals, falls back to "*".
        if (sb.length() == 0) {
            sb.append("*");
        }

        return sb.toString();
    }

    public String getCriteria(StatementNode s, ColumnInfoList ciList, boolean isDerby) throws DatabaseException {
        StringBuilder sb = new StringBuilder();
        if (s instanceof SelectQuery) {
            if (s.getCondition() != null) {
                appendCriteria(s.getCondition(), sb, ciList, s.getColumns(), isDerby);
            }
        }
        String derbyCondition = sb.toString();
        // Only the first and last characters are cut, so "((x = 1) AND (y = 2))" becomes "(x = 1)
        // AND (y = 2)" and "(x = 1)" becomes "x = 1"; an empty result stays empty.
        if (derbyCondition.length() > 2) {
            // drop the outermost parentheses
            derbyCondition = derbyCondition.substring(1, derbyCondition.length() - 1);
        }
        return derbyCondition;
    }

    /**
     * Always formats with DerbyDialect settings and, unlike getCriteria, keeps the outer
     * parentheses.
     */
    public String getCriteriaTempDb(StatementNode s, ColumnInfoList ciList) throws DatabaseException {
        StringBuilder sb = new StringBuilder();
        if (s instanceof SelectQuery) {
            if (s.getCondition() != null) {
                appendTempDbCriteria(s.getCondition(), sb, new DerbyDialect().getSettings(), s.getColumns(), ciList);
            }
        }
        return sb.toString();
    }

    /**
     * Accepts any Query, while getGroupBy requires a SelectQuery. Ascending name and descending id
     * with isDerby give "[name] ASC, [id] DESC".
     */
    public String getOrderBy(StatementNode s, boolean isDerby) throws DatabaseException {
        StringBuilder sb = new StringBuilder();
        if (s instanceof Query) {
            Query q = (Query) s;
            if (q.getOrderBy() != null) {
                int i = 0;
                for (ExpressionRef x : q.getOrderBy()) {
                    if (i++ != 0) {
                        sb.append(", ");
                    }
                    if (isDerby) {
                        sb.append("[" + x.getColumnName() + "]");
                    } else {
                        sb.append(x.getColumnName());
                    }
                    // Any sort meta other than SortOrder.Asc, null included, is written as DESC.
                    sb.append(" " + (x.getMeta() == SortOrder.Asc ? "ASC" : "DESC"));
                }
            }
        }
        return sb.toString();
    }

    public String getGroupBy(StatementNode s, boolean isDerby) throws DatabaseException {
        StringBuilder sb = new StringBuilder();
        if (s instanceof SelectQuery) {
            SelectQuery q = (SelectQuery) s;
            if (q.getGroupBy() != null) {
                int i = 0;
                // Entries that are not NamedNode are skipped without advancing i, so the output
                // never begins with a separator.
                for (AbstractTaggedValue x : q.getGroupBy()) {
                    if (x instanceof NamedNode) {
                        if (i++ != 0) {
                            sb.append(", ");
                        }
                        if (isDerby) {
                            sb.append("[" + ((NamedNode) x).getName() + "]");
                        } else {
                            sb.append(((NamedNode) x).getName());
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    public String getLimit(StatementNode s) throws DatabaseException {
        String ret = "";
        if (s instanceof Query) {
            // The inner test narrows the outer Query check, so only a SelectQuery yields a value;
            // the limit expression is evaluated and its string form taken, with "" as the default.
            if (s instanceof SelectQuery) {
                if (((Query) s).getLimit() != null) {
                    ret = ((Query) s).getLimit().evaluate().getString("");
                }
            }
        }
        return ret;
    }

    public String getOffset(StatementNode s) throws DatabaseException {
        String ret = "";
        if (s instanceof Query) {
            if (s instanceof SelectQuery) {
                if (((Query) s).getOffset() != null) {
                    ret = ((Query) s).getOffset().evaluate().getString("");
                }
            }
        }
        return ret;
    }

    /**
     * A null list gives "", and names p1 and p2 give "p1,p2"; getParameterDataTypes below builds
     * its list the same way.
     */
    public String getParameterNames(ParamList paramList) throws DatabaseException {
        String paramString = "";
        if (paramList == null) {
            return paramString;
        }
        for (int i = 0; i < paramList.size(); i++) {
            if (i > 0) {
                paramString += ",";
            }
            ColumnValue cv = paramList.get(i);
            paramString += cv.getName();
        }
        return paramString;
    }

    public String getParameterValues(ParamList paramList) throws DatabaseException {
        String paramString = "";
        if (paramList == null) {
            return paramString;
        }
        int n = paramList.size();
        String[] names = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = (paramList.get(i)).getValueText();
        }
        // Unlike the names and types lists, the values go through StringUtil2.join with its third
        // argument set.
        paramString = StringUtil2.join(",", names, true);
        return paramString;
    }

    public String getParameterDataTypes(ParamList paramList) throws DatabaseException {
        String paramString = "";
        if (paramList == null) {
            return paramString;
        }
        for (int i = 0; i < paramList.size(); i++) {
            if (i > 0) {
                paramString += ",";
            }
            ColumnValue cv = paramList.get(i);
            paramString += JavaTypeMapper.getTypeName(cv.getDataType());
        }
        return paramString;
    }

    public String getTable(StatementNode s) throws DatabaseException {
        // Returns the identifier of the statement node itself, not of an embedded select, for
        // these six types only.
        if ((s instanceof SelectQuery) || (s instanceof InsertStatement2) || (s instanceof UpsertCommand) || (s instanceof DeleteStatement) ||
                (s instanceof UpdateStatement2) || (s instanceof SelectStatement)) {
            return s.getIdentifier();
        } else {
            return "";
        }
    }

    /**
     * Returns the text "true" or "false" rather than a boolean; an empty join list counts as no
     * join.
     */
    public String getIsJoin(StatementNode s) throws DatabaseException {
        String ret = "false";
        if (s instanceof SelectQuery) {
            if (((SelectQuery) s).getJoins() != null && ((SelectQuery) s).getJoins().size() > 0) {
                ret = "true";
            }
        }
        return ret;
    }

    public String getJoinTypes(StatementNode s) throws DatabaseException {
        String ret = "";
        if (s instanceof SelectQuery) {
            if (((SelectQuery) s).getJoins() != null && ((SelectQuery) s).getJoins().size() > 0) {
                // Each join type's toString, comma-separated in join order.
                for (JoinSpec x : ((SelectQuery) s).getJoins()) {
                    if (ret.length() > 0) {
                        ret = ret + ",";
                    }
                    ret = ret + x.getJoinType().toString();
                }
            }
        }
        return ret;
    }

    public String getNullUpdates(StatementNode s) throws DatabaseException {
        StringBuffer fieldList = new StringBuffer(200);
        if (s instanceof UpdateStatement2) {
            for (NamedNode x : ((UpdateStatement2) s).getColumns()) {
                boolean isNull = false;
                // A column counts as null when it is assigned an explicit null, or a literal whose
                // ValueExpression or raw value is missing; non-literal expressions never count.
                if (x.isNullValue()) {
                    isNull = true;
                } else if (x.isValueLiteral()) {
                    ValueExpression ve = (ValueExpression) x.getAssignedValue();
                    if (ve == null || ve.getRawValue() == null) {
                        isNull = true;
                    }
                }
                if (isNull) {
                    if (fieldList.length() > 0) {
                        fieldList.append(",");
                    }
                    fieldList.append(x.getName());
                }
            }
        }
        return fieldList.toString();
    }

    /**
     * Selects update columns whose assigned value has an empty string form, a different test from
     * getNullUpdates. Each name is written with a trailing comma that the return strips, so "a,b,"
     * becomes "a,b".
     */
    public String getEmptyUpdates(StatementNode s) throws DatabaseException {
        StringBuilder sb = new StringBuilder(256);
        if (s instanceof UpdateStatement2) {
            for (NamedNode x : ((UpdateStatement2) s).getColumns()) {
                if (x.getAssignedValue() != null) {
                    Value dv = x.getAssignedValue().getTagValue();
                    if (dv != null) {
                        if ("".equals(dv.getString(""))) {
                            sb.append(x.getName()).append(",");
                        }
                    }
                }
            }
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    public String getBulkOperationColumns(StatementNode s) throws DatabaseException {
        CloneableArrayList<String> cols = null;
        // Insert, update and upsert use the statement's own attribute names, and delete uses its
        // select's; each branch runs only when a select exists. Names come back bracket-quoted, as
        // "[a],[b]".
        if (s instanceof InsertStatement2 && ((InsertStatement2) s).getSelect() != null) {
            cols = ((InsertStatement2) s).getAttributeNames();
        } else if (s instanceof UpdateStatement2 && ((UpdateStatement2) s).getSelect() != null) {
            cols = ((UpdateStatement2) s).getAttributeNames();
        } else if (s instanceof UpsertCommand && ((UpsertCommand) s).getSelect() != null) {
            cols = ((UpsertCommand) s).getAttributeNames();
        } else if (s instanceof DeleteStatement && ((DeleteStatement) s).getSelect() != null) {
            cols = ((DeleteStatement) s).getSelect().getAttributeNames();
        }
        if ((cols != null)) {
            StringBuilder sb = new StringBuilder();
            for (String col : cols) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("[" + col + "]");
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    public String getTempTableColumns(StatementNode s) throws DatabaseException {
        CloneableArrayList<String> cols = null;
        // Unlike getBulkOperationColumns, every branch here reads the attribute names of the
        // embedded select.
        if (s instanceof InsertStatement2 && ((InsertStatement2) s).getSelect() != null) {
            cols = ((InsertStatement2) s).getSelect().getAttributeNames();
        } else if (s instanceof UpdateStatement2 && ((UpdateStatement2) s).getSelect() != null) {
            cols = ((UpdateStatement2) s).getSelect().getAttributeNames();
        } else if (s instanceof UpsertCommand && ((UpsertCommand) s).getSelect() != null) {
            cols = ((UpsertCommand) s).getSelect().getAttributeNames();
        } else if (s instanceof DeleteStatement && ((DeleteStatement) s).getSelect() != null) {
            cols = ((DeleteStatement) s).getSelect().getAttributeNames();
        }
        if ((cols != null)) {
            StringBuilder sb = new StringBuilder();
            for (String col : cols) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("[" + col + "]");
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Walks the arguments depth-first, recursing into nested functions and appending each named
     * argument not yet in aliases. Arguments that are not NamedNode, such as literals, add
     * nothing.
     */
    private void collectFunctionColumns(FunctionExpression fx, StringBuffer sb, List aliases) {
        for (AbstractTaggedValue argn : fx.getArguments()) {
            if (argn instanceof NamedNode) {
                NamedNode n = (NamedNode) argn;
                if (n instanceof FunctionExpression) {
                    collectFunctionColumns((FunctionExpression) n, sb, aliases);
                    continue;
                }
                if (aliases.contains(n.getName())) {
                    continue;
                }
                aliases.add(n.getName());
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(n.getName());
            }
        }
    }

    /**
     * Writes the call text itself rather than its columns. A nested function is rendered into a
     * fresh buffer, so its own leading-comma check sees an empty buffer. For SUM(ABS(x), y) this
     * gives "SUM(ABS(x),y)", with "first" placing commas only between arguments.
     */
    private void appendAggregateFunction(FunctionExpression fx, StringBuffer sb) {
        if (sb.length() > 0) {
            sb.append(",");
        }
        boolean first = true;
        sb.append(fx.getName() + "(");
        for (AbstractTaggedValue argn : fx.getArguments()) {
            if (argn instanceof NamedNode) {
                NamedNode n = (NamedNode) argn;
                if (n instanceof FunctionExpression) {
                    if (first == false) {
                        sb.append(",");
                    } else {
                        first = false;
                    }
                    StringBuffer inner = new StringBuffer();
                    appendAggregateFunction((FunctionExpression) n, inner);
                    sb.append(inner);
                    continue;
                }
                if (first == false) {
                    sb.append(",");
                } else {
                    first = false;
                }
                sb.append(n.getName());
            }
        }
        sb.append(")");
    }

    /**
     * Recurses through And/Or nodes and wraps each pair in parentheses; any node that is not a
     * LogicalExpression is treated as a ComparisonCondition.
     */
    private void appendCriteria(AbstractTaggedValue ve, StringBuilder sb, ColumnInfoList ciList, CloneableArrayList<NamedNode> selectCols, boolean isDerby) throws DatabaseException {
        if (ve instanceof LogicalExpression) {
            LogicalExpression le = (LogicalExpression) ve;
            sb.append("(");
            appendCriteria(le.getLeft(), sb, ciList, selectCols, isDerby);
            sb.append(" ");
            switch (le.getOperator()) {
                case And:
                    sb.append("AND ");
                    break;
                case Or:
                    sb.append("OR ");
                    break;
            }
            appendCriteria(le.getRight(), sb, ciList, selectCols, isDerby);
            sb.append(")");
        } else {
            ComparisonCondition ce = (ComparisonCondition) ve;
            String leftColumn = ce.getColumnName();
            // map an alias used in the criteria back to the selected column name
            for (NamedNode x : selectCols) {
                // Function columns are not compared, and when several aliases match, the last
                // match decides the name.
                if ((x instanceof FunctionExpression) == false) {
                    if ((x.getAlias()).equals(leftColumn)) {
                        leftColumn = x.getName();
                    }
                }
            }
            sb.append("(");
            if (isDerby) {
                sb.append("[" + leftColumn + "]");
            } else {
                sb.append(leftColumn);
            }

            sb.append(" ").append(ce.getOperatorText()).
                    append(" ");

            AbstractTaggedValue rve = ce.getRight();
            // A placeholder that already holds a value is rebuilt as a literal typed by the
            // column's SystemDataType. "string" in any case keeps STRING, and anything else
            // becomes NUMBER. A column missing from ciList defaults to STRING.
            if (ce.isRightPlaceholder()) {
                ValueExpression rve1 = (ValueExpression) ce.getRight();
                if (rve1 != null && rve1.getRawValue() != null) {
                    ValueType dt = ValueType.STRING;
                    String type = "string";
                    if (ciList.hasColumn(leftColumn, leftColumn)) {
                        type = ciList.getColumn(leftColumn).getProperty("SystemDataType").toLowerCase();
                    }
                    if (type.equals("string") == false) {
                        dt = ValueType.NUMBER;
                    }

                    rve = new ValueExpression(dt, rve1.getStringValue());
                }
            }

            // A right side that is still a placeholder is written by name; otherwise its value is
            // formatted, and any formatting failure is wrapped in a DatabaseException.
            if (ExpressionParser.isPlaceholder(rve)) {
                sb.append(((ValueExpression) rve).getName());
            } else {
                try {
                    sb.append(TokenStream.formatValue(rve.getTagValue()));
                } catch (Exception ex) {
                    throw new DatabaseException("", ErrorCodeException.messageOf(ex), ex);
                }
            }
            sb.append(")");
        }
    }

    /**
     * Walks the tree the same way as appendCriteria, but takes the column name from the left
     * NamedNode and uses the column's precision to choose how both operands are formatted.
     */
    private void appendTempDbCriteria(AbstractTaggedValue ve, StringBuilder sb, SqlSyntax ld, CloneableArrayList<NamedNode> selectCols, ColumnInfoList ciList) throws DatabaseException {
        if (ve instanceof LogicalExpression) {
            LogicalExpression le = (LogicalExpression) ve;
            sb.append("(");
            appendTempDbCriteria(le.getLeft(), sb, ld, selectCols, ciList);
            sb.append(" ");
            switch (le.getOperator()) {
                case And:
                    sb.append("AND ");
                    break;
                case Or:
                    sb.append("OR ");
                    break;
            }
            appendTempDbCriteria(le.getRight(), sb, ld, selectCols, ciList);
            sb.append(")");
        } else {
            ComparisonCondition ce = (ComparisonCondition) ve;
            String leftColumn = ((NamedNode) ce.getLeft()).getName();
            for (NamedNode x : selectCols) {
                if ((x instanceof FunctionExpression) == false) {
                    // A null column name skips alias mapping, so it stays null for the precision
                    // lookup.
                    if (leftColumn == null) {
                        continue;
                    }
                    if ((leftColumn).equals(x.getAlias())) {
                        leftColumn = x.getName();
                    }
                }
            }

            // 12 matches none of the special precisions handled by the operand writers, so columns
            // absent from ciList are formatted plainly.
            int precision = 12;

            if (ciList.hasColumn(leftColumn, leftColumn)) {

                precision = ciList.getPrecision(leftColumn);

            }

            sb.append("(");
            appendLeftOperand(ce, sb, ld, precision);
            // With a null or empty operator only the left operand is written, which gives
            // "(left)".
            if (ce.getOperator() != null && ce.getOperatorText().length() > 0) {
                sb.append(" ").append(ce.getOperatorText()).
                        append(" ");

                appendRightOperand(ce, sb, ce.getRight(), ld, precision);
            }
            sb.append(")");
        }
    }

    /**
     * Functions are rendered with the default QueryBuilder, and placeholders and plain values are
     * formatted with the dialect. For precision 91 or 93 a literal is wrapped as TIMESTAMP(...),
     * and for 92 as TIME(...).
     */
    private void appendLeftOperand(ComparisonCondition ce, StringBuilder sb,
                   SqlSyntax ld, int precision) throws DatabaseException {
        if (ce.getLeft() instanceof FunctionExpression) {
            String sql = null;
            QueryBuilder qb;
            try {
                qb = QueryBuilder.createDefault();
                qb.renderExpression(ce.getLeft());
            } catch (Exception ex) {
                throw new DatabaseException("", ErrorCodeException.messageOf(ex), ex);
            }
            try {
                sql = qb.renderExpression(ce.getLeft());
            } catch (Exception ex) {
                throw new DatabaseException("", ErrorCodeException.messageOf(ex), ex);
            }
            sb.append(sql);
        } else if (ce.isLeftPlaceholder()) {
            sb.append(((ValueExpression) ce.getLeft()).format(ld));
        } else {
            Value left = null;
            try {
                left = ce.getLeft().getTagValue();
            } catch (Exception ex) {
                throw new DatabaseException("", ErrorCodeException.messageOf(ex), ex);
            }

            if (precision == 91 || precision == 93) {
                // When the right side is a placeholder or a function, the left value is left
                // unwrapped.
                if (ce.isRightPlaceholder() || (ce.getRight() instanceof FunctionExpression)) {
                    sb.append(TokenStream.formatValue(left, ld));
                } else {
                    sb.append("TIMESTAMP(" + TokenStream.formatValue(left, ld) + ")");
                }
            } else if (precision == 92) {
                if (ce.isRightPlaceholder() || (ce.getRight() instanceof FunctionExpression)) {
                    sb.append(TokenStream.formatValue(left, ld));
                } else {
                    sb.append("TIME(" + TokenStream.formatValue(left, ld) + ")");
                }
            } else {
                sb.append(TokenStream.formatValue(left, ld));
            }
        }
    }

    /**
     * The only caller passes ce.getRight() as rve, so the function test and the placeholder test
     * look at the same operand.
     */
    private void appendRightOperand(ComparisonCondition ce, StringBuilder sb,
                   AbstractTaggedValue rve, SqlSyntax ld, int precision) throws DatabaseException {
        if (ce.getRight() instanceof FunctionExpression) {
            String sql = null;
            try {
                sql = QueryBuilder.createDefault().
                        renderExpression(ce.getRight());
            } catch (Exception ex) {
                throw new DatabaseException("", ErrorCodeException.messageOf(ex), ex);
            }
            sb.append(sql);
        } else if (ExpressionParser.isPlaceholder(rve)) {
            sb.append(((ValueExpression) rve).format(ld));
        } else {
            Value rv = null;
            try {
                rv = rve.getTagValue();
            } catch (Exception ex) {
                throw new DatabaseException("", ErrorCodeException.messageOf(ex), ex);
            }
            // For precision 16 the value is read as a boolean, defaulting to false, and written
            // from a BOOLEAN value built from "1" or "0".
            if (precision == 16) {
                Value rv1 = null;
                try {
                    rv1 = new Value(ValueType.BOOLEAN, rv.
                                                    getBoolean(false) ? "1" : "0");
                } catch (Exception e) {
                    throw new DatabaseException("", ErrorCodeException.messageOf(e), e);
                }
                sb.append(rv1.getString(""));
            } else if (precision == 91 || precision == 93 || precision == 92) {
                if (ce.isRightPlaceholder() || (ce.getRight() instanceof FunctionExpression)) {
                    sb.append(TokenStream.formatValue(rv, ld));
                } else {
                    // A date literal is parsed and re-emitted in the fixed pattern "yyyy-MM-dd
                    // HH:mm:ss", then wrapped as TIMESTAMP(...) for 91 and 93 or as TIME(...) for
                    // 92, so the TIME form also carries the full date-time text.
                    DateTimeValue dt = DateTimeValue.parse(rv.getString(""));
                    Value rv1 = null;
                    try {
                        rv1 = new Value(ValueType.STRING, dt.format("yyyy-MM-dd HH:mm:ss"));
                    } catch (Exception e) {
                        throw new DatabaseException("", ErrorCodeException.messageOf(e), e);
                    }
                    if (precision == 91 || precision == 93) {
                        sb.append("TIMESTAMP(" + TokenStream.formatValue(rv1, ld) + ")");
                    } else {
                        sb.append("TIME(" + TokenStream.formatValue(rv1, ld) + ")");
                    }
                }
            } else {
                sb.append(TokenStream.formatValue(rv, ld));
            }
        }
    }

    /**
     * Reads the Dialect option from the shared default properties each time. A null option selects
     * the "Sqlite" builder, a SqlDialect object is used directly, and any other value is cast to a
     * dialect name. Any failure, including a failed cast, becomes a DatabaseException carrying the
     * cause's message.
     */
    private String renderWithDialect(StatementNode s) throws DatabaseException {
        try {
            Object dialect = ConnectionFactory.defaultProperties.getOption(ConnectorProperty.Dialect);
            if (null == dialect) {
                return QueryBuilder.create("Sqlite").render(s);
            }
            if (dialect instanceof SqlDialect) {
                return QueryBuilder.createFor((SqlDialect) dialect).render(s);
            }
            return QueryBuilder.create((String) dialect).render(s);
        } catch (Exception ex) {
            throw new DatabaseException("", ErrorCodeException.messageOf(ex), ex);
        }
    }
}
