package WelveVex;

/**
 * How a database writes names and parameters: the quote format of an identifier (a pattern with
 * %s for the name, such as "\"%s\"" or "[%s]"), the parameter placeholder, what the database
 * supports (LIMIT, OFFSET, DECIMAL), how it stores unquoted identifiers (upper or lower case),
 * and whether every identifier is quoted and quotes inside names are escaped.
 */
public class SqlSyntax {

    /** Standard SQL: double quotes and "?" placeholders. */
    public static final SqlSyntax DEFAULT = new SqlSyntax("\"%s\"", "?", true, false, true, false, false);

    /** Same settings as DEFAULT. */
    public static final SqlSyntax STANDARD = DEFAULT;

    /**
     * MySQL: backquotes, with a backquote inside a name doubled (double quotes would be string
     * literals to a server without ANSI_QUOTES), "?" placeholders, LIMIT and OFFSET.
     */
    public static final SqlSyntax MYSQL = new SqlSyntax("`%s`", "?", true, true, true, false, false);

    static {
        MYSQL.setEscaped(true);
    }

    /** Brackets and "?" placeholders, as SQL Server and Access write names. */
    public static final SqlSyntax BRACKETS = new SqlSyntax("[%s]", "?", false, true, false, false, false);

    private static final String NAME = "%s";

    private String quoteFormat;
    private String placeholder;
    private boolean supportsLimit;
    private boolean supportsOffset;
    private boolean supportsDecimal;
    private boolean upperCase;
    private boolean lowerCase;
    private boolean quoted;
    private boolean escaped;

    /**
     * The DEFAULT settings.
     */
    protected SqlSyntax() {
        this("\"%s\"", "?", true, false, true, false, false);
    }

    public SqlSyntax(String quoteFormat, String placeholder, boolean supportsLimit, boolean supportsOffset,
            boolean supportsDecimal, boolean upperCase, boolean lowerCase) {
        this.quoteFormat = (quoteFormat == null) ? NAME : quoteFormat;
        this.placeholder = placeholder;
        this.supportsLimit = supportsLimit;
        this.supportsOffset = supportsOffset;
        this.supportsDecimal = supportsDecimal;
        this.upperCase = upperCase;
        this.lowerCase = lowerCase;
    }

    /**
     * A copy with the same settings, which can be changed without touching this one.
     */
    public SqlSyntax copy() {
        SqlSyntax result = new SqlSyntax(quoteFormat, placeholder, supportsLimit, supportsOffset,
                supportsDecimal, upperCase, lowerCase);
        result.quoted = this.quoted;
        result.escaped = this.escaped;
        return result;
    }

    /**
     * A quoter with these settings, for a dialect to write names and parameters with.
     */
    public IdentifierQuoter createGenerator() {
        IdentifierQuoter quoter = new IdentifierQuoter(quoteFormat, placeholder, supportsLimit, supportsOffset,
                supportsDecimal, upperCase, lowerCase);
        quoter.setQuoted(quoted);
        quoter.setEscaped(escaped);
        return quoter;
    }

    /** Same as createGenerator. */
    public IdentifierQuoter getGenerator() {
        return createGenerator();
    }

    public void setQuoteFormat(String quoteFormat) {
        this.quoteFormat = (quoteFormat == null) ? NAME : quoteFormat;
    }

    /**
     * Writes a name into the quote format as it is.
     */
    public String format(String name) {
        int index = quoteFormat.indexOf(NAME);
        if (index < 0 || name == null) {
            return name;
        }
        return quoteFormat.substring(0, index) + name + quoteFormat.substring(index + NAME.length());
    }

    /**
     * Quotes a name; when escaping is on, a closing quote inside the name is doubled. A null name
     * stays null.
     */
    public String quote(String name) {
        if (name == null) {
            return null;
        }
        int index = quoteFormat.indexOf(NAME);
        String close = (index < 0) ? "" : quoteFormat.substring(index + NAME.length());
        if (escaped && close.length() > 0 && name.indexOf(close) >= 0) {
            name = name.replace(close, close + close);
        }
        return format(name);
    }

    /** Same as quote. */
    public String quoteName(String name) {
        return quote(name);
    }

    /**
     * Quotes a name when every identifier is quoted or when the name is not a plain identifier
     * (letters, digits and underscores, not starting with a digit); otherwise gives it as it is.
     */
    public String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        if (quoted || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return quote(name);
        }
        return name;
    }

    /**
     * The parameter placeholder, such as "?" or "@{0}".
     */
    public String getParameterPattern() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Whether every identifier is quoted.
     */
    public boolean isQuoting() {
        return quoted;
    }

    public void setQuoted(boolean quoted) {
        this.quoted = quoted;
    }

    /** Same as setQuoted. */
    public void setEnabled(boolean enabled) {
        setQuoted(enabled);
    }

    /**
     * Whether a closing quote inside a name is doubled when it is quoted.
     */
    public void setEscaped(boolean escaped) {
        this.escaped = escaped;
    }

    public boolean supportsLimit() {
        return supportsLimit;
    }

    public boolean supportsOffset() {
        return supportsOffset;
    }

    public boolean supportsDecimal() {
        return supportsDecimal;
    }

    /**
     * Whether the database stores unquoted identifiers in upper case.
     */
    public boolean isUpperCase() {
        return upperCase;
    }

    /**
     * Whether the database stores unquoted identifiers in lower case.
     */
    public boolean isLowerCase() {
        return lowerCase;
    }

    /** Same as isUpperCase. */
    public boolean storesUpperCaseIdentifiers() {
        return isUpperCase();
    }

    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
    }

    public void setLowerCase(boolean lowerCase) {
        this.lowerCase = lowerCase;
    }

    /** Same as setUpperCase. */
    public void setStoresUpperCaseIdentifiers(boolean upperCase) {
        setUpperCase(upperCase);
    }

    /** Same as setLowerCase. */
    public void setStoresLowerCaseIdentifiers(boolean lowerCase) {
        setLowerCase(lowerCase);
    }

    /** Same as setUpperCase. */
    public void setStoreUpperCase(boolean upperCase) {
        setUpperCase(upperCase);
    }

    /** Same as setLowerCase. */
    public void setStoreLowerCase(boolean lowerCase) {
        setLowerCase(lowerCase);
    }
}
