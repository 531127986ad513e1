package WelveVex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exposes user-defined views as a virtual catalog and schema on top of a delegate connection.
 */
public class UserViewsSchema extends DelegatingConnection2 {
    private SessionContext config;
    private List<MetadataProvider2> viewSources;

    private String schemaNameCache;

    public UserViewsSchema(SessionContext connection, ConnectionFacade delegate) {
        super(connection, delegate);
        this.config = connection;
        this.viewSources = new ArrayList<>();
    }

    /**
     * Add a view source that provides view definitions.
     * Will include the view in the UserViews schema.
     */
    public void addViewSource(MetadataProvider2 source) {
        // Each source is told the virtual schema name when it is added, so the name is resolved as
        // soon as the first source arrives.
        source.setCatalog(getSchemaName());
        viewSources.add(source);
    }

    /**
     * Get the list of catalogs from delegate.
     * Add the virtual catalog, if it has view sources enabled.
     * @return Catalog list
     */
    @Override
    public NameList[] getCatalogs2() throws Exception {
        // Get the Catalogs from delegate.
        CatalogList catalogList = null;
        if (delegate != null)
            catalogList = new CatalogList(delegate.getCatalogs2());
        if (catalogList == null)
            catalogList = new CatalogList();

        // Add virtual catalog.
        for (NameList catalog : listSchemas()) {
            // A delegate catalog with the same name wins; the virtual one is added only when
            // absent.
            if (catalogList.indexOfName2(catalog.getName()) == -1)
                catalogList.add(catalog);
        }

        return java.util.Arrays.copyOf(catalogList.buildNameIndex(), catalogList.size(), NameList[].class);
    }

    /**
     * Get the schemas from delegate.
     * Add the virtual schema under the virtual catalog, if it has view sources enabled.
     * @param catalog  The catalog, or null for all.
     * @return Schema list
     * @throws Exception
     */
    @Override
    public SchemaDescriptor[] getTables2(String catalog) throws Exception {
        // Get the TableSchemas from delegate.
        SchemaList tableNodes = null;
        if (delegate != null)
            tableNodes = new SchemaList(delegate.getTables2(catalog));
        // With no delegate, only the virtual schema, if any, is returned.
        if (tableNodes == null)
            return listTables();

        // Add virtual schema.
        String catalogName = getCatalogName();
        // The virtual schema is added when all catalogs are asked for or when the virtual catalog
        // is named, case-insensitively.
        if (catalog == null || StringUtils2.equalsIgnoreCase(catalog, catalogName)) {
            for (SchemaDescriptor node : listTables()) {
                if (tableNodes.indexOf(node.getName(), node.getDescription()) == -1) {
                    tableNodes.add(node);
                }
            }
        }

        return tableNodes.toArray();
    }

    @Override
    public ColumnInfo2[] getColumns2(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
        String catalogName = getCatalogName();
        String schemaName = getSchemaName();

        List<ColumnInfo2> colInfoList = new ArrayList<>();

        if ((catalog == null || StringUtils2.equalsIgnoreCase(catalog, catalogName)) &&
                (schemaPattern == null || StringUtils2.equalsIgnoreCase(schemaPattern, schemaName))) {
            // They are in virtual catalog and virtual schema.

            String viewName = tableNamePattern;
            // A named table is looked up exactly; the first source that lists the view wins and
            // its columns are returned alone, without the delegate's columns.
            if (!StringUtils2.isNullOrEmpty(viewName)) {
                ColumnInfo2[] colInfoStaticArray = null;

                // Find the exact match first.
                for (MetadataProvider2 provider : viewSources) {
                    String[] viewSchemas = provider.listSchemas("VIEWS");
                    int index = StringUtils2.indexOf(viewSchemas, viewName);
                    if (index >= 0) {
                        String viewSchemaName = viewSchemas[index];
                        colInfoStaticArray = provider.listTables(catalogName, schemaName, viewSchemaName);
                        break;
                    }
                }

                if (colInfoStaticArray != null)
                    return colInfoStaticArray;
            }
            else {
                // With no table pattern, the columns of every view from every source are
                // collected.
                for (MetadataProvider2 provider : viewSources) {
                    // Return all the views columns.
                    String[] viewSchemas = provider.listSchemas("VIEWS");
                    for (String viewSchemaName : viewSchemas) {
                        colInfoList.addAll(Arrays.asList(provider.listTables(catalogName, schemaName, viewSchemaName)));
                    }
                }
            }
        }

        // When no view columns were found, the delegate answers alone. Here delegate is used
        // without a null check, unlike the other methods.
        if (colInfoList.size() == 0)
            return delegate.getColumns2(catalog, schemaPattern, tableNamePattern);

        // Need to return all the views and tables columns.
        colInfoList.addAll(Arrays.asList(delegate.getColumns2(catalog, schemaPattern, tableNamePattern)));
        return colInfoList.toArray(new ColumnInfo2[colInfoList.size()]);
    }

