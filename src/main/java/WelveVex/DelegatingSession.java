/*
 * Forwards each ConnectionFacade call to a wrapped delegate and adds authentication from
 * OAuthClientBase before begin and commit. The delegate is set once by the constructor and is not
 * reassigned in this class. When it is null, the methods that return a value throw a
 * DatabaseException saying the feature is not supported, while the void methods do nothing. begin
 * retries once after forcing a token refresh, but only when the delegate's failure was caused by
 * an ODataException and the initiate mode is not zero.
 */
package WelveVex;

/**
 * A session wrapper which delegates all calls to another facade.
 */
public final class DelegatingSession extends OAuthClientBase implements ConnectionFacade {

    /** The delegate to target for all calls. */
    private ConnectionFacade delegate;

    /**
     * Creates a new instance of {@link DelegatingSession}.
     *
     * @param props the connection properties
     * @param delegate the delegate {@link ConnectionFacade}
     */
    public DelegatingSession(final ConfigSource props,
            final ConnectionFacade delegate) {
        // Hands the properties to the base class, whose authenticate, authenticateForQuery and
        // getInitiateMode are used by begin and commit.
        super(props);
        // A null delegate is accepted here, so most methods below check for it on each call rather
        // than failing at construction.
        this.delegate = delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClosed() throws Exception {
        if (this.delegate != null) {
            return this.delegate.isClosed();
        }
        // With no delegate there is no state to report, so the call fails instead of guessing open
        // or closed.
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAutoCommit(final boolean autoCommit) throws Exception {
        // Without a delegate the setting is silently dropped, unlike isClosed, which throws.
        if (this.delegate != null) {
            this.delegate.setAutoCommit(autoCommit);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() throws Exception {
        if (this.delegate != null) {
            this.delegate.flush();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void open() throws Exception {
        // Like the other void lifecycle calls, opening is a no-op when there is no delegate.
        if (this.delegate != null) {
            this.delegate.open();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() throws Exception {
        // Disconnect is forwarded; without a delegate nothing happens and no error is raised.
        if (this.delegate != null) {
            this.delegate.disconnect();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ConnectionFacade getParent3() throws Exception {
        // Returns the wrapped facade without a null check, so callers get null when none was
        // given.
        return this.delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFetchSize() throws Exception {
        if (this.delegate != null) {
            return this.delegate.getFetchSize();
        }
        // Reached only without a delegate; no default fetch size is invented.
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeout(final int timeoutSecs) throws Exception {
        // Without a delegate the timeout is dropped rather than stored for later.
        if (this.delegate != null) {
            this.delegate.setTimeout(timeoutSecs);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release(final CdcReader handle) throws Exception {
        // The handle is passed through as given; without a delegate nothing is released.
        if (this.delegate != null) {
            this.delegate.release(handle);
        }
    }

    /**
     * Unlike disconnect, close is not forwarded to the delegate and does nothing in this class.
     */
    @Override
    public void close() throws Exception {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NameList[] getCatalogs2() throws Exception {
        // The metadata lookups from here through fetchProcedureParameters all follow one pattern:
        // forward the arguments unchanged, or throw when there is no delegate.
        if (this.delegate != null) {
            return this.delegate.getCatalogs2();
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SchemaDescriptor[] getTables2(final String opts) throws Exception {
        if (this.delegate != null) {
            return this.delegate.getTables2(opts);
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TableInfo2[] getProcedures2(final String catalog,
            final String schemaPattern, final String procedureNamePattern,
            final String[] catalogOrResult) throws Exception {
        if (this.delegate != null) {
            return this.delegate.getProcedures2(catalog, schemaPattern,
                    procedureNamePattern, catalogOrResult);
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ColumnInfo2[] getColumns2(final String catalog,
            final String schemaPattern, final String tableNamePattern)
            throws Exception {
        if (this.delegate != null) {
            return this.delegate.getColumns2(catalog, schemaPattern,
                    tableNamePattern);
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PrimaryKeyInfo[] getIndexes3(final String catalog, final String schemaPattern,
            final String tableNamePattern) throws Exception {
        if (this.delegate != null) {
            return this.delegate.getIndexes3(catalog, schemaPattern,
                    tableNamePattern);
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ForeignKeyInfo[] getForeignKeys2(final String primaryCatalog,
            final String primarySchema, final String primaryTable,
            final int options) throws Exception {
        if (this.delegate != null) {
            return this.delegate.getForeignKeys2(primaryCatalog,
                    primarySchema, primaryTable, options);
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableCatalogEntry[] getPrimaryKeys2(final String foreignCatalog,
            final String foreignSchema, final String foreignTable)
            throws Exception {
        if (this.delegate != null) {
            return this.delegate.getPrimaryKeys2(foreignCatalog,
                    foreignSchema, foreignTable);
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LookupSpec[] fetchProcedures(final String responseType,
            final String parent, final String query) throws Exception {
        if (this.delegate != null) {
            return this.delegate.fetchProcedures(responseType,
                    parent, query);
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcedureParamInfo[] fetchProcedureParameters(final String catalog,
            final String schemaPattern, final String tableName)
            throws Exception {
        if (this.delegate != null) {
            return this.delegate.fetchProcedureParameters(catalog, schemaPattern,
                    tableName);
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CdcReader prepareQuery(final Binding prep) throws Exception {
        // The returned CdcReader has the same type as the handle that executeQuery,
        // executeStatement and release take, so statement handles from the delegate flow back into
        // it.
        if (this.delegate != null) {
            return this.delegate.prepareQuery(prep);
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultMetadata executeQuery(final CdcReader nextId) throws Exception {
        if (this.delegate != null) {
            return this.delegate.executeQuery(nextId);
        }
        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSet2 executeStatement(final CdcReader nextId,
            final ParamList params, final int type) throws Exception {
        // All three arguments, including the type code, go to the delegate unchanged.
        if (this.delegate != null) {
            return this.delegate.executeStatement(nextId, params, type);
        }

        throw new DatabaseException("",
                Messages3.translate("Feature is not supported."));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void begin() throws Exception {
        // Authentication for table data runs before the first attempt, so it also runs even when
        // there is no delegate.
        authenticate(CallType.CALL_TABLE_DATA);
        try {
            if (this.delegate != null) {
                this.delegate.begin();
            }
        } catch (DatabaseException ex) {
            // Retries only when StringUtils2.isCausedBy links the exception to an ODataException
            // and the initiate mode is non-zero; every other DatabaseException is rethrown
            // unchanged.
            if (!StringUtils2.isCausedBy(ex,
                    ODataException.class)
                    || getInitiateMode() == 0) {
                throw ex;
            }
            // Mark the token as expired and retry once it has been refreshed.
            properties.setProperty("oauthexpiresin",
                    "1");
            // Authenticating again sees the expiry set to 1, so the retry runs with a refreshed
            // token; a second failure is thrown to the caller.
            authenticate(CallType.CALL_TABLE_DATA);
            // The retry is outside the try, so a second failure propagates to the caller. It has
            // no null check, but the first attempt can only throw from the delegate when the
            // delegate is non-null.
            this.delegate.begin();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() throws Exception {
        // Authenticates for query access before forwarding, but has no retry path, unlike begin.
        authenticateForQuery();
        if (this.delegate != null) {
            this.delegate.commit();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rollback() throws Exception {
        // Rollback forwards without any authentication step, unlike begin and commit.
        if (this.delegate != null) {
            this.delegate.rollback();
        }
    }

}
