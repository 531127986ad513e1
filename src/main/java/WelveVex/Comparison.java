/*
 * Holds one filter test: a column index, an operator and a stored value, with evaluate checking a
 * given value against them. LIKE is done by turning the stored pattern into an anchored regular
 * expression. The other operators use CsvUtil.compareValues, which is given the stored value
 * first. The setters allow the test to be changed after construction.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class Comparison {
    public static final String EQUALS = "=";
    public static final String NOT_EQUALS = "<>";
    public static final String GREATER_THAN = ">";
    public static final String LESS_THAN = "<";
    public static final String GREATER_OR_EQUAL = ">=";
    public static final String LESS_OR_EQUAL = "<=";
    public static final String LIKE = "LIKE";
    public static final String WILDCARD_ANY = "%";
    public static final String WILDCARD_ONE = "\\u003F";
    private static final String REGEX_START = "^";
    private static final String REGEX_END = "$";
    private static final String ANY_SEQUENCE_REGEX = "(.|\n)*";
    private static final String ANY_CHAR_REGEX = "(.|\n)?";
    private int columnIndex;
    /**
     * Defaults to equality, so the two-argument constructor builds an equals test.
     */
    private String operator = "=";
    private String value = "";

    public int getColumnIndex() {
        return this.columnIndex;
    }

    public String getOperator() {
        return this.operator;
    }

    public String getValue() {
        return this.value;
    }

    public void setColumnIndex(int i) {
        this.columnIndex = i;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setValue(String s) {
        this.value = s;
    }

    Comparison() {
    }

    public Comparison(int columnIndex, String value) {
        this.columnIndex = columnIndex;
        this.value = value;
    }

    public Comparison(int columnIndex, String operator, String value) {
        this.columnIndex = columnIndex;
        this.operator = operator;
        this.value = value;
    }

    /**
     * A null value counts as empty for LIKE only. Any operator outside the six comparisons and
     * LIKE throws.
     */
    public boolean evaluate(String value, Hashtable varResolv) throws DatabaseException {
        if ("LIKE".equals(this.operator)) {
            if (value == null) {
                value = "";
            }

            // Percent is replaced before the single-character wildcard so the inserted regex text
            // is not rewritten; other characters in the pattern are quoted and match literally.
            String regex = CsvUtil.replaceAll(CsvUtil.replaceAll(Pattern.quote(this.value), "%", "\\\\E" + ANY_SEQUENCE_REGEX + "\\\\Q"), WILDCARD_ONE, "\\\\E" + ANY_CHAR_REGEX + "\\\\Q");
            return Pattern.compile(REGEX_START + regex + REGEX_END).matcher(value).matches();
        } else {
            // The stored value is the first argument, so the sign reads reversed: ">" holds when
            // result is negative, meaning the given value sorts after the stored one.
            int result = CsvUtil.compareValues(this.value, value, varResolv);

            if ("=".equals(this.operator)) {
                return result == 0;
            } else if ("<>".equals(this.operator)) {
                return result != 0;
            } else if (">".equals(this.operator)) {
                return result < 0;
            } else if ("<".equals(this.operator)) {
                return result > 0;
            } else if (">=".equals(this.operator)) {
                return result <= 0;
            } else if ("<=".equals(this.operator)) {
                return result >= 0;
            } else {
                throw new CryptoException("Invalid operator " + this.operator);
            }
        }
    }
}