    @Override
    public TableInfo2[] getProcedures2(String catalog, String schemaPattern, String procedureNamePattern, String[] typeList) throws Exception {
        TableList procedureNodes = new TableList();
        String catalogName = getCatalogName();
        String schemaName = getSchemaName();

        // Add the views.
        if (typeList == null || StringUtils2.contains(typeList, "VIEW")) {
            if ((catalog == null || StringUtils2.equalsIgnoreCase(catalog, catalogName)) &&
                (schemaPattern == null || StringUtils2.equalsIgnoreCase(schemaPattern, schemaName))) {

                if (viewSources != null) {
                    for (int i = 0; i < viewSources.size(); i++) {
                        String[] viewSchemas = viewSources.get(i).listSchemas("VIEWS");
                        // Read for each source; the quoted names are kept apart from catalogName
                        // and schemaName, so each pass quotes them only once.
                        boolean checkIdGuote = config.getTransactionState().isQuoteIdentifiers();
                        String viewCatalogName = catalogName;
                        String viewSchemaName = schemaName;

                        if (checkIdGuote) {
                            viewCatalogName = StringUtils2.quote(catalogName);
                            viewSchemaName = StringUtils2.quote(schemaName);
                        }

                        for (String view : viewSchemas) {
                            if (procedureNamePattern == null || StringUtils2.equalsIgnoreCase(procedureNamePattern, view)) {
                                if (checkIdGuote) {
                                    view = StringUtils2.quote(view);
                                }
                                TableInfo2 viewNode = new TableInfo2(viewCatalogName, viewSchemaName, view, "VIEW", null, null, false, null);
                                procedureNodes.add(viewNode);
                            }
                        }
                    }
                }
            }
        }

        // Add the delegate's results.
        if (!StringUtils2.equalsIgnoreCase(catalog, catalogName) || !StringUtils2.equalsIgnoreCase(schemaPattern, schemaName)) {
            if (delegate != null) {
                procedureNodes.tableNameOf(delegate.getProcedures2(catalog, schemaPattern, procedureNamePattern, typeList));
            }
        }

        return procedureNodes.buildNameIndex();
    }

