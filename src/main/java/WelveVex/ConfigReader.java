/*
 * Reads connection settings from a SessionContext and converts them to typed values. Most getters
 * store the converted value in a boxed field, where null means "not yet read", so later calls
 * return the stored value even when the settings change. The location and user-defined-views
 * getters read again on every call. Parse failures fall back to the same default the parser is
 * given.
 */
package WelveVex;

import java.util.Locale;

public class ConfigReader {
    private SessionContext settings;
    private Integer verbosity;
    private Boolean queryPassthrough;
    private Boolean disableTelemetry;
    private Boolean realDb;
    private Boolean offline;
    private Boolean upperCaseIdentifiers;
    private Boolean quoteIdentifiers;
    private String location;
    private Locale clientLocale;
    private Locale culture;

    public ConfigReader(SessionContext sessionContext) {
        this.settings = sessionContext;
    }

    public int getVerbosity() {
        if (this.verbosity == null) {
            // Falls back to 1 both when the value can't be parsed and when the parser throws.
            String value = this.settings.quoteIdentifier("Verbosity");
            try {
                this.verbosity = Integer.valueOf(StringUtil2.parseIntOrDefault(value, 1));
            } catch (DatabaseException e) {
                this.verbosity = 1;
            }
        }
        return this.verbosity.intValue();
    }

    public boolean isQueryPassthrough() {
        if (this.queryPassthrough == null) {
            // The name of the setting is itself configurable through
            // QueryPassthroughAlternativeName, and defaults to "QueryPassthrough".
            String value = this.settings.quoteIdentifier(this.settings.getStringOption(ConnectorProperty.QueryPassthroughAlternativeName, "QueryPassthrough"));
            try {
                this.queryPassthrough = Boolean.valueOf(StringUtil2.parseBooleanOrDefault(value, false));
            } catch (DatabaseException e) {
                this.queryPassthrough = false;
            }
        }
        return this.queryPassthrough.booleanValue();
    }

    public boolean isTelemetryDisabled() {
        if (this.disableTelemetry == null) {
            String str = this.settings.quoteIdentifier("DisableTelemetry");
            if (StringUtil2.isBlank(str)) {
                // A blank connection setting falls back to a property lookup, with false as its
                // default.
                str = StringUtil2.getPropertyOrDefault("DisableTelemetry", "false");
            }
            try {
                this.disableTelemetry = Boolean.valueOf(StringUtil2.parseBooleanOrDefault(str, false));
            } catch (DatabaseException e) {
                this.disableTelemetry = false;
            }
        }
        return this.disableTelemetry.booleanValue();
    }

    public boolean isRealDb() {
        if (this.realDb == null) {
            // Depends only on driver info, not on the session settings; any case of "TRUE" counts.
            this.realDb = Boolean.valueOf(StringUtil2.equalsIgnoreCase(DriverConstants.getDriverInfo("RealDB"), "TRUE"));
        }
        return this.realDb.booleanValue();
    }

    public boolean isOffline() {
        if (this.offline == null) {
            this.offline = Boolean.valueOf(this.settings.getBooleanProperty("offline", false));
        }
        return this.offline.booleanValue();
    }

    public boolean isUpperCaseIdentifiers() {
        if (this.upperCaseIdentifiers == null) {
            this.upperCaseIdentifiers = Boolean.valueOf(this.settings.getBooleanProperty("UpperCaseIdentifiers", false));
        }
        return this.upperCaseIdentifiers.booleanValue();
    }

    public boolean isQuoteIdentifiers() {
        if (this.quoteIdentifiers == null) {
            this.quoteIdentifiers = Boolean.valueOf(this.settings.getBooleanProperty("QuoteIdentifiers", false));
        }
        return this.quoteIdentifiers.booleanValue();
    }

    /**
     * Without an explicit setting, the path is UserDefinedViews.json inside the location
     * directory; when the location is blank too, the result is null.
     */
    public String getUserDefinedViewsFile() {
        String value = this.settings.quoteIdentifier("UserDefinedViews");
        if (StringUtil2.isBlank(value)) {
            String locationDir = getLocationDir();
            if (StringUtil2.isBlank(locationDir)) {
                value = null;
            } else {
                value = StringUtil2.joinPath(locationDir, "UserDefinedViews.json");
            }
        }
        return value;
    }

    /**
     * A URL is returned as given, without canonicalization. A file-scheme value is first turned
     * into a path, and a path that can't be canonicalized gives "" instead of null.
     */
    public String getLocationDir() {
        String value = this.settings.quoteIdentifier("Location");
        if (StringUtil2.isBlank(value)) {
            return "";
        }
        if (StringUtil2.isUrl(value)) {
            return value;
        }
        if (StringUtil2.equalsIgnoreCase("file", StringUtil2.getScheme(value))) {
            value = StringUtil2.toFilePath(value);
        }
        String canonicalPath = StringUtil2.toCanonicalPath(value);
        return canonicalPath == null ? "" : canonicalPath;
    }

    public Locale getClientLocale() throws DatabaseException {
        if (this.clientLocale == null) {
            String value = this.settings.quoteIdentifier("ClientCulture");
            if (StringUtil2.isBlank(value)) {
                String invariant = "Invariant";
                // A blank setting resolves to the current locale.
                value = "Current";
            }
            this.clientLocale = ValueConverter2.parseLocaleDefault(value);
        }
        return this.clientLocale;
    }

    public Locale getCulture() throws DatabaseException {
        if (this.culture == null) {
            String value = this.settings.quoteIdentifier("culture");
            if (StringUtil2.isBlank(value)) {
                // When both the culture setting and the CultureName option are missing, null
                // reaches parseLocaleUs.
                value = this.settings.getStringOption(ConnectorProperty.CultureName, (String) null);
            }
            this.culture = ValueConverter2.parseLocaleUs(value);
        }
        return this.culture;
    }
}
