/*
 * Prepares, rewrites and runs a select-style query statement on top of CacheableQueryStatement.
 * applyRewrites normalizes the query, may expand asterisk columns, folds a constant condition and
 * can set the flags to 2. preprocess converts data types, then applies column types looked up
 * through a ScriptedDatabaseMetaData found on the connection chain. executeInternal reuses the
 * stored prepared statement while its SQL still matches the query, and otherwise prepares and
 * stores a new one. The flags, the prepared statement and the bound query are state shared between
 * these steps, and shouldCache decides whether results may be cached.
 */
package WelveVex;

import java.util.Hashtable;

class CachingSelectStatement extends CacheableQueryStatement {
    @Override
    protected void preprocess() throws Exception {
        super.preprocess();
        // Type work is skipped for passthrough queries and for queries that have none of the
        // listed parts; otherwise data types are converted before any column types are applied.
        if (!this.options.isQueryPassthrough() && (this.query.asSelect() != null || this.query.getGroupBy() != null || this.query.getHaving() != null || this.query.getOrderBy() != null || this.query.getJoins() != null || this.query.getAssignments() != null)) {
            DataTypeConverter converter = new DataTypeConverter(this.connectionProperties);
            converter.convert(this.query);
            ConnectionFacade connection = this.getFactory();

            // Maps each table name to its ColumnInfoList. A later table with the same name
            // replaces the earlier entry, and if no provider is found on the chain the map stays
            // empty but is still applied below.
            Hashtable columnLists = new Hashtable();
            // walk up the connection chain until the scripted metadata provider is found
            while (connection != null) {
                if (!(connection instanceof ScriptedDatabaseMetaData)) {
                    connection = connection.getParent3();
                    continue;
                }
                try {
                    // The lookup uses a new ScriptedDatabaseMetaData built from the connection
                    // properties, not the connection object found on the chain. Any failure,
                    // including a null table name that Hashtable rejects, ends collection and
                    // keeps the columns gathered so far.
                    ScriptedDatabaseMetaData metaData = new ScriptedDatabaseMetaData(this.connectionProperties, null);
                    CloneableArrayList tables = ColumnCollector3.collectTables(this.query.getNode());
                    if (tables != null) {
                        for (TableReference table : (CloneableArrayList<TableReference>) tables) {
                            ColumnInfo2[] columns = metaData.getColumns2(table.getCatalog(), table.getSchema(), table.getTable());
                            if (columns != null) {
                                columnLists.put(table.getTable(), new ColumnInfoList(columns));
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // The loop stops at the first matching connection, whether or not collection
                // succeeded.
                break;
            }

            new ColumnTypeApplier(this.connectionProperties, columnLists).apply(this.query);
        }
    }

    @Override
    protected ResultSet2 wrapWithTrace(ResultSet2 resultSet) throws Exception {
        // The trace wrapper is applied first, so the authenticator records the wrapped result set
        // rather than the raw one.
        resultSet = super.wrapWithTrace(resultSet);
        this.connectionProperties.getAuthenticator().setRequest(this.queryKey, this.query, resultSet);
        return resultSet;
    }

    @Override
    protected ResultSet2 executeInternal() throws Exception {
        int options = this.getFlags();
        ConnectionFacade connection = this.getFactory();
        // Reuse needs a stored prepared statement, a result cursor and the same SQL text as the
        // current query, so a rewritten query with different text forces a fresh prepare.
        boolean cached = this.preparedStatement != null && this.resultCursor != null && StringUtils2.sameText(this.preparedStatement.getMetadata().getStatement().getSql(), this.query.getSql()) ? true : false;

        if (cached) {
            return connection.executeStatement(this.preparedStatement, this.parameters, options);
        } else {
            // The new statement's metadata carries the query and the maximum row count.
            // EnableCachedQueryMetadata, false by default, adds the metadata provider under the
            // key DataMetadata.
            DataMetadata tableDescriptor = new DataMetadata(this.query, this.getMaxRows(), null, null);
            if (this.connection.getBoolean(ConnectorProperty.EnableCachedQueryMetadata, false)) {
                Hashtable metadataMap = new Hashtable();
                metadataMap.put("DataMetadata", this.getMetadataProvider());
                tableDescriptor.setProperties(metadataMap);
            }

            // Storing the new statement lets the next call with the same SQL take the reuse branch
            // above.
            this.preparedStatement = this.createStatement(connection, tableDescriptor);
            return connection.executeStatement(this.preparedStatement, this.parameters, options);
        }
    }

    @Override
    public boolean applyRewrites() throws Exception {
        boolean rewritten = false;
        if (this.query.asSelect() != null) {
            ColumnCollector3.normalizeCriteria(this.query.asSelect());
        }

        // The node is captured before normalizeQuery so that a replaced node can be detected by
        // identity at the end and the values rebound.
        StatementNode hasStoredProc = this.query.getNode();
        this.normalizeQuery(this.query);
        // Asterisk expansion runs only with a query key, non-blank text, an unprepared query,
        // ExpandAsteriskColumn set and no passthrough.
        boolean isExpandEnabled = this.queryKey != null && !StringUtils2.isBlank(this.query.getText()) && !this.query.isPrepared() && this.connectionProperties.getBoolean(ConnectorProperty.ExpandAsteriskColumn, false) && !this.options.isQueryPassthrough();
        if (isExpandEnabled) {
            ParsedStatement parsedStatement = QueryRewriter.rewriteQuery(this.query, this);
            if (!parsedStatement.equals(this.query)) {
                rewritten = true;
                this.setQueryAndBind(parsedStatement);
            }
        }

        if (this.execStoredProcedure()) {
            // A constant condition is evaluated once. False sets the flags to 2 (schema only), and
            // true drops the condition and rebinds.
            Value registerResult = this.query.asSelect().getCondition().evaluate();
            // A non-boolean result leaves the query and the flags as they are. execStoredProcedure
            // has already ensured that asSelect is non-null here.
            if (registerResult.getKind() == ValueType.BOOLEAN) {
                if (!registerResult.getBoolean(true)) {
                    this.flags = 2;
                } else {
                    this.query.asSelect().setCriteria((AbstractExpression) null);
                    this.setQueryAndBind(this.query);
                    rewritten = true;
                }
            }
        }

        // A maximum of 0 results also sets the flags to 2 (schema only).
        if (this.query.asSelect() != null && this.query.asSelect().getPageSize() == 0) {
            this.flags = 2;
        }

        if (hasStoredProc != this.query.getNode()) {
            rewritten = true;
            this.bindValues();
        }

        // The non-short-circuit | makes super.applyRewrites run even when this class has already
        // rewritten the query.
        return rewritten | super.applyRewrites();
    }

    @Override
    public boolean shouldCache() {
        // With passthrough or SupportNoTableQuery set the result is always true. Otherwise a
        // non-select query is cacheable, and a select needs a non-null source for which
        // hasNoTables returns false.
        boolean skipCache = this.connectionProperties.getBoolean(ConnectorProperty.SupportNoTableQuery, false);
        if (!this.options.isQueryPassthrough() && !skipCache) {
            return this.query.asSelect() == null ? true : this.query.asSelect().getSource() != null && !ColumnCollector3.hasNoTables(this.query.asSelect().getTables());
        } else {
            return true;
        }
    }

    /**
     * Returns true only when AllowEvaluateCriteria is on (default true), the query is a select
     * with a condition, its source target is not virtual, and the condition is constant. This
     * gates the constant folding in applyRewrites.
     */
    private boolean execStoredProcedure() {
        if (!this.connectionProperties.getBoolean(ConnectorProperty.AllowEvaluateCriteria, true)) {
            return false;
        } else {
            Query criteria = this.query.asSelect();
            return criteria != null && criteria.getCondition() != null ? criteria.getSource() != null && criteria.getSource().getTarget() != null && criteria.getSource().getTarget().isVirtual() ? false : criteria.getCondition().isConstant() : false;
        }
    }
}