    @Override
    public ResultSet2 executeStatement(CdcReader handle, ParamList parameters, int maxrows) throws Exception {
        Binding binding = handle.getBinding();
        ParsedStatement parsedQuery = binding.getPayload();
        if (parsedQuery.asSelect() != null) {
            // Execute locally if the checker accepts the query against the view sources.
            if (new ViewReferenceChecker(false, false).check(viewSources, binding.getPayload())) {
                CachingSelectStatement statement = new CachingSelectStatement();
                statement.setConnection(config.getDialect());
                statement.setQuery(binding.getPayload());
                statement.setCacheMode(1);
                statement.prepare();
                return statement.execute(parameters);
            }
        }
        else if (parsedQuery.asCreateViewStatement() != null) {
            CreateViewStatement createViewNode = parsedQuery.asCreateViewStatement();
            if (createViewNode.isLocal()) {
                // A view definition that lists columns is rejected before any source is told of
                // it.
                if (createViewNode.getAttributes() != null && createViewNode.getAttributes().size() > 0) {
                    throw Messages3.create(
                            "CustomizedSchemaDataContext",
                            "The user defined view does not support create view with columns.",
                            new Object[0]);
                }

                // Pass the view name and query to each view source.
                for (MetadataProvider2 source : viewSources) {
                    // Every source receives the view name and query; any result they return is
                    // ignored.
                    source.hasPrivilege(createViewNode.getTargetTable().getFullName(), createViewNode.getViewQuery());
                }

                // Report zero affected rows.
                return new UpdateResult(config, null).fetchCount(0).getResultSet();
            }
        }
        else if (parsedQuery.asCreateViewStatement2() != null) {
            CreateViewStatement2 alterViewNode = parsedQuery.asCreateViewStatement2();
            if (alterViewNode.isLocal()) {
                if (alterViewNode.getColumns() != null && alterViewNode.getColumns().size() > 0) {
                    throw Messages3.create(
                            "CustomizedSchemaDataContext",
                            "The user defined view does not support alter view with columns.",
                            new Object[0]);
                }

                for (MetadataProvider2 source : viewSources) {
                    source.checkPrivilege(alterViewNode.getTargetTable().getFullName(), alterViewNode.getSelectStatement());
                }

                // Report zero affected rows.
                return new UpdateResult(config, null).fetchCount(0).getResultSet();
            }
        }
        else if (parsedQuery.asDrop() != null) {
            DropTableStatement2 dropViewNode = parsedQuery.asDrop();
            if (StringUtils2.equalsIgnoreCase(dropViewNode.getTableType(), "LOCAL VIEW")) {
                if (dropViewNode.getColumns() != null && dropViewNode.getColumns().size() > 0) {
                    throw Messages3.create(
                            "CustomizedSchemaDataContext",
                            "The user defined view does not support drop view with columns.",
                            new Object[0]);
                }

                // Pass the view name to each view source.
                for (MetadataProvider2 source : viewSources) {
                    source.exists(dropViewNode.getTargetTable().getFullName());
                }

                // Dropping a local view reports zero affected rows, like create and alter.
                return new UpdateResult(config, null).fetchCount(0).getResultSet();
            }
        }

        // Statements that were not handled locally go to the delegate path.
        return super.executeStatement(handle, parameters, maxrows);
    }

    /**
     * Collects the virtual catalog, if any view source is available.
     * @return An array containing the virtual catalog, or an empty array.
     */
    public NameList[] listSchemas() {
        // The catalog appears only while at least one source reports that it is supported.
        if(hasViews()) {
            return new NameList[]{new NameList(getCatalogName(), null)};
        }
        return new NameList[0];
    }

    /**
     * Collects the virtual schema, if any view source is available.
     * @return An array containing the virtual schema, or an empty array.
     */
    public SchemaDescriptor[] listTables() {
        if(hasViews()) {
            return new SchemaDescriptor[]{new SchemaDescriptor(getCatalogName(), getSchemaName(), null)};
        }
        return new SchemaDescriptor[0];
    }

    /**
     * Check if the schema has virtual tables.
     * It is depending on if it has views added and available.
     * @return true if at least one view source is available.
     */
    public boolean hasViews() {
        boolean hasViews = false;
        for(MetadataProvider2 source : viewSources) {
            if(source.isSupported()) {
                hasViews = true;
                break;
            }
        }
        return hasViews;
    }

    /**
     * Return the configured schema name. Return "UserViews" by default.
     * @return the configured schema name, or "UserViews".
     */
    private String getSchemaName() {
        // An empty cached name is looked up again, so a missing property is read once more on each
        // call until it resolves.
        if(StringUtils2.isNullOrEmpty(schemaNameCache)) {
            schemaNameCache = config.quoteIdentifier("UserViewsSchemaName");

            if(StringUtils2.isNullOrEmpty(schemaNameCache)) {
                // "UserViews" is the fallback when no schema name is configured.
                schemaNameCache = "UserViews";
            }
        }
        return schemaNameCache;
    }

    /**
     * Return the virtual catalog name.
     * Uses the property named by the catalog option, or the "catalog" property if that option is empty.
     * If the result is null, falls back to the database name.
     */
    private String getCatalogName() {
        String catalog = config.getStringOption(ConnectorProperty.CatalogProperty, (String) null);
        String catalogName;

        // The option names the property to read; when it is empty, the "catalog" property is used.
        if(StringUtils2.isNullOrEmpty(catalog)) {
            catalogName = config.quoteIdentifier("catalog");
        }
        else {
            catalogName = config.quoteIdentifier(catalog);
        }

        // If the property is null, then use the database name as default catalog name.
        if(catalogName == null) {
            catalogName = Converters.getDefaultCatalog(config);
        }
        return catalogName;
    }
}
