/*
 * Walks the statement tree held by a Binding and builds a Hashtable that maps a column name to a
 * formatted value string, or to a List when one key gets several values. collectValues resets the
 * per-call state and picks a mode from the statement type. collectFromStatement gathers the listed
 * columns, with existence and read-only checks for updates, and then the criteria, walked loosely
 * or in strict AND-only form. addColumnValue resolves each column's name, metadata and value
 * (placeholder, array or literal) and formats the value, and putValue stores it. The column
 * metadata cache is built lazily and kept across calls.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// Collects the values assigned to or compared with columns in a parsed statement, keyed by column name.
public class ValueCollector {
    private CDataConnection connection;
    private ParsedStatement parsedStatement;
    /**
     * Counter for the mapped-name keys made in putValue; it restarts at 1 on every collectValues
     * call.
     */
    private int paramIndex;
    private Hashtable values = new Hashtable();
    /**
     * Maps a table name to its metadata. It is filled on first use by getColumnCache and never
     * reset.
     */
    private Hashtable<String, QueryStats> columnCache;
    /**
     * When true, addColumnValue skips any column whose metadata has a blank info:value.
     */
    private boolean skipNulls = false;

    public ValueCollector(CDataConnection connection) {
        this.connection = connection;
    }

    public void setSkipNulls(boolean skipNulls) {
        this.skipNulls = skipNulls;
    }

    /**
     * Returns an empty table without reading the statement when the binding type is 4 or the
     * statement is a procedure call.
     */
    public Hashtable collectValues(Binding binding, ParamList params) throws Exception {
        this.parsedStatement = binding.getPayload();
        this.paramIndex = 1;
        this.values = new Hashtable();

        int mode = 0;
        if (binding.getType() != 4 && !this.parsedStatement.isProcedureCall()) {
            // Proceeds when the statement was parsed. An unparsed statement is accepted only if
            // CryptoUtils accepts it and the ParseSql default is off; otherwise an exception is
            // thrown.
            if (this.parsedStatement.getType() != QueryType.UNPARSED
                    || (CryptoUtils.isValidStatement(this.connection, binding)
                    && !ConnectionFactory.defaultProperties.getBooleanOption(ConnectorProperty.ParseSql, true))) {
                // Mode mapping: UPDATE gives 2, INSERT and UPSERT give 1, DELETE gives 3,
                // GETDELETED gives 4, and any other type stays 0. Mode 0 skips the column list but
                // still reads the criteria.
                if (this.parsedStatement.getType() == QueryType.UPDATE) {
                    mode = 2;
                } else if (this.parsedStatement.getType() != QueryType.INSERT
                        && this.parsedStatement.getType() != QueryType.UPSERT) {
                    if (this.parsedStatement.getType() == QueryType.DELETE) {
                        mode = 3;
                    } else if (this.parsedStatement.getType() == QueryType.GETDELETED) {
                        mode = 4;
                    }
                } else {
                    mode = 1;
                }

                // A null node leaves the new, empty table as the result.
                if (this.parsedStatement.getNode() != null) {
                    this.collectFromStatement(this.values, this.parsedStatement.getNode(), params, mode);
                }

            } else {
                throw Messages3.create("ConnectionException",
                        "Invalid statement for the command type specified.", new Object[0]);
            }
        }
        return this.values;
    }

    private void collectFromStatement(Hashtable hashtable, StatementNode statement, ParamList params, int mode) throws Exception {
        // If an insert or update has a non-null source, or a delete has a non-null table, nothing
        // at all is collected from this statement.
        boolean hasInsertValues = statement instanceof InsertStatement2
                && ((InsertStatement2) statement).getSource() != null;
        boolean hasSetClause = statement instanceof UpdateStatement2 && ((UpdateStatement2) statement).getSource() != null;
        boolean hasDeleteWhere = statement instanceof DeleteStatement && ((DeleteStatement) statement).getTable() != null;
        if (!hasInsertValues && !hasSetClause && !hasDeleteWhere) {
            // Column-list values are added with z set to true, so putValue may merge a repeated
            // key into a List.
            if (statement.getColumns() != null && mode != 0) {
                QueryStats columnStats = null;
                for (NamedNode column : statement.getColumns()) {

                    // For updates, unless FlexibleSchema is on, each listed column must exist and
                    // be writable. The parent table's metadata is fetched once, when it is first
                    // needed.
                    if (mode == 2 && !ConnectionFactory.defaultProperties.getBooleanOption(ConnectorProperty.FlexibleSchema, false)) {
                        if (columnStats == null) {
                            TableReference tableInfo = statement.getParent();
                            columnStats = this.connection.getColumnStats(tableInfo.getCatalog(), tableInfo.getSchema(), tableInfo.getTable(), false, true);
                        }
                        checkUpdatable(connection, column, columnStats);
                    }

                    // Only ParameterExpression entries carry values. Passing null makes
                    // addColumnValue take the entry's assigned value.
                    if (column instanceof ParameterExpression) {
                        this.addColumnValue(hashtable, (ParameterExpression) column, null, params, true);
                    }
                }
            }

            if (statement.getCriteria() != null) {
                // Loose mode records comparisons with any operator under NOT, AND and OR. Strict
                // mode keeps only equalities joined by AND.
                if (this.connection.getBooleanProperty("EnableLooseCriteriaEvaluation", false)) {
                    this.collectFromExpression(hashtable, statement.getCriteria(), params);
                } else {
                    this.collectFromCriteria(hashtable, statement.getCriteria(), params);
                }
            }

        }
    }

    private void collectFromExpression(Hashtable hashtable, AbstractTaggedValue expression, ParamList params) throws Exception {
        // Recurses through NOT and through both sides of every logical operator, and ignores other
        // node types. For example, WHERE a = 1 OR b > 2 records both a and b.
        if (expression instanceof NotExpression) {
            this.collectFromExpression(hashtable, ((NotExpression) expression).getWrapped(), params);
        } else if (expression instanceof ComparisonCondition) {
            if (((ComparisonCondition) expression).getLeft() instanceof ParameterExpression) {
                this.addColumnValue(hashtable,
                        (ParameterExpression) ((ComparisonCondition) expression).getLeft(),
                        ((ComparisonCondition) expression).getRight(), params, false);
            }
        } else if (expression instanceof LogicalExpression) {
            this.collectFromExpression(hashtable, ((LogicalExpression) expression).getLeft(), params);
            this.collectFromExpression(hashtable, ((LogicalExpression) expression).getRight(), params);
        }
    }

    // Only equality comparisons joined by AND are collected; any other logical operator discards everything.
    private boolean collectFromCriteria(Hashtable hashtable, AbstractTaggedValue expression, ParamList params) throws Exception {
        if (expression instanceof ComparisonCondition) {
            ComparisonCondition comparison = (ComparisonCondition) expression;
            // A comparison that is not an equality, or that has no column on the left, is skipped
            // without stopping the walk.
            if (comparison.getOperator() == CompareOperator.EQUAL && comparison.getLeft() instanceof ParameterExpression) {
                this.addColumnValue(hashtable,
                        (ParameterExpression) ((ComparisonCondition) expression).getLeft(),
                        ((ComparisonCondition) expression).getRight(), params, false);
            }
        } else if (expression instanceof LogicalExpression) {
            LogicalExpression logical = (LogicalExpression) expression;
            if (logical.getOperator() != LogicalOperator.And) {
                // The table is shared with the column-list pass, so clearing also drops the SET or
                // VALUES entries already gathered. Example: WHERE a = 1 OR b = 2 leaves the table
                // empty.
                hashtable.clear();
                return false;
            }

            // Returning false unwinds the whole walk, so nothing more is added after the clear.
            if (!this.collectFromCriteria(hashtable, logical.getLeft(), params)) {
                return false;
            }

            if (!this.collectFromCriteria(hashtable, logical.getRight(), params)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Resolves one column's key, metadata and value, then stores the formatted string through
     * putValue. The z argument is passed straight through and controls merging of repeated keys.
     */
    private void addColumnValue(Hashtable hashtable, ParameterExpression columnRef, AbstractTaggedValue valueExpr, ParamList params, boolean z) throws Exception {
        // The lower-cased identifier of the statement node serves as the default table name for
        // metadata lookups.
        String tableName = this.parsedStatement.getNode().getIdentifier().toLowerCase();
        String name = columnRef.getName();
        // Column-list entries arrive with null and use their assigned value; criteria pass the
        // comparison's right side.
        if (valueExpr == null) {
            valueExpr = columnRef.getAssignedValue();
        }

        String resolvedName = name;
        // With UseInternalName, a column such as Name#2 is looked up as Name and replaced by its
        // internalcolumnname property. If that property is empty or missing, the original name is
        // kept.
        if (ConnectionFactory.defaultProperties.isOptionSet(ConnectorProperty.UseInternalName)) {
            QueryStats stats = this.connection.getColumnStats(null, null, tableName, false, true);
            String baseName = stripHashSuffix(name);
            if (stats.hasColumn(baseName)) {
                resolvedName = stats.getProperty(baseName, "internalcolumnname");
            }
            if (resolvedName == null || resolvedName.length() <= 0) {
                resolvedName = name;
            }
        }

        ValueConverter2 formatter = this.connection.getServerFormatter();
        ValueConverter2 converter = this.connection.getClientFormatter();
        Object rawValue = null;

        QueryStats columnStats;
        // A qualified column uses its own table's metadata, and an unqualified one uses the
        // statement's table.
        if (columnRef.getTable() != null) {
            columnStats = this.getColumnCache().get(columnRef.getTable().getTableName());
        } else {
            columnStats = this.getColumnCache().get(tableName);
        }

        // When no metadata is found, the fallback is type code 12 with precision 2000.
        ColumnInfo2 column = new ColumnInfo2(columnRef.getName(), 12, 2000);
        if (columnStats != null && columnStats.hasColumn(columnRef.getName())) {
            column = columnStats.getColumn(columnRef.getName());
        }

        if (this.skipNulls && StringUtil2.isBlank(column.getInfo("info:value"))) {
            return;
        }

        // A placeholder adds nothing when its parameter is missing, its value is null, or the
        // column name is already a key, so the first value bound wins.
        if (ExpressionParser.isPlaceholder(valueExpr)) {
            ColumnValue param = lookupParameter(params, ((ValueExpression) valueExpr).getName());
            if (param != null && param.getValue() != null && !hashtable.containsKey(name)) {
                Object value = param.getValue();
                String formatted;
                if (value instanceof String) {
                    // For type codes 3, 8, 6, 93 and 91, a String value is parsed by the client
                    // converter and rendered by the server formatter. Other String values pass
                    // through unchanged, and non-strings always go through the formatter.
                    if (3 != column.getTypeCode() && 8 != column.getTypeCode()
                        && 6 != column.getTypeCode() && 93 != column.getTypeCode() && 91 != column.getTypeCode()) {
                        formatted = (String)value;
                    } else {
                        formatted = formatter.formatValue(converter.convertValue((String)value, column.getTypeCode(), column.getPrecision()));
                    }
                } else {
                    formatted = formatter.formatValue(param.getValue());
                }

                if (formatted != null) {
                    this.putValue(hashtable, resolvedName, formatted, z);
                }
            }
        } else if (valueExpr instanceof TypeArray) {
            // Array elements are joined by commas and wrapped in parentheses. String literals a
            // and b give ('a','b').
            StringBuilder builder = new StringBuilder();
            for (AbstractTaggedValue element : ((TypeArray) valueExpr).getElements()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }

                // Quoting depends on dataType, which placeholders take from the column's type code
                // and literals take from their own kind.
                ValueType dataType = ValueType.UNKNOWN;
                String formatted = "";
                if (ExpressionParser.isPlaceholder(element)) {
                    ColumnValue param = lookupParameter(params, ((ValueExpression) element).getName());
                    if (param != null && param.getValue() != null && !hashtable.containsKey(name)) {
                        dataType = CryptoUtils.toDataType(column.getTypeCode());
                        Object value = param.getValue();
                        if (value instanceof String) {
                            if (3 != column.getTypeCode() && 8 != column.getTypeCode()
                                && 6 != column.getTypeCode() && 93 != column.getTypeCode()
                                && 91 != column.getTypeCode()) {
                                formatted = (String)value;
                            } else {
                                formatted = formatter.formatValue(converter.convertValue((String)value, column.getTypeCode(), column.getPrecision()));
                            }
                        } else {
                            formatted = formatter.formatValue(value);
                        }
                    }
                } else {
                    Value v = element.getTagValue();
                    dataType = v.getKind();
                    String raw = v.getString("");
                    // Numeric literals are normalised by the shared template converter before
                    // formatting; other literals keep their raw text.
                    if (ValueType.NUMBER == dataType) {
                        formatted = formatter.formatValue(ValueConverter2.template.convertValue(raw, column.getTypeCode(), column.getPrecision()));
                    } else {
                        formatted = raw;
                    }

                }

                // Only STRING and DATETIME values are wrapped in single quotes.
                if (dataType == ValueType.STRING || dataType == ValueType.DATETIME) {
                    builder.append("'").append(formatted).append("'");
                } else {
                    builder.append(formatted);
                }
            }
            // The whole list is stored as one value under the resolved name.
            this.putValue(hashtable, resolvedName, "(" + builder.toString() + ")", z);
        } else if (valueExpr instanceof ValueExpression) {
            Value v = valueExpr == null ? null : valueExpr.getTagValue();
            // NULL literals are skipped, so a = NULL adds nothing.
            if (v != null && v.getKind() != ValueType.NULL) {
                String formatted;
                // Type codes 3, 8 and 6 take the template path for number literals and the client
                // converter otherwise. Codes 93 and 91 are converted, and all other types keep the
                // literal text.
                if (3 != column.getTypeCode() && 8 != column.getTypeCode()
                    && 6 != column.getTypeCode()) {
                    if (93 == column.getTypeCode() || 91 == column.getTypeCode()) {
                        String raw = v.getString((String)null);
                        Object value;
                        try {
                            value = converter.convertValue(raw, column.getTypeCode(), column.getPrecision());
                        } catch (DatabaseException ex) {
                            // With SupportsDateLiterals on, a literal the converter rejects is
                            // formatted as its raw string instead of failing.
                            if (!this.connection.getBooleanOption(ConnectorProperty.SupportsDateLiterals, false)) {
                                throw ex;
                            }
                            value = raw;
                        }
                        formatted = formatter.formatValue(value);
                    } else {
                        formatted = v.getString((String)null);
                    }
                } else if (v.getKind() == ValueType.NUMBER) {
                    formatted = formatter.formatValue(ValueConverter2.template.convertValue(v.getString((String)null), column.getTypeCode(), column.getPrecision()));
                } else {
                    formatted = formatter.formatValue(converter.convertValue(v.getString((String)null), column.getTypeCode(), column.getPrecision()));
                }

                if (formatted != null) {
                    this.putValue(hashtable, resolvedName, formatted, z);
                }
            }
        }
    }

    /**
     * Built from the statement node current at the first call; later collectValues calls reuse the
     * same map.
     */
    private Hashtable<String, QueryStats> getColumnCache() {
        if (this.columnCache == null) {
            this.columnCache = new Hashtable<>();
            // If building the map fails, the empty map stays, lookups return null, and the default
            // column info is used.
            if (this.parsedStatement.getNode() != null) {
                try {
                    this.columnCache = this.connection.buildRowIndex(this.parsedStatement.getNode());
                } catch (Exception e) {
                    // column metadata is optional; an empty map is used instead
                }
            }

        }
        return this.columnCache;
    }

    /**
     * Throws when the column is missing from the metadata. It also throws when the column is
     * read-only, unless the allowreadonlycolumnsinupdate property is true.
     */
    private static void checkUpdatable(CDataConnection connection, NamedNode column, QueryStats columnStats)
        throws Exception {
        if (!columnStats.hasColumn(column.getName())) {
            throw Messages3.create("ColumnDoesNotExistException", "The column [{0}] does not exist",
                    new Object[]{column.getName()});
        }
        if (!connection.getBooleanProperty("allowreadonlycolumnsinupdate", false) && columnStats.isReadOnly(column.getName())) {
            throw Messages3.create("ReadOnlyException",
                    "Column [{0}] could not be updated. This column is read-only.",
                    new Object[]{column.getName()});
        }
    }

    private static ColumnValue lookupParameter(ParamList params, String name) {
        return Converters.findParameter(params, name);
    }

    /**
     * Cuts the name at the first '#', so Amount#1 becomes Amount. If the part before '#' is blank,
     * as in #id, every '#' is replaced by '_' instead, giving _id.
     */
    private static String stripHashSuffix(String name) {
        if (name.contains("#")) {
            String baseName = name.substring(0, name.indexOf(35));
            if (StringUtil2.isBlank(baseName)) {
                baseName = StringUtil2.replaceAll(name, "#", "_");
            }

            return baseName;
        } else {
            return name;
        }
    }

    /**
     * Unless FlexibleSchema is on, the key loses its '#' suffix before storing.
     */
    private void putValue(Hashtable hashtable, String key, String s, boolean z) {
        String mappedKey = ConnectionFactory.defaultProperties.isOptionSet(ConnectorProperty.FlexibleSchema) ? key : stripHashSuffix(key);

        // With UseMappedInput, the real name goes under map:mappednameN and the value under
        // mappednameN. N counts up from 1 within each collectValues call, so every value gets its
        // own key.
        if (ConnectionFactory.defaultProperties.isOptionSet(ConnectorProperty.UseMappedInput)) {
            hashtable.put("map:mappedname" + this.paramIndex, mappedKey);
            mappedKey = "mappedname" + this.paramIndex++;
        }

        // With z true, a repeated key becomes a List: a=1 then a=2 gives [1, 2], and a third value
        // is appended. With z false, a later value replaces the earlier one.
        if (hashtable.containsKey(mappedKey) && z) {
            Object existing = hashtable.get(mappedKey);
            if (existing instanceof List) {
                ((List) existing).add(s);
            } else {
                String prev = (String) existing;
                hashtable.remove(mappedKey);
                List list = new ArrayList();
                list.add(prev);
                list.add(s);
                hashtable.put(mappedKey, list);
            }
        } else {
            hashtable.put(mappedKey, s);
        }
    }
}
