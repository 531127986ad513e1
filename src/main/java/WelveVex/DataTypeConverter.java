/*
 * Rewrites the literals of a parsed statement so their text suits the columns they are assigned to
 * or compared with, walking the statement through the RewritingVisitor callbacks. rewriteCall
 * handles column-list parameters whose parent is a value, rewriteCondition handles comparisons,
 * and both go through coerceOperands. That method may turn a "0"/"1" string into "false"/"true"
 * for one column precision, or re-render a numeric string read with US conventions into the
 * session culture. Without column metadata from setColumnInfos the boolean path never matches. The
 * static helpers format numbers without grouping and dates with the first preferred date pattern
 * or a fallback.
 */
package WelveVex;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataTypeConverter extends RewritingVisitor
{
    /**
     * Supplies the transaction culture that numeric strings are rewritten into, the
     * AllowNormalizeBitAsBool property, and the row index used to find column metadata.
     */
    private final SessionContext ctx;
    /**
     * Fallback pattern for formatDate and formatTimestamp when no preferred date format is
     * configured.
     */
    private static final String defaultDatePattern = "yyyy-MM-dd HH:mm:ss";
    /**
     * Read only by bitStringToBoolean; while null an empty list is used there, so no value is
     * turned into a boolean.
     */
    private ColumnInfo2[] columnInfos;

    public DataTypeConverter(SessionContext ctx) {
        this.ctx = ctx;
    }

    public void setColumnInfos(ColumnInfo2[] columnInfos) {
        this.columnInfos = columnInfos;
    }

    /**
     * Coerces the literals of the statement to the types of the columns they are set to or
     * compared with; true when any part changed.
     */
    public boolean convert(ParsedStatement query) throws Exception {
        // The visitor walk calls the overridden rewriteCall and rewriteCondition below, which do
        // the actual coercion.
        return rewriteQuery(query);
    }

        @Override
    protected NamedNode rewriteCall(NamedNode value) throws Exception {
        // Passing null as source makes coerceOperands use the parameter's parent value and hand
        // back a rebuilt parameter instead of a bare value.
        if (clauseType == QueryClause.COLUMNS && value instanceof ParameterExpression) {
            ParameterExpression param = (ParameterExpression) value;
            if (param.getParent() != null) {
                return (NamedNode) coerceOperands(param, null);
            }
        }

        // Everything else takes the default rewrite.
        return super.rewriteCall(value);
    }

        @Override
    protected AbstractExpression rewriteCondition(AbstractExpression value)
        throws Exception
    {
        // Only comparisons are rewritten; any other condition is returned unchanged.
        if (value instanceof ComparisonCondition) {
            ComparisonCondition condition = (ComparisonCondition) value;
            AbstractTaggedValue leftOperand = condition.getLeft();
            AbstractTaggedValue rightOperand = condition.getRight();
            //  replace a literal left operand with a value expression of matching type
            if (ExpressionParser.isLiteral(leftOperand)) {
                ValueExpression literal = (ValueExpression) leftOperand;
                if (literal != null) {
                    Value tagValue = literal.getTagValue();
                    Object value2 = tagValue.getValue();
                    // The new type follows the Java class of the value: null gives the null value,
                    // a number gives NUMBER, a Boolean gives BOOLEAN, and anything else gives
                    // STRING, each built from the value's string form.
                    if (value2 == null) {
                        leftOperand = new ValueExpression(Value.nullValue());
                    } else if (Converters.isNumber(value2)) {
                        leftOperand = new ValueExpression(ValueType.NUMBER, tagValue.getString((String) null));
                    } else if (value2 instanceof Boolean) {
                        leftOperand = new ValueExpression(ValueType.BOOLEAN, tagValue.getString((String) null));
                    } else {
                        leftOperand = new ValueExpression(ValueType.STRING, tagValue.getString((String) null));
                    }
                }
            }

            //  coerce the value operand against the parameter operand
            if (leftOperand instanceof ParameterExpression && rightOperand instanceof ValueExpression) {
                // Whichever side is the parameter becomes the target, and the expression returned
                // replaces the value side.
                rightOperand = coerceOperands((ParameterExpression) leftOperand,
                    (ValueExpression) rightOperand);

            } else if (leftOperand instanceof ValueExpression && rightOperand instanceof ParameterExpression) {
                leftOperand = coerceOperands((ParameterExpression) rightOperand,
                    (ValueExpression) leftOperand);
            }

            // This is a reference comparison, so a rebuilt literal left operand counts as a
            // change; with no change the original condition object is returned.
            if (leftOperand != condition.getLeft() || rightOperand != condition.getRight()) {
                return new ComparisonCondition(leftOperand, condition.getOperator(), condition.getQualifier(), rightOperand);
            }
        }
        return value;
    }

        /**
         * Returns the replacement value when a source is given, or the parameter, possibly rebuilt
         * around a converted value, when source is null.
         */
        private AbstractTaggedValue coerceOperands(ParameterExpression target, ValueExpression source)
        throws Exception
    {
        // False when the value was taken from the parameter's parent, so the parameter rather than
        // the value is returned.
        boolean replaceSource = true;
        if (source == null) {
            if (target.getParent() instanceof ValueExpression) {
                source = (ValueExpression) target.getParent();
            }
            replaceSource = false;
        }

        //  No need to coerce NULL.
        if (source != null && !source.hasName()) {
            Value tagValue = source.getTagValue();
            if (tagValue != null && tagValue.getKind() != ValueType.NULL) {
                // Text is read with US conventions and rewritten in the transaction culture; when
                // both locales are equal no numeric reformat is tried.
                Locale sourceLocale = ctx.getTransactionState().getCulture();
                Locale sharedLocale = Locale.US;

                Object castValue = tagValue.getValue();
                //  Coerce booleans expressed as strings
                String modifiedValue = null;
                // Only string values are rewritten, and modifiedValue stays null when no rule
                // applies, which leaves the operand as it was.
                if (castValue instanceof String) {
                    if (ctx.getBooleanProperty("AllowNormalizeBitAsBool", false)) {
                        //  try and match the value to a BOOLEAN type first
                        modifiedValue = bitStringToBoolean(target.getName(), tagValue.getKind(), (String) castValue);
                    }
                    //  Formatting original numeric-based string value to target locale
                    if (modifiedValue == null && isNumeric(tagValue.getKind())
                        && !isSameLocale(sourceLocale, sharedLocale))
                    {
                        // The table is found by the parameter's namespace name, or null when the
                        // parameter is unqualified, and its columns are looked up in the row index
                        // under the lower-cased table name.
                        TableReference targetInfo = currentNode.findNode(target.getNamespace() == null ? null : target.getNamespace().getName());
                        ColumnInfoList infos = (ColumnInfoList) ctx.buildRowIndex(currentNode)
                            .get(targetInfo.getTable().toLowerCase());
                        modifiedValue = formatNumericString(infos, target.getName(), (String) castValue,
                            sharedLocale, sourceLocale);
                    }
                }

                //  Replace the literal with the converted value
                if (modifiedValue != null && !((String) castValue).equals(modifiedValue)) {
                    // The replacement keeps the original value kind and carries the session
                    // locale.
                    ValueExpression castExpression = new ValueExpression(null, new Value(tagValue.getKind(),
                        modifiedValue, sourceLocale));
                    if (replaceSource) {
                        return castExpression;
                    }

                    // The alias is kept so the rebuilt column-list parameter answers to the same
                    // name.
                    if (target.hasAlias()) {
                        return new ParameterExpression(target.getNamespace(), target.getName(), target.getAlias(),
                            castExpression);
                    }
                    return new ParameterExpression(target.getNamespace(), target.getName(), castExpression);
                }
            }
        }

        if (replaceSource) {
            return source;
        }
        return target;
    }

    /**
     * Null-safe equality, where two null locales count as the same.
     */
    private boolean isSameLocale(Locale locale1, Locale locale2)
    {
        if (locale1 == null) {
            return locale2 == null;
        }
        return locale1.equals(locale2);
    }

    private String formatNumericString(ColumnInfoList infos, String name, String value, Locale targetLocale,
        Locale sourceLocale)
    {
        // Empty text or missing column metadata returns the value unchanged.
        if (value == null || value.length() <= 0 || infos == null || infos.getCount() <= 0)
            return value;
        String result = value;
        // Default used when the column is not listed; it matches neither branch below, so the text
        // comes back unchanged.
        int kind = 12;
        if (infos.hasColumn(name, null)) {
            try {
                // The column's precision picks the conversion, and a failed lookup returns the
                // original text.
                kind = infos.getPrecision(name);
            } catch (Exception err) {
                return result;
            }
        }
        // Both branches parse with US conventions and reformat in the session culture without
        // grouping. For example, "1234.5" under a German culture becomes "1234,5". A parse failure
        // is swallowed and the original text is kept.
        if (kind == 8) {
            try {
                result = formatDouble(NumberFormat.getInstance(targetLocale).parse(value)
                    .doubleValue(), sourceLocale);
            } catch (Exception err) {}
        } else if (kind == 3) {
            try {
                DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(targetLocale);
                df.setMaximumFractionDigits(Integer.MAX_VALUE);
                // Parsing to BigDecimal keeps the digits from being rounded through a double when
                // read.
                df.setParseBigDecimal(true);
                result = formatNumber(df.parse(result), sourceLocale);
            } catch (Exception err) {}
        }
        return result;
    }

    /**
     * Gives "false" for 0 and "true" for 1 only for NUMBER values bound to a column of precision
     * 16 in columnInfos; any other case returns null, so the caller goes on to the numeric
     * reformat.
     */
    private String bitStringToBoolean(String name, ValueType type, String value) {
        if (type != ValueType.NUMBER)
            return null;
        // A fresh list is built from the stored array on each call.
        ColumnInfoList infos = columnInfos == null ? new ColumnInfoList() : new ColumnInfoList(columnInfos);
        if (!infos.hasColumn(name, null))
            return null;
        try {
            if (infos.getPrecision(name) != 16)
                return null;
        } catch (Exception err) {
            return null;
        }
        int flag;
        try {
            flag = StringUtil2.parseInt(value, -1);
        } catch (Exception err) {
            return null;
        }
        if (flag == 0)
            return "false";
        else if (flag == 1)
            return "true";
        return null;
    }

    private static boolean isNumeric(ValueType type) {
        if (type == ValueType.NUMBER)
            return true;
        return false;
    }

    /**
     * Grouping is off, so 1234567.5 in the US locale gives "1234567.5"; the default format keeps
     * at most three fraction digits.
     */
    public static String formatDouble(double double1, Locale targetLocale) {
        NumberFormat format = NumberFormat.getInstance(targetLocale);
        format.setGroupingUsed(false);
        return format.format(double1);
    }

    public static String formatNumber(Number number, Locale targetLocale) {
        NumberFormat format = NumberFormat.getInstance(targetLocale);
        format.setGroupingUsed(false);
        return format.format(number);
    }

    /**
     * Uses the first connection-wide preferred date format, or yyyy-MM-dd HH:mm:ss when none is
     * set; the locale affects only localized text such as month names.
     */
    public static String formatDate(Date input, Locale targetLocale) {
        String pattern = null;
        String[] patterns = ConnectionFactory.defaultProperties
            .getStringArray(ConnectorProperty.PreferredDateFormats);

        if (patterns == null || patterns.length <= 0) {
            pattern = DataTypeConverter.defaultDatePattern;
        } else {
            pattern = patterns[0];
        }

        SimpleDateFormat df2 = new SimpleDateFormat(pattern, targetLocale);
        return df2.format(input);
    }

    /**
     * Picks its pattern the same way formatDate does, so sub-second parts appear only if that
     * pattern asks for them.
     */
    public static String formatTimestamp(Timestamp input, Locale targetLocale) {
        String pattern = null;
        String[] patterns = ConnectionFactory.defaultProperties
            .getStringArray(ConnectorProperty.PreferredDateFormats);

        if (patterns == null || patterns.length <= 0) {
            pattern = DataTypeConverter.defaultDatePattern;
        } else {
            pattern = patterns[0];
        }

        SimpleDateFormat df2 = new SimpleDateFormat(pattern, targetLocale);
        return df2.format(input);
    }
}
