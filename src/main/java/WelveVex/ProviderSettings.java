package WelveVex;

import java.util.Locale;

/**
 * What a provider connection knows of how it runs: the edition it was loaded as, whether it runs
 * embedded in another product, the locales of its client and of its source (set when the
 * connection opens), the classes of its transport connection and dialect when the provider gives
 * its own, and whether the connection is only being configured (DriverConfigOnly), in which case
 * it is not opened.
 */
public class ProviderSettings {

    private String edition;

    private boolean embedded = false;

    /**
     * The locale values are written in for the client: the ClientCulture setting, the default
     * locale when it is not set.
     */
    private Locale clientLocale = Locale.getDefault();

    /**
     * The locale values are read in from the source: the culture setting, en-US when it is not
     * set.
     */
    private Locale cultureLocale = Locale.US;

    private Class connectionClass = null;

    private Class dialectClass = null;

    private boolean configOnly = false;

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setClientLocale(Locale locale) {
        this.clientLocale = locale;
    }

    public void setCultureLocale(Locale locale) {
        this.cultureLocale = locale;
    }

    /**
     * The locale of the values the client reads and writes.
     */
    public Locale getClientFormat() {
        return clientLocale;
    }

    /**
     * The locale of the values the source reads and writes.
     */
    public Locale getServerFormat() {
        return cultureLocale;
    }

    /**
     * The class of the transport connection, or null for the default one.
     */
    public Class getConnectionClass() {
        return connectionClass;
    }

    /**
     * The class of the SQL dialect, or null for the one the Dialect option names.
     */
    public Class getDialectClass() {
        return dialectClass;
    }

    public void setConfigOnly(boolean configOnly) {
        this.configOnly = configOnly;
    }

    /**
     * Whether opening the connection is left out, because it is only being configured.
     */
    public boolean isOpenDeferred() {
        return configOnly;
    }
}
