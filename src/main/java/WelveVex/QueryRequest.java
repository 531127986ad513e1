package WelveVex;

/**
 * A query handed to the query cache: its statement, the parameters it runs with and the
 * connection it came from.
 */
interface QueryRequest {
    CDataConnection getConnection();

    ParsedStatement getStatement();

    ParamList getParameters();
}
