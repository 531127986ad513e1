package WelveVex;

import java.util.List;

/**
 * A schema as the metadata calls give it: the catalog it belongs to, its name and its extra
 * attributes. getName and getCatalogName give the catalog, getDescription and getSchemaName the
 * schema.
 */
public class SchemaDescriptor extends Schema
{
    private final List<String> options;

    public SchemaDescriptor(String catalog, String schema, List<String> options)
    {
        super(catalog, schema, options);
        this.options = options;
    }

    /**
     * The same schema under another catalog and schema name, with the same attributes.
     */
    public static SchemaDescriptor copy(SchemaDescriptor info, String catalog, String schema)
    {
        return new SchemaDescriptor(catalog, schema, info.options);
    }

    /**
     * Same as copy.
     */
    public static SchemaDescriptor withNames(SchemaDescriptor info, String catalog, String schema)
    {
        return copy(info, catalog, schema);
    }

    public String getCatalogName()
    {
        return getCatalog();
    }

    public String getSchemaName()
    {
        return getSchema();
    }
}
