package WelveVex;

/**
 * The identifier settings of a dialect (SqlSyntax) as the SQL writers hand them around:
 * with the opening and closing quote read apart, and with the choice to write parameter values
 * into the SQL text instead of placeholders.
 */
public class IdentifierQuoter extends SqlSyntax {

    /** Standard SQL: double quotes and "?" placeholders. */
    public static final IdentifierQuoter DEFAULT = new IdentifierQuoter("\"%s\"", "?", true, false, true, false, false);
    public static final IdentifierQuoter DEFAULT_QUOTER = DEFAULT;
    public static final IdentifierQuoter STANDARD = DEFAULT;

    private static final String NAME = "%s";

    private String quoteFormat;
    private boolean escaped;
    private boolean resolved;

    public IdentifierQuoter(String quoteFormat, String placeholder, boolean supportsLimit, boolean supportsOffset,
            boolean supportsDecimal, boolean upperCase, boolean lowerCase) {
        super(quoteFormat, placeholder, supportsLimit, supportsOffset, supportsDecimal, upperCase, lowerCase);
        this.quoteFormat = quoteFormat == null ? NAME : quoteFormat;
    }

    /**
     * A copy with the same settings, which can be changed without touching this one.
     */
    @Override
    public IdentifierQuoter copy() {
        IdentifierQuoter result = new IdentifierQuoter(quoteFormat, getParameterPattern(), supportsLimit(),
                supportsOffset(), supportsDecimal(), isUpperCase(), isLowerCase());
        result.setQuoted(isQuoting());
        result.setEscaped(escaped);
        result.resolved = resolved;
        return result;
    }

    @Override
    public void setQuoteFormat(String quoteFormat) {
        super.setQuoteFormat(quoteFormat);
        this.quoteFormat = quoteFormat == null ? NAME : quoteFormat;
    }

    @Override
    public void setEscaped(boolean escaped) {
        super.setEscaped(escaped);
        this.escaped = escaped;
    }

    /**
     * The opening and the closing quote: the parts of the quote format around the name.
     */
    public String[] getQuotes() {
        int index = quoteFormat.indexOf(NAME);
        if (index < 0) {
            return new String[] { "", "" };
        }
        return new String[] { quoteFormat.substring(0, index), quoteFormat.substring(index + NAME.length()) };
    }

    public void setStoresUpperCase(boolean upperCase) {
        setUpperCase(upperCase);
    }

    public void setStoresLowerCase(boolean lowerCase) {
        setLowerCase(lowerCase);
    }

    /**
     * Whether parameter values are written into the SQL text instead of placeholders.
     */
    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    /** Same as setResolved. */
    public void setFlag(boolean resolved) {
        setResolved(resolved);
    }
}
