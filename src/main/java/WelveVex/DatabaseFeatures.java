/*
 * Holds the capability flags and lists for one data source, read once from a PropertyMap when the
 * object is constructed. Plain getters return the stored values, but the fields are public, so
 * callers can also read or overwrite them directly.
 */
package WelveVex;

public final class DatabaseFeatures
{
    public boolean sourceResolvesAliases = false;

    public boolean supportsMultiIdSelect = false;

    // Date formats preferred when parsing dates
    public String[] preferredDateFormats;

    public String[] serverSideFunctions;

    public boolean hasDynamicProperty = false;

    public boolean sourceResolvesConstantColumns = false;

    public boolean supportsTransaction;

    public boolean enabled = false;

    public String[] cachedFunctions = null;

    /**
     * Each boolean is read with its field initializer as the default, so an absent property leaves
     * it false. supportsTransaction has no initializer, but as a Java boolean field it also starts
     * as false. preferredDateFormats falls back to an empty array, while serverSideFunctions is
     * read with no default. cachedFunctions is not set here.
     */
    public DatabaseFeatures(PropertyMap props)
    {
        sourceResolvesAliases = props.getBoolean(ConnectorProperty.SourceResolvesAliases, sourceResolvesAliases);
        supportsMultiIdSelect = props.getBoolean(ConnectorProperty.SupportsAccessMultipleIdSelect, supportsMultiIdSelect);
        preferredDateFormats = props.getStringArray(ConnectorProperty.PreferredDateFormats, new String[] { });
        serverSideFunctions = props.getStrings(ConnectorProperty.ServerSideFunctions);
        hasDynamicProperty = props.getBoolean(ConnectorProperty.HasDynamicProperty, hasDynamicProperty);
        sourceResolvesConstantColumns = props.getBoolean(ConnectorProperty.SourceResolvesConstantColumns, sourceResolvesConstantColumns);
        supportsTransaction = props.getBoolean(ConnectorProperty.SupportTransaction, supportsTransaction);
        
        // Set only after every property has been read, marking the object as filled from
        // properties.
        enabled = true;
    }

    public boolean isSourceResolvesAliases()
    {
        return this.sourceResolvesAliases;
    }

    public boolean isSupportsMultiIdSelect()
    {
        return this.supportsMultiIdSelect;
    }

    public String[] getPreferredDateFormats()
    {
        return this.preferredDateFormats;
    }

    public String[] getServerSideFunctions()
    {
        return this.serverSideFunctions;
    }

    public boolean hasDynamicProperty()
    {
        return this.hasDynamicProperty;
    }

    public boolean isSourceResolvesConstantColumns()
    {
        return this.sourceResolvesConstantColumns;
    }
}
