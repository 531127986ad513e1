/*
 * Runs a query through a cache connection facade: either one set with setCache, or a default
 * facade that preprocess creates and close rolls back. A query whose asSelect is not a SelectQuery
 * is prepared and executed directly. A select goes through openCached. There, getColumnMetadata
 * loads columns for each referenced table and the query is rewritten against them. Listed JSON,
 * XML and EXPR calls are replaced by their arguments, column names are shortened and a default
 * schema is applied. The cached result is then mapped back onto the rewritten query. preprocess
 * must run before executeQuery, since it sets cacheOptions and the default facade.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CacheQueryStatement extends BaseStatement2 {
    
    protected static final FunctionResolver DEFAULT_SCHEMA_LOADER = new CacheFunctionMatcher();
    
    /**
     * Names matched case-insensitively by stripJsonFunctions; a select item calling one of them is
     * replaced by its NamedNode arguments.
     */
    public static final String[] UNWRAPPABLE_FUNCTIONS = {
            "JSON_EXTRACT",
            "JSON_AVG",
            "JSON_COUNT",
            "JSON_MAX",
            "JSON_MIN",
            "JSON_SUM",
            "XML_EXTRACT",
            "EXPR" };
    
    private CacheOptions cacheOptions;
    private ConnectionFacade defaultCache;
    private ConnectionFacade cache;
    private ParsedStatement rewrittenStatement;
    /**
     * Maps a lower-cased table name to its columns; it is built on the first getColumnMetadata
     * call and reused after that.
     */
    private Hashtable<String, ColumnInfoList> schemaCache;
    
    public void setCache(ConnectionFacade cache) {
        this.cache = cache;
    }
    
    @Override
    public void close() throws Exception {
        // Only the default facade, which this statement created, is rolled back; a facade passed
        // to setCache is left alone. Nulling it keeps a second close from rolling back again.
        if (defaultCache != null)
            defaultCache.rollback();
        defaultCache = null;
        super.close();
    }
    
    @Override
    protected Hashtable<String, ColumnInfoList> getColumnMetadata() throws Exception {
        if (schemaCache == null) {
            Hashtable tables = new Hashtable();
            for (TableReference target : ColumnCollector3.collectColumns(query.getNode())) {
                String catalog = target.getCatalog();
                String schema = target.getSchema();
                String table = target.getTable();
                // A missing catalog or schema falls back to the connection defaults before the
                // columns are looked up.
                if (catalog == null)
                    catalog = connection.getDefaultCatalog();
                if (schema == null)
                    schema = connection.getDefaultSchema();
                
                ColumnInfo2[] columns = activeCache().getColumns2(catalog, schema, table);
                // Tables with no columns are left out. The key is the bare lower-cased table name,
                // so Sales.Orders and Archive.Orders share the key orders and the later one wins.
                if (columns != null && columns.length > 0)
                    tables.put(target.getTable().toLowerCase(), new ColumnInfoList(columns));
            }
            schemaCache = tables;
        }
        return schemaCache;
    }
    
    @Override
    protected void initialize() throws Exception {
        super.initialize();
        // When finished is set, the connection must grant permission 128 or the CACHE QUERY
        // operation is refused.
        if (finished && !connection.hasPermission(128))
            throw Messages3.format("CacheQueryStatement", "The provider does not allow the \"{0}\" operation.", new Object[] { "CACHE QUERY" });
        if (query == null)
            throw Messages3.format("ExecutionException", "Invalid query [{0}].", new Object[] { "<NULL>" });
        else if (query.getType() == QueryType.SELECT && query.getNode() == null)
            throw Messages3.format("ExecutionException", "Invalid query [{0}].", new Object[] { query.getSql() });
    }
    
    @Override
    protected void preprocess() throws Exception {
        cacheOptions = connection.getCacheOptions();
        // A default facade is made only when no cache was set and none exists yet, so repeated
        // preprocess calls reuse it; activeCache prefers a cache set later.
        if (cache == null && defaultCache == null) {
            defaultCache = connection.createFacade(true);
            defaultCache.commit();
        }
    }
    
    @Override
    protected ResultSet2 executeQuery() throws Exception {
        // A null asSelect fails the instanceof test and takes the direct path.
        if (query.asSelect() instanceof SelectQuery)
            return openCached();
        else
            return openDirect();
    }
    
    @Override
    protected ResultSet2 wrapWithTrace(ResultSet2 result) throws Exception {
        result = super.wrapWithTrace(result);
        connection.getAuthenticator().setRequest(computeKey(), query, result);
        return result;
    }
    
    private ResultSet2 openDirect() throws Exception {
        preparedStatement = activeCache().prepareQuery(new Binding(query, maxRows, null, null));
        return activeCache().executeStatement(preparedStatement, parameters, flags);
    }
    
    private ResultSet2 openCached() throws Exception {
        getColumnMetadata();
        // An empty table map, such as when no referenced table returned columns, fails here before
        // any rewrite.
        if (schemaCache == null || schemaCache.size() == 0)
            throw Messages3.format("ExecutionException", "Unable to get schema.", new Object[0]);
        
        rewrittenStatement = QueryRewriter.rewriteQueryWithTables(query, schemaCache, null);
        normalizeQuery(rewrittenStatement);
        
        ParsedStatement stripped = stripJsonFunctions(rewrittenStatement);
        
        // wrapLimit gets a clone, so stripped keeps its own item list for the metadata built
        // below.
        ParsedStatement finalQuery = wrapLimit((ParsedStatement) stripped.clone(), cacheOptions.columnNameMaxSize, cacheOptions.columnNameIncludeVowels);
        finalQuery = wrapWithSchema(finalQuery, connection.getDefaultSchema());
        // This binding passes 1 where openDirect passes maxRows.
        preparedStatement = activeCache().prepareQuery(new Binding(finalQuery, 1, null, null));
        ResultSet2 result = activeCache().executeStatement(preparedStatement, parameters,
                flags);
        ColumnInfo2[] filledColumns = null;
        // Any error while reading columns leaves filledColumns null, and QueryMetadata then
        // receives that null.
        try {
            filledColumns = new ColumnMetadataReader(connection, rewrittenStatement.getNode()).getAllColumns()
                    .toArray(new ColumnInfo2[0]);
        } catch (Exception e) {
        }
        FormulaConverter map = new FormulaConverter();
        QueryMetadata meta = new QueryMetadata(rewrittenStatement.getNode().getItems(),
                stripped.getNode().getItems(), filledColumns, result.getColumns());
        UpdateResult normalized = new UpdateResult(connection, result).applyMapping(map, meta, rewrittenStatement.getNode(), true);
        return normalized.getResultSet();
    }
    
    private ConnectionFacade activeCache() {
        return (cache == null) ? defaultCache : cache;
    }
    
    private static ParsedStatement stripJsonFunctions(ParsedStatement query) throws Exception {
        CloneableArrayList _items = new CloneableArrayList();
        List items = query.getNode().getItems();
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            NamedNode item = (NamedNode) iter.next();
            // For example, the items JSON_SUM(price), id become price, id when price is a
            // NamedNode. Arguments of other kinds are dropped, and calls to unlisted functions are
            // kept whole.
            if (item instanceof FunctionExpression) {
                FunctionExpression e = (FunctionExpression) item;
                String name = e.getName();
                CloneableArrayList args = e.getArgs();
                
                boolean move = true;
                
                for (int i = 0; i < UNWRAPPABLE_FUNCTIONS.length; i++) {
                    if (StringUtils2.equalsIgnoreCase(UNWRAPPABLE_FUNCTIONS[i], name)) {
                        for (Iterator iterator = args.iterator(); iterator.hasNext();) {
                            AbstractTaggedValue arg = (AbstractTaggedValue) iterator.next();
                            if (arg instanceof NamedNode)
                                _items.add((NamedNode) arg);
                        }
                        move = false;
                    }
                }
                
                if (move)
                    _items.add(item);
            } else
                _items.add(item);
        }
        // The new items go onto the clone's node, in the original item order.
        ParsedStatement newStmt = (ParsedStatement) query.clone();
        newStmt.getNode().setItems(_items);
        return newStmt;
    }
    
    private static ParsedStatement wrapLimit(ParsedStatement query,
            int maxLimit, boolean includeVowels) throws Exception {
        // Names are normalized when a positive max length is set or vowels are excluded; with max
        // length 0 and vowels kept, the query is returned as passed.
        boolean normalizeColumnNames = (maxLimit > 0 || !includeVowels);
        
        if (normalizeColumnNames) {
            query = (ParsedStatement) query
                    .clone();
            ColumnNameNormalizer normalizer = new ColumnNameNormalizer();
            normalizer.setMaxLength(maxLimit);
            normalizer.setRemoveVowels(!includeVowels);
            normalizer.rewriteQuery(query);
        }
        return query;
    }
    
    private static ParsedStatement wrapWithSchema(ParsedStatement query, String schemaName)
            throws Exception {
        // A null or empty schema leaves the query unchanged. Otherwise the schema name becomes the
        // defaulter's default table, with no default catalog.
        if (!StringUtils2.isEmpty(schemaName)) {
            query = (ParsedStatement) query.clone();
            MetadataDefaulter defaulter = new MetadataDefaulter();
            defaulter.setFillFlags(7);
            defaulter.setDefaultCatalog((String) null);
            defaulter.setDefaultTable(schemaName);
            defaulter.apply(query);
        }
        return query;
    }
    
}
