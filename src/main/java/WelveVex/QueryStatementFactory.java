package WelveVex;

/**
 * Creates the statement that runs a query: the query is parsed, and the statement class is chosen
 * by the kind of query, then bound to the connection with the given flags.
 */
public class QueryStatementFactory {

    public QueryStatementFactory() {
    }

    public BaseStatement2 createStatement(SessionContext connection, int flags, String sql) throws Exception {
        return create(connection, flags, ParsedStatement.parse(sql));
    }

    public BaseStatement2 create(SessionContext connection, int flags, String sql) throws Exception {
        return createStatement(connection, flags, sql);
    }

    public BaseStatement2 prepare(SessionContext connection, int flags, String sql) throws Exception {
        return createStatement(connection, flags, sql);
    }

    /**
     * A statement for an already parsed query, with the default flags.
     */
    public BaseStatement2 prepare(SessionContext connection, ParsedStatement query) throws Exception {
        return create(connection, BaseStatement2.OPT_ONE, query);
    }

    public BaseStatement2 prepareQuery(SessionContext connection, ParsedStatement query) throws Exception {
        return prepare(connection, query);
    }

    private BaseStatement2 create(SessionContext connection, int flags, ParsedStatement query) throws Exception {
        if (query.getError() != null) {
            throw query.getError();
        }
        BaseStatement2 statement = newStatement(query.getType());
        if (connection instanceof CDataConnection) {
            statement.setConnection((CDataConnection) connection);
        } else {
            statement.setConnectionProperties(connection);
        }
        statement.setQuery(query);
        statement.setFlags(flags);
        return statement;
    }

    /**
     * The statement class for a kind of query.
     */
    private static BaseStatement2 newStatement(QueryType type) {
        switch (type) {
            case INSERT:
            case MERGE:
                return new InsertStatement();
            case UPSERT:
                return new UpsertStatement();
            case UPDATE:
                return new UpdateStatement();
            case DELETE:
                return new DeleteCommand();
            case CACHE:
            case GETDELETED:
                return new CacheStatement();
            case REPLICATE:
                return new CacheReplicator();
            case RESET:
                return new CredentialsResetExecutor();
            case EXEC:
            case CALL:
            case SP:
                return new StoredProcedureStatement();
            case DROP:
                return new DropTableStatement();
            case ALTERTABLE:
                return new AlterTableStatement();
            case USE:
            case COMMIT:
                return new NoOpStatement();
            default:
                return new CachingSelectStatement();
        }
    }
}
